/*
 * Holds the same five String fields and ingredient list as SelectionModel, without a selection
 * counter. With no explicit constructor, an instance is built empty and filled through setters:
 * the String fields start null and the ingredient list starts as an empty ArrayList.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;
import java.util.List;

public class SubDishModel {
    private String sub_dish_id, dish_id,dish_status, sub_dish_name, sub_dish_max_quantity;
    /**
     * Unlike in SelectionModel, no constructor overwrites this list. A fresh instance therefore
     * returns an empty, mutable list from getIngredientsModels until setIngredientsModels replaces
     * it.
     */
    private List<IngredientsModel> ingredientsModels = new ArrayList<>();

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

    public String getSub_dish_name() {
        return sub_dish_name;
    }

    public void setSub_dish_name(String sub_dish_name) {
        this.sub_dish_name = sub_dish_name;
    }

    public String getSub_dish_max_quantity() {
        return sub_dish_max_quantity;
    }

    public void setSub_dish_max_quantity(String sub_dish_max_quantity) {
        this.sub_dish_max_quantity = sub_dish_max_quantity;
    }

    public List<IngredientsModel> getIngredientsModels() {
        return ingredientsModels;
    }

    public void setIngredientsModels(List<IngredientsModel> ingredientsModels) {
        this.ingredientsModels = ingredientsModels;
    }
}
