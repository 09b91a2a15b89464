/*
 * Holds a customer id, nickname, phone and one key string. The constructor sets all four, and
 * plain setters change them one at a time.
 */
package com.calnenia.model;

public class dtSaved_Keys {
    /**
     * The static column list has six names, including _id and two key columns. An object carries
     * only four values, with a single Keys_id field.
     */
    public static String[] columns = {"_id", "id_Customer", "NickName", "Phone", "Keys_id1", "Keys_id2"};

    long id_Customer;
    String NickName;
    String Phone;
    String Keys_id;

    public dtSaved_Keys(long _id_Customer, String _NickName, String _Phone, String _Keys_id) {
        this.id_Customer = _id_Customer;
        this.NickName = _NickName;
        this.Phone = _Phone;
        this.Keys_id = _Keys_id;
    }

    public long getId_Customer() {
        return id_Customer;
    }

    public void setId_Customer(long id_Customer) {
        this.id_Customer = id_Customer;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getKeys_id() {
        return Keys_id;
    }

    public void setKeys_id(String keys_id) {
        this.Keys_id = keys_id;
    }

}
