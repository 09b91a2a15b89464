package com.calnenia.model;

/**
 * Seller data from SellerUpdateActivity. The getters are the JSON keys flexjson writes.
 */
public class dtSeller {
    String name;
    String lastName;
    String phoneNumber;
    String email;
    String address;
    String city;
    String state;

    public dtSeller(String name, String lastName, String phoneNumber, String email, String address, String city, String state) {
        this.name = name;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.address = address;
        this.city = city;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
