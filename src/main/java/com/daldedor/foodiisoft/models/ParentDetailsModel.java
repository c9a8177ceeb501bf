/*
 * Carries four String values about a parent entry and renders them as text through toString. With
 * no explicit constructor, an instance starts with every field null and is filled through the
 * setters.
 */
package com.daldedor.foodiisoft.models;

public class ParentDetailsModel {
    private String parent_d_id,parent_d_name,parent_d_price,parent_id;

    public String getParent_d_id() {
        return parent_d_id;
    }

    public void setParent_d_id(String parent_d_id) {
        this.parent_d_id = parent_d_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_d_name() {
        return parent_d_name;
    }

    public void setParent_d_name(String parent_d_name) {
        this.parent_d_name = parent_d_name;
    }

    public String getParent_d_price() {
        return parent_d_price;
    }

    public void setParent_d_price(String parent_d_price) {
        this.parent_d_price = parent_d_price;
    }

    @Override
    public String toString() {
        // parent_id is printed second, not in declaration order, and every field after the first
        // starts on a new line. A null field prints as the text null inside the quotes, e.g.
        // parent_d_id='null'.
        return "ParentDetailsModel{" +
                "parent_d_id='" + parent_d_id + '\'' +
                ",\n parent_id='" + parent_id + '\'' +
                ",\n parent_d_name='" + parent_d_name + '\'' +
                ",\n parent_d_price='" + parent_d_price + '\'' +
                '}';
    }
}
