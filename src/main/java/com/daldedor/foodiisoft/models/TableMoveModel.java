/*
 * Groups ten String values in two sets: six prefixed t_m_, and four named or_id, or_server_code,
 * od_timestamp and od_by. The single constructor sets them all at once, and setters then change
 * them one at a time. Nothing is parsed or checked, so quantities and times stay exactly as the
 * strings supplied.
 */
package com.daldedor.foodiisoft.models;

public class TableMoveModel {
    private String t_m_dish_id,t_m_dish_quan,t_m_from_table_id,t_m_to_table_id,t_m_time,t_m_by;
    /**
     * These are independent String fields, not a reference to an OrdersModel. Changing an order's
     * values elsewhere does not update them.
     */
    private String or_id,or_server_code,od_timestamp,od_by;

    /**
     * Parameters follow field order: the six t_m_ values, then the four others. All are Strings,
     * so swapping, for example, t_m_from_table_id and t_m_to_table_id compiles and silently
     * reverses the stored pair.
     */
    public TableMoveModel(String t_m_dish_id, String t_m_dish_quan, String t_m_from_table_id, String t_m_to_table_id, String t_m_time, String t_m_by, String or_id, String or_server_code, String od_timestamp, String od_by) {
        this.t_m_dish_id = t_m_dish_id;
        this.t_m_dish_quan = t_m_dish_quan;
        this.t_m_from_table_id = t_m_from_table_id;
        this.t_m_to_table_id = t_m_to_table_id;
        this.t_m_time = t_m_time;
        this.t_m_by = t_m_by;
        this.or_id = or_id;
        this.or_server_code = or_server_code;
        this.od_timestamp = od_timestamp;
        this.od_by = od_by;
    }

    public String getT_m_dish_id() {
        return t_m_dish_id;
    }

    public void setT_m_dish_id(String t_m_dish_id) {
        this.t_m_dish_id = t_m_dish_id;
    }

    public String getT_m_dish_quan() {
        return t_m_dish_quan;
    }

    /**
     * Stored as given: a value such as "0" or "-2" is not rejected here.
     */
    public void setT_m_dish_quan(String t_m_dish_quan) {
        this.t_m_dish_quan = t_m_dish_quan;
    }

    public String getT_m_from_table_id() {
        return t_m_from_table_id;
    }

    public void setT_m_from_table_id(String t_m_from_table_id) {
        this.t_m_from_table_id = t_m_from_table_id;
    }

    public String getT_m_to_table_id() {
        return t_m_to_table_id;
    }

    public void setT_m_to_table_id(String t_m_to_table_id) {
        this.t_m_to_table_id = t_m_to_table_id;
    }

    public String getT_m_time() {
        return t_m_time;
    }

    public void setT_m_time(String t_m_time) {
        this.t_m_time = t_m_time;
    }

    public String getT_m_by() {
        return t_m_by;
    }

    public void setT_m_by(String t_m_by) {
        this.t_m_by = t_m_by;
    }

    public String getOr_id() {
        return or_id;
    }

    public void setOr_id(String or_id) {
        this.or_id = or_id;
    }

    public String getOr_server_code() {
        return or_server_code;
    }

    public void setOr_server_code(String or_server_code) {
        this.or_server_code = or_server_code;
    }

    public String getOd_timestamp() {
        return od_timestamp;
    }

    public void setOd_timestamp(String od_timestamp) {
        this.od_timestamp = od_timestamp;
    }

    public String getOd_by() {
        return od_by;
    }

    public void setOd_by(String od_by) {
        this.od_by = od_by;
    }
}
