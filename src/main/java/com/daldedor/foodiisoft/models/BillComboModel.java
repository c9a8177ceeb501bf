package com.daldedor.foodiisoft.models;

import java.util.List;

/**
 * One combo on a bill: its id, name, ordered count, unit price and the dish ids it contains.
 */
public class BillComboModel {
    private String coId, coName, coCount, coPrice;
    private List<String> dishIds;

    public BillComboModel(String coId, String coName, String coCount, String coPrice, List<String> dishIds) {
        this.coId = coId;
        this.coName = coName;
        this.coCount = coCount;
        this.coPrice = coPrice;
        this.dishIds = dishIds;
    }

    public String getCoId() {
        return coId;
    }

    public String getCoName() {
        return coName;
    }

    public String getCoCount() {
        return coCount;
    }

    public String getCoPrice() {
        return coPrice;
    }

    public List<String> getDishIds() {
        return dishIds;
    }
}
