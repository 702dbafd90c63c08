/*
 * A mutable record of eight string fields, each with a getter and a setter. Values are stored as
 * given, with no checks, and every field stays null until its setter runs.
 */
package com.norvalia.beans;

/** A member below the user (GetMemberList). */
public class CustomerProfile {

    private String name;
    private String mobile;
    private String email;
    private String address;
    private String city;
    /**
     * The pincode is a string, so leading zeros and any non-digit text survive unchanged.
     */
    private String pincode;
    private String state;
    /**
     * Status is free text here, and no set of allowed values is enforced.
     */
    private String status;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getMobile() { return mobile; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getPincode() { return pincode; }

    public void setPincode(String pincode) { this.pincode = pincode; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
