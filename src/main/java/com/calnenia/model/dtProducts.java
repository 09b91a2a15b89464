/*
 * Holds one product row as plain fields, with a shared list of column names and four constructors
 * that each fill a different subset of the fields. Any field a constructor skips keeps its Java
 * default (0 for ints, null for Strings). Getters and setters read and write one field each, with
 * no checks. toString returns only the description, so anything that prints these objects, such as
 * a list display, shows the description text.
 */
package com.calnenia.model;

public class dtProducts {
    /**
     * Six names in the order _id, id_product, Reference, Description, Service, whithout_Interest.
     * The array is public and static, so every instance shares one array and any code can change
     * its elements. It has no entry for idRoute.
     */
    public static String[] columns = {"_id","id_product","Reference","Description","Service","whithout_Interest"};

    int _id;
    int id_product;
    String description;
    String reference;
    String service;
    String whithout_interest;
    int idRoute;

    public dtProducts(){

    }

    public dtProducts(int _id, String description) {
        this._id = _id;
        this.description = description;
    }

    /**
     * Reference comes before description among the parameters, as in the columns array. Both are
     * Strings, so the compiler won't catch the two being passed the wrong way round.
     */
    public dtProducts(int _id, int id_product, String reference,String description, String service, String whithout_interest) {
        this._id = _id;
        this.id_product = id_product;
        this.description = description;
        this.reference = reference;
        this.service = service;
        this.whithout_interest = whithout_interest;
    }

    /**
     * This is the only constructor that sets idRoute. It leaves id_product at 0 and service and
     * whithout_interest at null.
     */
    public dtProducts(int _id, String reference, String description, int idRoute) {
        this._id = _id;
        this.description = description;
        this.reference = reference;
        this.idRoute = idRoute;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getWhithout_interest() {
        return whithout_interest;
    }

    public void setWhithout_interest(String whithout_interest) {
        this.whithout_interest = whithout_interest;
    }

    public int getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(int idRoute) {
        this.idRoute = idRoute;
    }

    @Override
    public String toString() {
        return description;
    }
}
