/*
 * Holds one guest entry for a price: the price id, guest type, name, id number and phone. All
 * fields are private strings behind plain getters and setters with no checks, so null or empty
 * values pass through unchanged.
 */
package com.garranix.domain;

public class ZJPostPrice {
    private String price_id;
    private String guest_type;
    private String guest_name;
    /**
     * Stores the guest's identity number exactly as given; no format check happens here.
     */
    private String id_no;
    private String guest_tel;

    public String getPrice_id() {
        return price_id;
    }

    public void setPrice_id(String price_id) {
        this.price_id = price_id;
    }

    public String getGuest_type() {
        return guest_type;
    }

    public void setGuest_type(String guest_type) {
        this.guest_type = guest_type;
    }

    public String getGuest_name() {
        return guest_name;
    }

    public void setGuest_name(String guest_name) {
        this.guest_name = guest_name;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getGuest_tel() {
        return guest_tel;
    }

    public void setGuest_tel(String guest_tel) {
        this.guest_tel = guest_tel;
    }
}
