/*
 * Holds one ingredient: id, name, price, sub-dish and dish ids, a dish_status string and a boolean
 * selected flag. Everything is filled through setters. toString lists the fields one per line,
 * ending with the flag.
 */
package com.daldedor.foodiisoft.models;

public class IngredientsModel {
    private String in_id;
    private String in_name;
    private String in_price;
    private String sub_dish_id;
    private String dish_id;
    /**
     * As a primitive boolean this starts false, unlike the String fields, which start null.
     */
    private boolean selected;
    /**
     * A plain string with no allowed set of values enforced here.
     */
    private String dish_status;

    public String getIn_id() {
        return in_id;
    }

    public void setIn_id(String in_id) {
        this.in_id = in_id;
    }

    public String getIn_name() {
        return in_name;
    }

    public void setIn_name(String in_name) {
        this.in_name = in_name;
    }

    public String getIn_price() {
        return in_price;
    }

    public void setIn_price(String in_price) {
        this.in_price = in_price;
    }

    public String getSub_dish_id() {
        return sub_dish_id;
    }

    public void setSub_dish_id(String sub_dish_id) {
        this.sub_dish_id = sub_dish_id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public String getDish_status() {
        return dish_status;
    }

    public void setDish_status(String dish_status) {
        this.dish_status = dish_status;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Prints selected last. It shows true or false even when every string field still reads
        // "null".
        return "IngredientsModel{" +
                "in_id='" + in_id + '\'' + ",\n"  +
                " in_name='" + in_name + '\'' + ",\n"  +
                " in_price='" + in_price + '\'' + ",\n"  +
                " sub_dish_id='" + sub_dish_id + '\'' + ",\n"  +
                " dish_id='" + dish_id + '\'' + ",\n"  +
                " dish_status='" + dish_status + '\'' + ",\n"  +
                " selected=" + selected +
                '}';
    }
}
