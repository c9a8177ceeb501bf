/*
 * Holds one dish line for a KDSOrdersModel: id, name, quantity and a list of ingredient names. The
 * three-argument constructor keeps an empty ingredient list, and the four-argument one takes the
 * caller's list.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;

public class KDSDishesModel {
    private String dish_id, dish_quan, dish_name;
    /**
     * Starts as an empty list, so getIngNames returns an empty list, not null, for dishes built
     * without ingredients.
     */
    private ArrayList<String> ingNames = new ArrayList<>();

    public KDSDishesModel(String dish_id, String dish_name, String dish_quan) {
        this.dish_id = dish_id;
        this.dish_name = dish_name;
        this.dish_quan = dish_quan;
    }

    /**
     * Stores the caller's list itself, replacing the default empty one. Later changes to that list
     * appear in this dish.
     */
    public KDSDishesModel(String dish_id, String dish_name, String dish_quan, ArrayList<String> ingNames) {
        this.dish_id = dish_id;
        this.dish_name = dish_name;
        this.dish_quan = dish_quan;
        this.ingNames = ingNames;
    }

    public String getDish_id() {
        return dish_id;
    }


    public String getDish_quan() {
        return dish_quan;
    }

    public String getDish_name() {
        return dish_name;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public void setDish_quan(String dish_quan) {
        this.dish_quan = dish_quan;
    }

    /**
     * Returns the live list, so names added through it change this dish.
     */
    public ArrayList<String> getIngNames() {
        return ingNames;
    }

    public void setIngNames(ArrayList<String> ingNames) {
        this.ingNames = ingNames;
    }
}
