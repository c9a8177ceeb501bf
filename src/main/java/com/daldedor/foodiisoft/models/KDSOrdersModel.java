/*
 * Holds one order with ids, codes, times and an instruction, plus its list of KDSDishesModel
 * lines. Equality and hashing depend only on or_loc_code, so collections treat two instances with
 * the same or_loc_code as the same order whatever their other fields hold.
 */
package com.daldedor.foodiisoft.models;

import java.util.ArrayList;
import java.util.List;

public class KDSOrdersModel {
    private String or_id, or_code, served_at, instruction, created, or_loc_code;
    /**
     * Starts empty, so a new order can take dishes through getDishDetails().add without calling
     * the setter.
     */
    private List<KDSDishesModel> dishDetails = new ArrayList<>();

    public String getOr_loc_code() {
        return or_loc_code;
    }

    public void setOr_loc_code(String or_loc_code) {
        this.or_loc_code = or_loc_code;
    }

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getOr_code() {
        return or_code;
    }

    public void setOr_code(String or_code) {
        this.or_code = or_code;
    }

    public String getServed_at() {
        return served_at;
    }

    public void setServed_at(String served_at) {
        this.served_at = served_at;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public List<KDSDishesModel> getDishDetails() {
        return dishDetails;
    }

    public void setDishDetails(List<KDSDishesModel> dishDetails) {
        this.dishDetails = dishDetails;
    }

    @Override
    public boolean equals(Object object) {
        // The result stays false unless both objects have the same class and equal or_loc_code
        // values.
        boolean result = false;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a KDSOrdersModel.
        if (object == null || object.getClass() != getClass()) {
            result = false;
        } else {
            KDSOrdersModel other = (KDSOrdersModel) object;
            // Every other field is ignored. Two orders with or_id "1" and "2" but the same
            // or_loc_code count as equal, so a HashSet keeps only one of them and List.contains
            // finds either.
            if (this.getOr_loc_code().equals(other.getOr_loc_code())) {
                result = true;
            }
        }
        return result;
    }

    // Matches equals: equal orders share their or_loc_code and so their hash.
    @Override
    public int hashCode() {
        return or_loc_code != null ? or_loc_code.hashCode() : 0;
    }
}
