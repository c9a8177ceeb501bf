/*
 * Holds one child detail row as four strings filled through setters. toString prints them one per
 * line.
 */
package com.daldedor.foodiisoft.models;

public class ChildDetailsModel {
    /**
     * Two separate identifiers declared together. child_d_id names this row and child_id is a
     * distinct value; setting one never changes the other.
     */
    private String child_d_id, child_id;
    private String child_d_name;
    /**
     * The price is plain text, so a caller summing prices must parse it, and a null or non-numeric
     * value fails there rather than here.
     */
    private String child_d_price;

    public String getChild_d_id() {
        return child_d_id;
    }

    public void setChild_d_id(String child_d_id) {
        this.child_d_id = child_d_id;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_d_name() {
        return child_d_name;
    }

    public void setChild_d_name(String child_d_name) {
        this.child_d_name = child_d_name;
    }

    public String getChild_d_price() {
        return child_d_price;
    }

    public void setChild_d_price(String child_d_price) {
        this.child_d_price = child_d_price;
    }

    @Override
    public String toString() {
        // Uses the same one-field-per-line layout as the other models' toString, so dumps of
        // related objects read alike.
        return "ChildDetailsModel{" +
                "child_d_id='" + child_d_id + '\'' + ",\n"  +
                " child_id='" + child_id + '\'' + ",\n"  +
                " child_d_name='" + child_d_name + '\'' + ",\n"  +
                " child_d_price='" + child_d_price + '\'' +
                '}';
    }
}
