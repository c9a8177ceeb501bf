/*
 * Describes a combo by id, name and price strings plus two lists of dish ids and dish names. The
 * lists are created empty, so a new instance can be filled by adding to the lists that the getters
 * return.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;

public class ComboModel {
    private String coId, coName, coPrice;
    /**
     * Both lists start empty rather than null. The getters return the same list objects, so adding
     * through them changes this combo. A setter swaps in the caller's list, and a list fetched
     * earlier is then no longer attached.
     */
    private ArrayList<String> dish_ids = new ArrayList<>(), dish_names = new ArrayList<>();

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getCoPrice() {
        return coPrice;
    }

    public void setCoPrice(String coPrice) {
        this.coPrice = coPrice;
    }

    public ArrayList<String> getDish_ids() {
        return dish_ids;
    }

    public void setDish_ids(ArrayList<String> dish_ids) {
        this.dish_ids = dish_ids;
    }

    public ArrayList<String> getDish_names() {
        return dish_names;
    }

    public void setDish_names(ArrayList<String> dish_names) {
        this.dish_names = dish_names;
    }
}
