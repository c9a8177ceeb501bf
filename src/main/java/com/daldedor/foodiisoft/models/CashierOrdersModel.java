/*
 * Holds one cashier order line: seven string fields plus a list of MIYWSubDishModel selections. It
 * has no constructor, so an instance is filled field by field through setters. toString dumps
 * every field for inspection.
 */
package com.daldedor.foodiisoft.models;

import java.util.List;

public class CashierOrdersModel {
    /**
     * With no constructor, every field starts as null until its setter runs, and the getters hand
     * back null for anything never set.
     */
    private String dish, quan, dishId, code, price, status, miyw;
    /**
     * The list is stored and returned by reference, so changes made through the getter or to the
     * list passed into the setter show up in this object.
     */
    private List<MIYWSubDishModel> selectionModel;

    public String getDish() {
        return dish;
    }

    public void setDish(String dish) {
        this.dish = dish;
    }

    public String getQuan() {
        return quan;
    }

    public void setQuan(String quan) {
        this.quan = quan;
    }

    public String getDishId() {
        return dishId;
    }

    public void setDishId(String dishId) {
        this.dishId = dishId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMiyw() {
        return miyw;
    }

    public void setMiyw(String miyw) {
        this.miyw = miyw;
    }

    public List<MIYWSubDishModel> getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(List<MIYWSubDishModel> selectionModel) {
        this.selectionModel = selectionModel;
    }

    @Override
    public String toString() {
        // Each field goes on its own line through ",\n". selectionModel is rendered by the list's
        // own toString, which calls each MIYWSubDishModel's toString; an unset list prints as
        // "null".
        return "CashierOrdersModel{" +
                "dish='" + dish + '\'' + ",\n"  +
                " quan='" + quan + '\'' + ",\n"  +
                " dishId='" + dishId + '\'' + ",\n"  +
                " code='" + code + '\'' + ",\n"  +
                " price='" + price + '\'' + ",\n"  +
                " status='" + status + '\'' + ",\n"  +
                " miyw='" + miyw + '\'' + ",\n"  +
                " selectionModel=" + selectionModel +
                '}';
    }
}
