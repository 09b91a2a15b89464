package com.vendamas.model;

/**
 * A city of the route with its phone area code, stored in the cities table.
 */
public class dtCities {
    //  ---  Table  cities  ---
    public static String[] columns = {"_id","code","Description"};

    /**
     * The fields are package-private. code and description have getters, _id has none.
     */
    int _id;
    int code;
    String description;

    public dtCities(int _id, int code, String description) {
        this._id = _id;
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
