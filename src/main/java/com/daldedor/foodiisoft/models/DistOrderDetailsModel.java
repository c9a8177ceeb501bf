/*
 * Holds one order detail line: the same fields as CashierOrdersModel plus odId. Seven fields are
 * public and can be reached directly as well as through accessors. miyw and the selection list are
 * private.
 */
package com.daldedor.foodiisoft.models;

import java.util.List;

public class DistOrderDetailsModel {

    /**
     * These public fields can be assigned without the setters. The accessors only read or assign,
     * so both paths see the same value and no extra logic is skipped.
     */
    public String dish,  quan,  dishId, odId, code,  price, status;
    private String miyw;
    /**
     * Stored and returned by reference. Edits to the list passed in or to the one returned by the
     * getter change this object's selections.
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

    public String getOdId() {
        return odId;
    }

    public void setOdId(String odId) {
        this.odId = odId;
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
        // Prints one field per line in the order declared, with odId placed between dishId and
        // code. The selection list uses its own toString, and an unset list prints as "null".
        return "DistOrderDetailsModel{" +
                "dish='" + dish + '\'' + ",\n"  +
                " quan='" + quan + '\'' + ",\n"  +
                " dishId='" + dishId + '\'' + ",\n"  +
                " odId='" + odId + '\'' + ",\n"  +
                " code='" + code + '\'' + ",\n"  +
                " price='" + price + '\'' + ",\n"  +
                " status='" + status + '\'' + ",\n"  +
                " miyw='" + miyw + '\'' + ",\n"  +
                " selectionModel=" + selectionModel +
                '}';
    }
}
