/*
 * Holds one sub-dish entry's String attributes and ingredient list, plus an int counter,
 * totalSelected. The only constructor sets everything except the counter. The counter starts at 0
 * and changes only through setTotalSelected.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;
import java.util.List;

public class SelectionModel {
    private String sub_dish_id,dish_id,dish_status,sub_dish_name,sub_dish_max_quantity;
    /**
     * The constructor replaces this empty list with its argument, so a null argument leaves the
     * field null rather than empty, and the returned list is the caller's own instance.
     */
    private List<IngredientsModel> ingredientsModels = new ArrayList<>();
    /**
     * Not a constructor parameter, so every new instance starts at 0. setTotalSelected accepts any
     * int, including negatives or values above sub_dish_max_quantity. That limit is a String and
     * is never compared with this counter here.
     */
    private int totalSelected = 0;

    /*  full constructor  */
    public SelectionModel(String sub_dish_id, String dish_id, String dish_status, String sub_dish_name, String sub_dish_max_quantity, List<IngredientsModel> ingredientsModels) {
        this.sub_dish_id = sub_dish_id;
        this.dish_id = dish_id;
        this.dish_status = dish_status;
        this.sub_dish_name = sub_dish_name;
        this.sub_dish_max_quantity = sub_dish_max_quantity;
        this.ingredientsModels = ingredientsModels;
    }

    /*  getters & setters  */
    public String getSub_dish_id() {
        return sub_dish_id;
    }

    public void setSub_dish_id(String sub_dish_id) {
        this.sub_dish_id = sub_dish_id;
    }

    public String getDish_id() {
        return dish_id;
    }

    public void setDish_id(String dish_id) {
        this.dish_id = dish_id;
    }

    public String getDish_status() {
        return dish_status;
    }

    public void setDish_status(String dish_status) {
        this.dish_status = dish_status;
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

    public int getTotalSelected() {
        return totalSelected;
    }

    public void setTotalSelected(int totalSelected) {
        this.totalSelected = totalSelected;
    }
}
