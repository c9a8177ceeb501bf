/*
 * Pairs a KOT number string with a list of DistOrderDetailsModel entries; both are filled through
 * setters after the implicit no-arg constructor, and both start null.
 */
package com.daldedor.foodiisoft.models;

import java.util.List;

public class KOTOrderDetailsModel {
    private String kot_number;
    private List<DistOrderDetailsModel> orderDetailsModelList;

    @Override
    public String toString() {
        // Null fields print as "null", so kot_number "K1" with no list set gives
        // KOTOrderDetailsModel{kot_number='K1', orderDetailsModelList=null}.
        return "KOTOrderDetailsModel{" +
                "kot_number='" + kot_number + '\'' +
                ", orderDetailsModelList=" + orderDetailsModelList +
                '}';
    }

    public String getKot_number() {
        return kot_number;
    }

    public void setKot_number(String kot_number) {
        this.kot_number = kot_number;
    }

    public List<DistOrderDetailsModel> getOrderDetailsModelList() {
        return orderDetailsModelList;
    }

    public void setOrderDetailsModelList(List<DistOrderDetailsModel> orderDetailsModelList) {
        this.orderDetailsModelList = orderDetailsModelList;
    }
}
