/*
 * Describes one sub-dish of a dish: its ids, name and maximum quantity as strings, its ingredient
 * list, and two option groups. Each option group is held as an id, a name, a boolean flag and a
 * list of detail models. The parent group and the child group sit side by side with no logic
 * joining them, and every flag, id and list is set on its own through setters. Instances come from
 * the implicit no-arg constructor, so every reference field starts null and both flags start
 * false.
 */
package com.daldedor.foodiisoft.models;

import java.util.List;

public class MIYWSubDishModel {
    /**
     * dish_id is public, so it can be read or written directly as well as through getDish_id and
     * setDish_id, which act on this same field.
     */
    public String dish_id;
    private String sub_dish_id;
    private String sub_dish_name;
    /**
     * Kept as a string; nothing here parses it, so a caller comparing quantities converts it
     * first, e.g. "3" to 3.
     */
    private String sub_dish_max_quantity;
    private List<IngredientsModel> ingredientsModelList;
    private String parent_id;
    private String parent_name;
    /**
     * Changes only through setParent; assigning a parentDetailsModelList does not change it.
     */
    private boolean parent;
    private List<ParentDetailsModel> parentDetailsModelList;
    private String child_id;
    private String child_name;
    /**
     * Also a raw string; no method here reads it as a number.
     */
    private String child_max;
    private boolean child;
    private List<ChildDetailsModel> childDetailsModelList;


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

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_max() {
        return child_max;
    }

    public void setChild_max(String child_max) {
        this.child_max = child_max;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public List<IngredientsModel> getIngredientsModelList() {
        return ingredientsModelList;
    }

    public void setIngredientsModelList(List<IngredientsModel> ingredientsModelList) {
        this.ingredientsModelList = ingredientsModelList;
    }

    public List<ParentDetailsModel> getParentDetailsModelList() {
        return parentDetailsModelList;
    }

    public void setParentDetailsModelList(List<ParentDetailsModel> parentDetailsModelList) {
        this.parentDetailsModelList = parentDetailsModelList;
    }

    public List<ChildDetailsModel> getChildDetailsModelList() {
        return childDetailsModelList;
    }

    public void setChildDetailsModelList(List<ChildDetailsModel> childDetailsModelList) {
        this.childDetailsModelList = childDetailsModelList;
    }

    @Override
    public String toString() {
        // Prints every field on its own line, with sub_dish_id first although dish_id is declared
        // first. Lists print through their own toString, and null references print as "null".
        return "MIYWSubDishModel{" +
                "sub_dish_id='" + sub_dish_id + '\'' +
                ",\n dish_id='" + dish_id + '\'' +
                ",\n sub_dish_name='" + sub_dish_name + '\'' +
                ",\n sub_dish_max_quantity='" + sub_dish_max_quantity + '\'' +
                ",\n ingredientsModelList=" + ingredientsModelList +
                ",\n parent_id='" + parent_id + '\'' +
                ",\n parent_name='" + parent_name + '\'' +
                ",\n parent=" + parent +
                ",\n parentDetailsModelList=" + parentDetailsModelList +
                ",\n child_id='" + child_id + '\'' +
                ",\n child_name='" + child_name + '\'' +
                ",\n child_max='" + child_max + '\'' +
                ",\n child=" + child +
                ",\n childDetailsModelList=" + childDetailsModelList +
                '}';
    }
}
