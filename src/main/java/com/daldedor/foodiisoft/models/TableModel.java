package com.daldedor.foodiisoft.models;

/**
 * A restaurant table shown in the cashier's table list.
 */
public class TableModel {
    private String tableId, tableName;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
