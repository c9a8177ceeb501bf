/*
 * Keeps an on-device SQLite store of catalog data (dishes, combos, menus, categories, sub-dishes,
 * ingredients, parent/child option groups), seating tables, project, tax and discount settings,
 * and the order tables from placement through payment. DatabaseHelper builds the schema on first
 * open and steps older files up to DATABASE_VERSION. open() must run first, since every query uses
 * the mDb handle it sets. Insert and update methods wrap ContentValues; fetch methods return
 * cursors the caller closes, while count and sum helpers close their own. Text flags in
 * order_master, paid_orders and user_details mark rows awaiting upload, and bulk deletes wipe
 * catalog data or the day's orders.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Each instance owns one helper and one writable database handle. The public KEY_ constants serve
 * three roles: column names in the CREATE statements, keys for ContentValues, and names in the
 * WHERE clauses. Callers can therefore read cursor columns with getColumnIndex on the same
 * constants.
 */
public class DbAdapter {

	/**
	 * Column names for br_tables. tb_id is also stored in order_master to tie an order to a
	 * seating table, and fetchOrder joins the two tables on it.
	 */
	public static final String KEY_BR_TABLE_ID = "tb_id";
    public static final String KEY_BR_TABLE_NAME = "tb_name";

	/**
	 * Dish columns. dish_id and dish_price are reused as column names in several other tables.
	 * order_details keeps its own dish_price column, so an order line's price is stored apart from
	 * the dish row's price.
	 */
	public static final String KEY_DISH_ID = "dish_id";
	public static final String KEY_DISH_NAME = "dish_name";
	public static final String KEY_DISH_PRICE = "dish_price";
	public static final String KEY_DISH_QUAN = "dish_quan";
	public static final String KEY_DISH_SERVES = "dish_serves";
	public static final String KEY_DISH_IMAGE_NAME = "dish_img_name";
	public static final String KEY_DISH_GROUP = "dish_group";
    public static final String KEY_DISH_MRP = "dish_mrp";
    public static final String KEY_DISH_TYPE = "dish_type";
    public static final String KEY_DISH_MIYW = "dish_miyw";
	public static final String KEY_DISH_CODE = "dish_code";

	/**
	 * Columns of order_master. or_id is the integer primary key there, but it is declared as text
	 * in the detail, combo, sub-dish, parent, child, table-move and paid-order tables that refer
	 * back to it.
	 */
	public static final String KEY_OR_ID = "or_id";
	public static final String KEY_OR_STATUS = "or_status";
	public static final String KEY_OR_SERVED_AT = "or_served_at";
	public static final String KEY_OR_TOTAL_PRICE = "or_total_price";
	public static final String KEY_OR_INSTRUCTION = "or_instruction";
	public static final String KEY_OR_MOB_NO = "or_mob_no";
	public static final String KEY_OR_NAME = "or_name";
	public static final String KEY_OR_ADD = "or_add";
	public static final String KEY_OR_LAND = "or_land";
	public static final String KEY_OR_CODE = "or_code";
	public static final String KEY_OR_DATE = "or_date";
	public static final String KEY_OR_CREATED_BY = "or_created_by";
	public static final String KEY_OR_CREATED = "or_created";
	/**
	 * Holds the same string as KEY_P_ID, so an order's project reference and the projects table
	 * key share the column name p_id.
	 */
	public static final String KEY_OR_P_ID = "p_id";
	public static final String KEY_OR_B_ID = "b_id";
	public static final String KEY_OR_CLOSED_BY = "or_closed_by";
	public static final String KEY_OR_CLOSED_TIME = "or_closed_time";
	public static final String KEY_OR_PAY_MODE = "or_pay_mode";
	public static final String KEY_OR_PAY_REC = "or_pay_rec";
	public static final String KEY_OR_LAST_EDIT = "or_last_edit";
	public static final String KEY_OR_CANCEL_REASON = "or_cancel_reason";
	public static final String KEY_OR_CANCELLED_BY = "or_cancelled_by";
	public static final String KEY_OR_CANCEL_TIME = "or_cancel_time";
	/**
	 * A code kept apart from or_code. It is written by insertOrderMasterOnline or later by
	 * updateOrderMasterOrCode. It is the lookup key for fetchOrderMasterByServerOrCode and is also
	 * copied into table_move rows.
	 */
	public static final String KEY_OR_SERVER_ORDER_CODE = "or_server_order_code";
    public static final String KEY_OR_PAX = "or_pax";
    /**
     * order_master's upload flag. It is written explicitly only by insertOrderMasterOnline;
     * otherwise it starts at the default '0'. updateOrderMaster, updateOrderMasterTakeAway,
     * updateOrderMasterGCM and updateOrderMasterStatus reset it to '0', and updateOrderflag sets
     * it to '1'. The Serve Now queries pick only rows still at '0'.
     */
    public static final String KEY_UPLOAD_FLAG = "order_upload_flag";

	/**
	 * Per-line columns of order_details. od_status defaults to '1'. updateOrderDetailsStatus and
	 * updateOrderDetailsQuan touch only lines still at '1', and fetchOrderDishes skips lines whose
	 * status is '3'.
	 */
	public static final String KEY_OD_QUAN = "od_quan";
	public static final String KEY_OD_STATUS = "od_status";
	public static final String KEY_OD_TIMESTAMP = "od_timestamp";
	public static final String KEY_OD_BY = "od_by";

	/**
	 * order_combo_details columns: one row per combo added to an order, with its quantity and
	 * price stored as text.
	 */
	public static final String KEY_OC_ID = "oc_id";
	public static final String KEY_OC_QUAN = "oc_quan";
	public static final String KEY_OC_PRICE = "oc_price";

	/**
	 * combo_master columns. menu_id is shared with the menu, menu_details and order_master tables,
	 * and fetchCombo and getLengthCombo filter combos on it.
	 */
	public static final String KEY_CO_ID = "co_id";
	public static final String KEY_CO_NAME = "co_name";
	public static final String KEY_CO_PRICE = "co_price";
	public static final String KEY_MENU_ID = "menu_id";

	public static final String KEY_CD_ID = "cd_id";

	/**
	 * projects columns. insertProjects writes them, and fetchProjectDetails reads every row back
	 * with no filter.
	 */
	public static final String KEY_P_ID = "p_id";
	public static final String KEY_P_NAME = "p_name";
	public static final String KEY_P_ADD = "p_add";
	public static final String KEY_P_PHONE_NUMBER = "p_phone_number";
	public static final String KEY_P_VAT_NO = "p_vat_no";
	public static final String KEY_P_CST_NO = "p_cst_no";
	public static final String KEY_P_SER_NO = "p_ser_no";
	public static final String KEY_P_CIN_NO = "p_cin_no";

	public static final String KEY_T_ID = "t_id";
	public static final String KEY_T_NAME = "t_name";
	public static final String KEY_T_PERCENT = "t_percent";

	/**
	 * discounts columns. fetchDiscounts reads dis_min_am back with the others, and fetchDiscName
	 * looks up just the name by dis_id.
	 */
	public static final String KEY_DIS_ID = "dis_id";
	public static final String KEY_DIS_NAME = "dis_name";
	public static final String KEY_DIS_PER = "dis_per";
    public static final String KEY_DIS_MIN = "dis_min_am";

    /**
     * emp_discount columns. updateEmpDiscount changes emp_dis_amt for one emp_dis_id.
     * updateEmpDiscountPaid instead changes emp_rem_amt and emp_android_edit on every row of one
     * emp_id.
     */
    public static final String KEY_EMP_ID = "emp_id";
    public static final String KEY_EMP_DIS_ID = "emp_dis_id";
    public static final String KEY_EMP_DIS_AMT = "emp_dis_amt";
    public static final String KEY_EMP_REM_AMT = "emp_rem_amt";
    public static final String KEY_EMP_DIS_VALID = "emp_dis_valid";
    public static final String KEY_EMP_ANDROID_EDIT = "emp_android_edit";

    /**
     * paid_orders columns: one row per payment record. Each row holds the bill breakdown (actual,
     * mrp and non-mrp prices before and after discount, combo, tax, loyalty, rounding) and the
     * split across cash, card, coupon and tip, all stored as text.
     */
    public static final String KEY_PO_ID = "po_id";
    public static final String KEY_PO_DISC_ID = "disc_id";
    public static final String KEY_PO_DIS_EMP_ID = "dis_emp_id";
    public static final String KEY_PO_BILLER_ID = "biller_id";
    public static final String KEY_PO_PAID_AT = "paid_at";
    /**
     * The paid-order upload flag, a different column from order_master's order_upload_flag. It
     * defaults to '0'. insertPaidOrdersOnline writes '1' directly and updatePaidOrdersFlag sets
     * '1' later. The pending-order join and count select only rows still at '0'.
     */
    public static final String KEY_PO_UPLOAD_FLAG = "upload_flag";
    public static final String KEY_PO_COMBO_AMOUNT = "combo_amount";
    public static final String KEY_PO_TAX_AMOUNT = "tax_amount";
    public static final String KEY_PO_LOYALTY_AMOUNT = "loyalty_amount";
    public static final String KEY_PO_GRAND_TOTAL = "grand_total";
    public static final String KEY_PO_AFTER_LOYALTY_TOTAL = "after_loyalty_total";
    public static final String KEY_PO_ROUNDED_AMOUNT = "rounded_amount";
    public static final String KEY_PO_AFTER_COMBO_PRICE = "after_combo_price";
    public static final String KEY_PO_REC_ID = "rec_id";
    public static final String KEY_PO_REC_ID_PAYTM = "rec_id_paytm";
    public static final String KEY_PO_TAX_DETAILS = "tax_details";
    public static final String KEY_PO_ACTUAL_PRICE = "actual_price";
    public static final String KEY_PO_ACTUAL_AFTER_DISC = "actual_after_disc";
    public static final String KEY_PO_MRP_PRICE = "mrp_price";
    public static final String KEY_PO_MRP_AFTER_DISC = "mrp_after_disc";
    public static final String KEY_PO_NON_MRP_PRICE = "non_mrp_price";
    public static final String KEY_PO_NON_MRP_AFTER_DISC = "non_mrp_after_disc";
    public static final String KEY_PO_NON_MRP_AFTER_TAX = "non_mrp_after_tax";
    public static final String KEY_PO_CASH_AMOUNT = "cash_amount";
    public static final String KEY_PO_CREDIT_CARD_AMOUNT = "credit_card_amount";
    public static final String KEY_PO_COUPON_AMOUNT = "coupon_amount";
    public static final String KEY_PO_COUPON_NAME = "coupon_name";
    public static final String KEY_PO_TIP_AMOUNT = "tip_amount";

    /**
     * inventory columns. Rows are keyed by the autoincrement inv_id, but every inventory update
     * here matches on inv_ing_id. All rows sharing an ingredient id therefore change together.
     */
    public static final String KEY_INV_ID = "inv_id";
    public static final String KEY_INV_ING_ID = "inv_ing_id";
    public static final String KEY_INV_ING_NAME = "inv_ing_name";
    public static final String KEY_INV_ING_UNIT = "inv_ing_unit";
    public static final String KEY_INV_CUR = "inv_cur";
    public static final String KEY_INV_OUT = "inv_out";
    public static final String KEY_INV_IN = "inv_in";
    public static final String KEY_INV_MIN = "inv_min";
    public static final String KEY_INV_IN_TOTAL = "inv_in_total";

    /**
     * table_move columns: a log of dish quantities moved from one seating table to another. Each
     * row also carries the order id, the server order code, and the timestamp and author of the
     * order line.
     */
    public static final String KEY_T_M_ID = "t_m_id";
    public static final String KEY_T_M_DISH_ID = "t_m_dish_id";
    public static final String KEY_T_M_DISH_QUAN = "t_m_dish_quan";
    public static final String KEY_T_M_FROM_TABLE_ID = "t_m_from_table_id";
    public static final String KEY_T_M_TO_TABLE_ID = "t_m_to_table_id";
    public static final String KEY_T_M_TIME = "t_m_time";
    public static final String KEY_T_M_BY = "t_m_by";

    /**
     * user_details columns. u_update and u_new are '0'/'1' text markers. A row is due for upload
     * when either is '1', and updateUserDetailsFlag clears both on all rows.
     */
    public static final String KEY_U_ID = "u_id";
    public static final String KEY_U_MOB_NO = "u_mob_no";
    public static final String KEY_U_NAME = "u_name";
    public static final String KEY_U_ADD = "u_add";
    public static final String KEY_U_LAND = "u_land";
    public static final String KEY_U_UPDATE = "u_update";
    public static final String KEY_U_NEW = "u_new";


    /**
     * order_details_sub_dish columns linking an order line (od_id) to the sub-dish and ingredient
     * picked for it. od_id is shared with the parent and child choice tables.
     */
    public static final String KEY_OD_SD_ID = "od_sd_id";
    public static final String KEY_OD_SD_SUB_ID = "od_sd_sub_dish_id";
    public static final String KEY_OD_SD_IN_ID = "od_sd_in_id";
    public static final String KEY_OD_ID = "od_id";

    /**
     * Menu time-window bounds, compared as text against the current time by
     * fetchCurrentApplicableMenuId.
     */
    public static final String KEY_START_TIME = "m_start_time";
    public static final String KEY_END_TIME = "m_end_time";

    public static final String KEY_MENU_DETAILS_ID = "menu_details_id";

    public static final String KEY_CAT_ID = "cat_id";
    public static final String KEY_CAT_NAME = "cat_name";

    public static final String KEY_CAT_DETAILS_ID = "cat_details_id";

    public static final String KEY_SUB_DISH_ID = "sub_dish_id";
    public static final String KEY_SUB_MAX_QUANTITY = "sub_max_quantity";
    public static final String KEY_SUB_DISH_NAME = "sub_dish_name";

    public static final String KEY_ING_ID = "ing_id";
    public static final String KEY_ING_NAME = "ing_name";
    public static final String KEY_ING_PRICE = "in_price";

    /**
     * The option hierarchy: parent_master groups options under a dish, and parent_details lists a
     * group's priced choices. child_master sits under a parent with a limit in child_max, and
     * child_details lists its priced choices.
     */
    public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_PARENT_NAME = "parent_name";

    public static final String KEY_PARENT_D_ID = "parent_d_id";
    public static final String KEY_PARENT_D_NAME = "parent_d_name";
    public static final String KEY_PARENT_D_PRICE = "parent_d_price";

    public static final String KEY_CHILD_ID = "child_id";
    public static final String KEY_CHILD_NAME = "child_name";
    public static final String KEY_CHILD_MAX = "child_max";

    public static final String KEY_CHILD_D_ID = "child_d_id";
    public static final String KEY_CHILD_D_NAME = "child_d_name";
    public static final String KEY_CHILD_D_PRICE = "child_d_price";

    /**
     * Autoincrement keys of order_details_parent and order_details_child, the tables that record
     * the parent and child choices made for an order line.
     */
    public static final String KEY_ODP_ID = "odp_id";
    public static final String KEY_ODC_ID = "odc_id";

    /**
     * Log tag used by onUpgrade's warning.
     */
    private static final String TAG = "DbAdapter";
    /**
     * Set by open(). close() releases the database through it.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Writable handle set by open(). It is null until open() runs, so a data method called first
     * throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    /**
     * Name of the database file the helper opens in the app's database directory.
     */
    private static final String DATABASE_NAME = "foodiisoft";
    private static final String DISH_TABLE = "dish";
	private static final String ORDER_MASTER_TABLE = "order_master";
	private static final String ORDER_DETAILS_TABLE = "order_details";
    private static final String ORDER_COMBO_DETAILS_TABLE = "order_combo_details";
    private static final String COMBO_MASTER_TABLE = "combo_master";
    private static final String COMBO_DETAILS_TABLE = "combo_details";
    private static final String BR_TABLES_TABLE = "br_tables";
    private static final String PROJECTS_TABLE = "projects";
    private static final String TAXES_TABLE = "taxes";
    private static final String DISCOUNTS_TABLE = "discounts";
    private static final String INVENTORY_TABLE = "inventory";
    private static final String EMP_DISC_TABLE = "emp_discount";
    private static final String PAID_ORDERS_TABLE = "paid_orders";
    private static final String USER_DETAILS_TABLE = "user_details";
    private static final String TABLE_MOVE_TABLE = "table_move";
    private static final String ORDER_DETAILS_SUB_DISH_TABLE = "order_details_sub_dish";
    private static final String MENU_TABLE = "menu";
    private static final String MENU_DETAILS_TABLE = "menu_details";
    private static final String CATEGORY_TABLE = "category";
    /**
     * The stored table name is the string categoy_details. Existing database files hold a table
     * under exactly this name, so changing the string would also need an onUpgrade step.
     */
    private static final String CATEGORY_DETAILS_TABLE = "categoy_details";
    private static final String SUB_DISH_TABLE = "sub_dish";
    private static final String ING_TABLE = "ing";
    private static final String PARENT_MASTER_TABLE = "parent_master";
    private static final String PARENT_DETAILS_TABLE = "parent_details";
    private static final String CHILD_MASTER_TABLE = "child_master";
    private static final String CHILD_DETAILS_TABLE = "child_details";
    private static final String ORDER_DETAILS_PARENT_TABLE = "order_details_parent";
    private static final String ORDER_DETAILS_CHILD_TABLE = "order_details_child";

    // Database creation sql statements
    private static final String DATABASE_DISH = "create table " + DISH_TABLE +  " (" + KEY_DISH_ID + " text primary key , " + KEY_DISH_NAME + " text not null, " + KEY_DISH_PRICE + " text not null, "+ KEY_DISH_QUAN + " text not null, " + KEY_DISH_SERVES + " text not null, " +  KEY_DISH_IMAGE_NAME + " text default NF, " + KEY_DISH_GROUP + " text default NF, " + KEY_DISH_CODE + " text default NF, " + KEY_DISH_MRP + " text default NF, " + KEY_DISH_TYPE + " text default NF, " + KEY_DISH_MIYW + " text default 0" + ");";

    /**
     * combo_master and combo_details use text keys supplied by the caller. Inserting an id that
     * already exists fails, and insert returns -1 instead of throwing.
     */
    private static final String DATABASE_COMBO_MASTER = "create table " + COMBO_MASTER_TABLE + " ("+ KEY_CO_ID + " text primary key, " + KEY_CO_NAME + " text, " + KEY_CO_PRICE + " text, " + KEY_MENU_ID + " text" + ");";

    private static final String DATABASE_COMBO_DETAILS = "create table " + COMBO_DETAILS_TABLE + " ("+ KEY_CD_ID + " text primary key, " + KEY_CO_ID + " text, " + KEY_DISH_ID + " text" + ");";

	/**
	 * or_id is an integer autoincrement key, so insertOrderMaster returns the new order's id. A
	 * fresh order gets or_status '1' and order_upload_flag '0' from the defaults unless the caller
	 * writes them. Most other columns default to the text NF, and menu_id and or_pax sit near the
	 * end of the column list.
	 */
	private static final String DATABASE_ORDER_MASTER = "create table " + ORDER_MASTER_TABLE + " (" + KEY_OR_ID + " integer primary key autoincrement, "
            + KEY_OR_STATUS + " text default 1, "
            + KEY_BR_TABLE_ID + " text, " + KEY_OR_SERVED_AT + " text, "
			+ KEY_OR_TOTAL_PRICE + " text, "
            + KEY_OR_INSTRUCTION + " text default NF, " + KEY_OR_MOB_NO + " text default NF, "
			+ KEY_OR_NAME + " text default NF, " + KEY_OR_ADD + " text default NF, "
			+ KEY_OR_LAND + " text default NF, " + KEY_OR_CODE + " text default NF, "
			+ KEY_OR_DATE + " text default NF, " + KEY_OR_CREATED_BY + " text default NF, "
            + KEY_OR_CREATED + " text default NF, " + KEY_OR_P_ID + " text default NF, "
            + KEY_OR_B_ID + " text default NF, "
            + KEY_OR_CLOSED_BY + " text default NF, " + KEY_OR_CLOSED_TIME + " text default NF, "
            + KEY_OR_PAY_MODE + " text default NF, " + KEY_OR_PAY_REC + " text default NF, "
            + KEY_OR_LAST_EDIT + " text default NF, " + KEY_OR_CANCEL_REASON + " text default NF, "
            + KEY_OR_CANCELLED_BY + " text default NF, " + KEY_OR_CANCEL_TIME + " text default NF, "
            + KEY_OR_SERVER_ORDER_CODE + " text default NF, " + KEY_MENU_ID + " text default NF, "
            + KEY_OR_PAX + " text default NF, " + KEY_UPLOAD_FLAG + " text default 0 " + ");";

    /**
     * order_details rows are keyed by the autoincrement od_id. or_id is text here, and od_status
     * starts at '1'. od_timestamp and od_by were added by the version 2 step.
     */
    private static final String DATABASE_ORDER_DETAILS = "create table " + ORDER_DETAILS_TABLE + " (" + KEY_OD_ID + " integer primary key autoincrement, "
            + KEY_OR_ID + " text default NF, " + KEY_DISH_ID + " text default NF, " + KEY_OD_QUAN + " text default NF, " + KEY_OD_STATUS + " text default 1, " + KEY_DISH_PRICE + " text default NF, " + KEY_OD_TIMESTAMP + " text default NF, " + KEY_OD_BY + " text default NF" + ");";

	private static final String DATABASE_ORDER_COMBO_DETAILS = "create table " + ORDER_COMBO_DETAILS_TABLE + " (" + KEY_OC_ID + " integer primary key autoincrement, "
            + KEY_OR_ID + " text default NF,"
            + KEY_CO_ID + " text default NF, "
            + KEY_OC_QUAN + " text default NF, "+ KEY_OC_PRICE + " text default NF" + ");";

	/**
	 * br_tables uses the caller's tb_id as its text primary key. fetchBrTablesNext40 pages through
	 * the table by that key.
	 */
	private static final String DATABASE_BR_TABLES = "create table " + BR_TABLES_TABLE +
			" (" + KEY_BR_TABLE_ID + " text primary key, " +
			KEY_BR_TABLE_NAME + " text default NF" +
			");";

    /**
     * One row per project. Every detail column defaults to NF, so an insert that omits a value
     * reads back as NF rather than null.
     */
    private static final String DATABASE_PROJECTS = "create table " + PROJECTS_TABLE +
            " (" + KEY_P_ID + "  text primary key, " +
            KEY_P_NAME + " text default NF, " +
            KEY_P_ADD + " text default NF, " +
            KEY_P_PHONE_NUMBER + " text default NF, " +
            KEY_P_VAT_NO + " text default NF, " +
            KEY_P_CST_NO + " text default NF, " +
            KEY_P_SER_NO + " text default NF, " +
            KEY_P_CIN_NO + " text default NF" +
            ");";

    /**
     * Tax rows keep the percentage as text. fetchTaxes returns them unfiltered, and any arithmetic
     * on them happens outside this adapter.
     */
    private static final String DATABASE_TAXES = "create table " + TAXES_TABLE +
            " (" + KEY_T_ID + " text primary key, " +
            KEY_T_NAME + " text default NF, " +
            KEY_T_PERCENT + " text default NF" +
            ");";

    private static final String DATABASE_DISCOUNTS = "create table " + DISCOUNTS_TABLE +
            " (" + KEY_DIS_ID + " text primary key, " +
            KEY_DIS_NAME + " text default NF, " +
            KEY_DIS_PER + " text default NF , " +
            KEY_DIS_MIN +
            ");";

    /**
     * inventory keeps current, in, out, minimum and total-in quantities as text. inv_id is
     * generated, so insertInv does not take it.
     */
    private static final String DATABASE_INV = "create table  " + INVENTORY_TABLE +
            " (" + KEY_INV_ID + " integer primary key autoincrement , " +
            KEY_INV_ING_ID + " text not null, " +
            KEY_INV_ING_NAME + " text not null, " +
            KEY_INV_ING_UNIT + " text not null, " +
            KEY_INV_CUR + " text not null default nf, " +
            KEY_INV_OUT + " text not null, " +
            KEY_INV_IN + " text not null default nf, " +
            KEY_INV_MIN + " text default nf, " +
            KEY_INV_IN_TOTAL + " text default nf" +
            ");";

    /**
     * emp_discount uses the caller's emp_dis_id as its key, while the update methods target either
     * that key or emp_id.
     */
    private static final String DATABASE_EMPLOYEE_DISCOUNT = "create table " + EMP_DISC_TABLE +
            " (" + KEY_EMP_DIS_ID + " text primary key, " +
            KEY_EMP_ID + " text default NF, " +
            KEY_EMP_DIS_AMT + " text default NF , " +
            KEY_EMP_REM_AMT + " text default NF, " +
            KEY_EMP_DIS_VALID + " text default NF, " +
            KEY_EMP_ANDROID_EDIT + " text default NF" +
            ");";

    /**
     * paid_orders has its own autoincrement po_id, so one or_id can appear on more than one row.
     * updatePaidOrdersFlag and deleteOrdersWithOrIdDayClosure act on all rows with that or_id.
     * upload_flag starts at '0', and the payment-split columns start at 0.
     */
    private static final String DATABASE_PAID_ORDERS = "create table " + PAID_ORDERS_TABLE +
            " (" + KEY_PO_ID + " integer primary key autoincrement, " +
            KEY_OR_ID + " text default NF, " +
            KEY_PO_DISC_ID + " text default NF , " +
            KEY_PO_DIS_EMP_ID + " text default NF, " +
            KEY_PO_BILLER_ID + " text default NF," +
            KEY_PO_PAID_AT + " text default NF, " +
            KEY_PO_REC_ID + " text default NF, " +
            KEY_PO_REC_ID_PAYTM + " text default NF, " +
            KEY_PO_UPLOAD_FLAG + " text default 0, " +
            KEY_PO_TAX_DETAILS + " text, " +
            KEY_PO_ACTUAL_PRICE + " text default NF, " +
            KEY_PO_ACTUAL_AFTER_DISC + " default NF, " +
            KEY_PO_MRP_PRICE + " default NF, " +
            KEY_PO_MRP_AFTER_DISC + " default NF, " +
            KEY_PO_NON_MRP_PRICE + " default NF, " +
            KEY_PO_NON_MRP_AFTER_DISC + " default NF, " +
            KEY_PO_NON_MRP_AFTER_TAX + " default NF, " +
            KEY_PO_AFTER_COMBO_PRICE + " default NF, " +
            KEY_PO_COMBO_AMOUNT + " default NF, " +
            KEY_PO_TAX_AMOUNT + " default NF, " +
            KEY_PO_LOYALTY_AMOUNT + " default NF, " +
            KEY_PO_GRAND_TOTAL + " default NF, " +
            KEY_PO_AFTER_LOYALTY_TOTAL + " default NF, " +
            KEY_PO_ROUNDED_AMOUNT + " default NF, " +
            KEY_PO_CASH_AMOUNT + " default 0, " +
            KEY_PO_CREDIT_CARD_AMOUNT + " default 0, " +
            KEY_PO_COUPON_AMOUNT + " default 0, " +
            KEY_PO_TIP_AMOUNT + " default 0, " +
            KEY_PO_COUPON_NAME + " default NF" +
            ");";

    /**
     * user_details rows get an autoincrement u_id, but lookups and updates here match on u_mob_no.
     * New rows start with both upload markers at '0'.
     */
    private static final String DATABASE_USER_DETAILS = "create table " + USER_DETAILS_TABLE +
            " (" + KEY_U_ID + " integer primary key autoincrement, " +
            KEY_U_MOB_NO + " text not null default nf, " +
            KEY_U_NAME + " text not null default nf, " +
            KEY_U_ADD + " text not null default nf, " +
            KEY_U_LAND + " text not null default nf, " +
            KEY_U_UPDATE + " text not null default 0, " +
            KEY_U_NEW + " text not null default 0" +
            ");";

    /**
     * table_move keeps one row per logged move. insertTableMove fills it, and fetchTableMove reads
     * it back with no filter. The order columns were added in the version 4 step.
     */
    private static final String DATABASE_TABLE_MOVE = "create table " + TABLE_MOVE_TABLE +
            " (" + KEY_T_M_ID + " integer primary key autoincrement, " +
            KEY_T_M_DISH_ID + " text default NF, " +
            KEY_T_M_DISH_QUAN + " text default NF, " +
            KEY_T_M_FROM_TABLE_ID + " text default NF, " +
            KEY_T_M_TO_TABLE_ID + " text default NF, " +
            KEY_T_M_TIME + " text default NF, " +
            KEY_T_M_BY + " text default NF, " +
            KEY_OR_ID + " text default NF, " +
            KEY_OR_SERVER_ORDER_CODE + " text default NF, " +
            KEY_OD_TIMESTAMP + " text default NF, " +
            KEY_OD_BY + " text default NF" +
            ");";

    /**
     * order_details_sub_dish ties an order line, through od_id (added in version 6), to its chosen
     * sub-dish and ingredient.
     */
    private static final String DATABASE_ORDER_DETAILS_SUB = "create table " + ORDER_DETAILS_SUB_DISH_TABLE +
            " (" + KEY_OD_SD_ID + " integer primary key autoincrement, " +
            KEY_OR_ID + " text default nf, " +
            KEY_DISH_ID + " text default nf, " +
            KEY_OD_SD_SUB_ID + " text default nf, " +
            KEY_OD_SD_IN_ID + " text default nf, " +
            KEY_OD_ID + " text default nf" +
            ");";

    /**
     * Each menu row carries a start and end time. fetchCurrentApplicableMenuId uses them to pick
     * the menu valid at a given time.
     */
    private static final String DATABASE_MENU = "create table " + MENU_TABLE +
            " (" + KEY_MENU_ID + " text primary key, " +
            KEY_START_TIME + " text default nf, " +
            KEY_END_TIME + " text default nf" +
            ");";

    /**
     * menu_details links a dish and a category to a menu. The fetchDishIDMenuDetails family and
     * fetchCatIDMenuDetails read these links back with grouping.
     */
    private static final String DATABASE_MENU_DETAILS = "create table " + MENU_DETAILS_TABLE +
            " (" + KEY_MENU_DETAILS_ID + " text primary key, " +
            KEY_CAT_ID + " text, " +
            KEY_MENU_ID + " text default nf, " +
            KEY_DISH_ID + " text default nf" +
            ");";

    private static final String DATABASE_CATEGORY = "create table " + CATEGORY_TABLE +
            " (" + KEY_CAT_ID + " text primary key, " +
            KEY_CAT_NAME + " text default nf" +
            ");";

    private static final String DATABASE_CATEGORY_DETAILS = "create table " + CATEGORY_DETAILS_TABLE +
            " (" + KEY_CAT_DETAILS_ID + " text primary key, " +
            KEY_CAT_ID + " text default nf, " +
            KEY_DISH_ID + " text default nf" +
            ");";

    /**
     * sub_dish has no primary key and holds one row per sub-dish per dish. The fetch methods group
     * by sub_dish_id to fold any duplicate rows.
     */
    private static final String DATABASE_SUB_DISH = "create table " + SUB_DISH_TABLE +
            " (" + KEY_SUB_DISH_ID + " text default nf, " +
            KEY_SUB_MAX_QUANTITY + " text default nf, " +
            KEY_DISH_ID + " text default nf, " +
            KEY_SUB_DISH_NAME + " text default nf" +
            ");";

    /**
     * ing likewise has no key. in_price was added in the version 5 step, and
     * fetchIngredientsBySubDishId groups by ing_id.
     */
    private static final String DATABASE_ING = "create table " + ING_TABLE +
            " (" + KEY_ING_ID + " text default nf, " +
            KEY_SUB_DISH_ID + " text default nf, " +
            KEY_ING_NAME + " text default nf, " +
            KEY_ING_PRICE + " text default nf, " +
            KEY_DISH_ID + " text default nf" +
            ");";

    /**
     * Parent/child option tables added in version 5, keyed by text ids supplied by the caller.
     */
    private static final String DATABASE_PARENT_MASTER = "create table " + PARENT_MASTER_TABLE +
            " (" + KEY_PARENT_ID + " text primary key, " +
            KEY_DISH_ID + " text default NF, " +
            KEY_PARENT_NAME + " text default NF" +
            ");";

    private static final String DATABASE_PARENT_DETAILS = "create table " + PARENT_DETAILS_TABLE +
            " (" + KEY_PARENT_D_ID + " text primary key, " +
            KEY_PARENT_ID + " text default NF, " +
            KEY_PARENT_D_NAME + " text default NF, " +
            KEY_PARENT_D_PRICE + " text default NF" +
            ");";

    private static final String DATABASE_CHILD_MASTER = "create table " + CHILD_MASTER_TABLE +
            " (" + KEY_CHILD_ID + " text primary key, " +
            KEY_PARENT_ID + " text default NF, " +
            KEY_CHILD_NAME + " text default NF, " +
            KEY_CHILD_MAX + " text default NF" +
            ");";

    private static final String DATABASE_CHILD_DETAILS = "create table " + CHILD_DETAILS_TABLE +
            " (" + KEY_CHILD_D_ID + " text primary key, " +
            KEY_CHILD_ID + " text default NF, " +
            KEY_CHILD_D_NAME + " text default NF, " +
            KEY_CHILD_D_PRICE + " text default NF" +
            ");";

    /**
     * Order-side records of parent and child choices, added in version 6. Each row points at its
     * order line through od_id.
     */
    private static final String DATABASE_ORDER_DETAILS_PARENT = "create table " + ORDER_DETAILS_PARENT_TABLE +
            " (" + KEY_ODP_ID + " integer primary key autoincrement, " +
            KEY_OR_ID + " text default nf, " +
            KEY_DISH_ID + " text default nf, " +
            KEY_PARENT_ID + " text default nf, " +
            KEY_PARENT_D_ID + " text default nf, " +
            KEY_OD_ID + " text default nf" +
            ");";

    private static final String DATABASE_ORDER_DETAILS_CHILD = "create table " + ORDER_DETAILS_CHILD_TABLE +
            " (" + KEY_ODC_ID + " integer primary key autoincrement, " +
            KEY_OR_ID + " text default nf, " +
            KEY_DISH_ID + " text default nf, " +
            KEY_CHILD_ID + " text default nf, " +
            KEY_CHILD_D_ID + " text default nf, " +
            KEY_OD_ID + " text default nf" +
            ");";

    /**
     * Context passed to DatabaseHelper in open(). The database file path is resolved against it.
     */
    private final Context mCtx;
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
     * with the old number. Each increase therefore needs a matching if (oldVersion < N) block
     * there, plus the same change in onCreate.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Creates the schema on a new file and migrates older ones. It is public and static, so it can
     * be built from a Context without an adapter instance.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file does not exist yet, and builds every table in its current form.
         * It must stay in step with onUpgrade: a table or column added in an upgrade step must
         * also appear in the CREATE statement used here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_DISH);
            db.execSQL(DATABASE_COMBO_MASTER);
            db.execSQL(DATABASE_COMBO_DETAILS);
            db.execSQL(DATABASE_ORDER_MASTER);
            db.execSQL(DATABASE_ORDER_DETAILS);
            db.execSQL(DATABASE_ORDER_COMBO_DETAILS);
            db.execSQL(DATABASE_BR_TABLES);
            db.execSQL(DATABASE_PROJECTS);
            db.execSQL(DATABASE_TAXES);
            db.execSQL(DATABASE_DISCOUNTS);
            db.execSQL(DATABASE_INV);
            db.execSQL(DATABASE_EMPLOYEE_DISCOUNT);
            db.execSQL(DATABASE_PAID_ORDERS);
            db.execSQL(DATABASE_USER_DETAILS);
            db.execSQL(DATABASE_TABLE_MOVE);
            db.execSQL(DATABASE_ORDER_DETAILS_SUB);
            db.execSQL(DATABASE_MENU);
            db.execSQL(DATABASE_MENU_DETAILS);
            db.execSQL(DATABASE_CATEGORY);
            db.execSQL(DATABASE_CATEGORY_DETAILS);
            db.execSQL(DATABASE_SUB_DISH);
            db.execSQL(DATABASE_ING);

            db.execSQL(DATABASE_PARENT_MASTER);
            db.execSQL(DATABASE_PARENT_DETAILS);
            db.execSQL(DATABASE_CHILD_MASTER);
            db.execSQL(DATABASE_CHILD_DETAILS);
            db.execSQL(DATABASE_ORDER_DETAILS_PARENT);
            db.execSQL(DATABASE_ORDER_DETAILS_CHILD);
        }

        /**
         * The blocks are cumulative: each one whose threshold exceeds oldVersion runs, in
         * ascending order. A version-4 file runs the <5, <6 and <7 blocks; a version-1 file runs
         * all six.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The version 2 step adds the line timestamp and author columns. ALTER TABLE ADD gives
            // existing rows the NF default.
            if (oldVersion < 2) {
                Log.d("Update table", "called");
                db.execSQL("ALTER TABLE order_details ADD od_timestamp TEXT DEFAULT NF");
                db.execSQL("ALTER TABLE order_details ADD od_by TEXT DEFAULT NF");
            }

            // Removes a table named date that the current schema no longer creates. IF EXISTS
            // keeps the step from failing when that table is absent.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS date");
            }

            // The version 4 step gives table_move the order id, server code and line
            // timestamp/author columns that insertTableMove now writes.
            if (oldVersion < 4) {
                Log.d("Update table", "called");
                db.execSQL("ALTER TABLE table_move ADD or_id TEXT DEFAULT NF");
                db.execSQL("ALTER TABLE table_move ADD or_server_order_code TEXT DEFAULT NF");
                db.execSQL("ALTER TABLE table_move ADD od_timestamp TEXT DEFAULT NF");
                db.execSQL("ALTER TABLE table_move ADD od_by TEXT DEFAULT NF");
            }

            // The version 5 step creates the four parent/child catalog tables and adds the
            // ingredient price column. The CREATE statements have no IF NOT EXISTS, so the version
            // check is what keeps them from running against a file that already has these tables.
            if (oldVersion < 5) {

                Log.d("Update table called", "for version " + newVersion);

                db.execSQL(DATABASE_PARENT_MASTER);
                db.execSQL(DATABASE_PARENT_DETAILS);
                db.execSQL(DATABASE_CHILD_MASTER);
                db.execSQL(DATABASE_CHILD_DETAILS);

                db.execSQL("ALTER TABLE ing ADD in_price TEXT DEFAULT NF");
            }

            // The version 6 step adds the order-side parent/child tables and links sub-dish choice
            // rows to their order line through od_id.
            if (oldVersion < 6) {
                Log.d("Update table called", "for version " + newVersion);
                db.execSQL(DATABASE_ORDER_DETAILS_PARENT);
                db.execSQL(DATABASE_ORDER_DETAILS_CHILD);

                db.execSQL("ALTER TABLE order_details_sub_dish ADD od_id TEXT DEFAULT NF");

            }
            // order_master is dropped and rebuilt from the current statement. Orders stored before
            // version 7 are therefore lost, while rows in the other tables that refer to them by
            // or_id remain.
            if (oldVersion < 7) {
                db.execSQL("DROP TABLE IF EXISTS order_master");
                db.execSQL(DATABASE_ORDER_MASTER);
            }
        }
    }

    // Constructor - takes the context to allow the database to be
    // opened/created
    public DbAdapter(Context ctx) {
        // Only stores the context; nothing is opened until open() is called.
        this.mCtx = ctx;
    }

    //---opens the database---
    public DbAdapter open() throws SQLException {
        // Builds a new helper on each call and returns this, so construction and opening can be
        // chained in one expression.
        mDbHelper = new DatabaseHelper(mCtx);
        // On first use this creates or upgrades the file through onCreate or onUpgrade. Failures
        // surface as SQLException, which the signature declares.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // Closes the helper's database. mDb still refers to it afterwards, so open() must run
        // again before any further data call.
        mDbHelper.close();
    }

    /**
     * Inserts a menu under a text key chosen by the caller. A duplicate m_id makes insert return
     * -1 instead of throwing.
     */
    public long insertMenu(String m_id, String m_start_time, String m_end_time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MENU_ID, m_id);
        initialValues.put(KEY_START_TIME, m_start_time);
        initialValues.put(KEY_END_TIME, m_end_time);
        return mDb.insert(MENU_TABLE, null, initialValues);
    }

    /**
     * Adds one menu-to-category-to-dish link, keyed by md_id. A duplicate md_id returns -1.
     */
    public long insertMenuDetails(String md_id, String cat_id, String m_id, String dish_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MENU_DETAILS_ID, md_id);
        initialValues.put(KEY_CAT_ID, cat_id);
        initialValues.put(KEY_MENU_ID, m_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        return mDb.insert(MENU_DETAILS_TABLE, null, initialValues);
    }

    public long insertCategory(String cat_id, String cat_name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CAT_ID, cat_id);
        initialValues.put(KEY_CAT_NAME, cat_name);
        return mDb.insert(CATEGORY_TABLE, null, initialValues);
    }

    public long insertCategoryDetails(String cd_id, String cat_id, String dish_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CAT_DETAILS_ID, cd_id);
        initialValues.put(KEY_CAT_ID, cat_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        return mDb.insert(CATEGORY_DETAILS_TABLE, null, initialValues);
    }

    /**
     * sub_dish has no key, so repeating the same sub-dish row adds a duplicate rather than
     * failing. The grouped fetches fold such duplicates.
     */
    public long insertSubDish(String sub_dish_id, String dish_id, String sub_dish_name, String sub_dish_max_quantity) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SUB_DISH_ID, sub_dish_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_SUB_DISH_NAME, sub_dish_name);
        initialValues.put(KEY_SUB_MAX_QUANTITY, sub_dish_max_quantity);
        return mDb.insert(SUB_DISH_TABLE, null, initialValues);
    }

    /**
     * Stores one ingredient choice under a sub-dish and a dish. The price goes into in_price, the
     * column added in version 5.
     */
    public long insertIngredients(String in_id, String in_name, String sub_dish_id, String dish_id, String in_price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ING_ID, in_id);
        initialValues.put(KEY_ING_NAME, in_name);
        initialValues.put(KEY_SUB_DISH_ID, sub_dish_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_ING_PRICE, in_price);
        return mDb.insert(ING_TABLE, null, initialValues);
    }

    public long insertParentMaster(String parent_id, String dish_id, String parent_name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PARENT_ID, parent_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_PARENT_NAME, parent_name);
        return mDb.insert(PARENT_MASTER_TABLE, null, initialValues);
    }

    public long insertParentDetails(String parent_d_id, String parent_id, String parent_d_name, String parent_d_price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PARENT_D_ID, parent_d_id);
        initialValues.put(KEY_PARENT_ID, parent_id);
        initialValues.put(KEY_PARENT_D_NAME, parent_d_name);
        initialValues.put(KEY_PARENT_D_PRICE, parent_d_price);
        return mDb.insert(PARENT_DETAILS_TABLE, null, initialValues);
    }

    public long insertChildMaster(String child_id, String parent_id, String child_name, String child_max) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CHILD_ID, child_id);
        initialValues.put(KEY_PARENT_ID, parent_id);
        initialValues.put(KEY_CHILD_NAME, child_name);
        initialValues.put(KEY_CHILD_MAX, child_max);
        return mDb.insert(CHILD_MASTER_TABLE, null, initialValues);
    }

    public long insertChildDetails(String child_d_id, String child_id, String child_d_name, String child_d_price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CHILD_D_ID, child_d_id);
        initialValues.put(KEY_CHILD_ID, child_id);
        initialValues.put(KEY_CHILD_D_NAME, child_d_name);
        initialValues.put(KEY_CHILD_D_PRICE, child_d_price);
        return mDb.insert(CHILD_DETAILS_TABLE, null, initialValues);
    }

    /**
     * Arguments arrive as dish_id, name, price, quantity, serves, image, group, code, mrp, type,
     * miyw. dish_id is the text key, so a repeated id returns -1.
     */
    public long insertDish(String dish_id, String dish_name, String dish_price, String md_quan, String md_serves, String image, String group, String code, String mrp, String type, String miyw) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_DISH_NAME, dish_name);
        initialValues.put(KEY_DISH_PRICE, dish_price);
        initialValues.put(KEY_DISH_QUAN, md_quan);
        initialValues.put(KEY_DISH_SERVES, md_serves);
        initialValues.put(KEY_DISH_IMAGE_NAME, image);
        initialValues.put(KEY_DISH_CODE, code);
        initialValues.put(KEY_DISH_GROUP, group);
        initialValues.put(KEY_DISH_MRP, mrp);
        initialValues.put(KEY_DISH_TYPE, type);
        initialValues.put(KEY_DISH_MIYW, miyw);
        return mDb.insert(DISH_TABLE, null, initialValues);
    }

    public long insertEmpDisc(String emp_dis_id, String emp_id, String emp_dis_amt, String emp_rem_amt, String emp_dis_valid, String emp_android_edit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_EMP_DIS_ID, emp_dis_id);
        initialValues.put(KEY_EMP_ID, emp_id);
        initialValues.put(KEY_EMP_DIS_AMT, emp_dis_amt);
        initialValues.put(KEY_EMP_REM_AMT, emp_rem_amt);
        initialValues.put(KEY_EMP_DIS_VALID, emp_dis_valid);
        initialValues.put(KEY_EMP_ANDROID_EDIT, emp_android_edit);
        return mDb.insert(EMP_DISC_TABLE, null, initialValues);
    }

    /**
     * Adds a customer row with u_update and u_new left at their '0' defaults.
     * fetchAllUserDetailsNeedToUpload does not return such a row until it is updated.
     */
    public long insertUserDetails(String u_mob_no, String u_name, String u_add, String u_land) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_U_MOB_NO, u_mob_no);
        initialValues.put(KEY_U_NAME, u_name);
        initialValues.put(KEY_U_ADD, u_add);
        initialValues.put(KEY_U_LAND, u_land);
        return mDb.insert(USER_DETAILS_TABLE, null, initialValues);
    }

    /**
     * Same as insertUserDetails, but marks u_new '1'. The row is then returned by
     * fetchAllUserDetailsNeedToUpload until updateUserDetailsFlag clears it.
     */
    public long insertUserDetailsNew(String u_mob_no, String u_name, String u_add, String u_land) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_U_MOB_NO, u_mob_no);
        initialValues.put(KEY_U_NAME, u_name);
        initialValues.put(KEY_U_ADD, u_add);
        initialValues.put(KEY_U_LAND, u_land);
        initialValues.put(KEY_U_NEW, "1");
        return mDb.insert(USER_DETAILS_TABLE, null, initialValues);
    }

    /**
     * Records a payment with upload_flag left at '0'. The row then shows up in
     * fetchAllPendingOrders and fetchAllCountPendingOrders once an order_master row with the same
     * or_id exists. Every amount is passed and stored as text, and the Online variant differs only
     * in the flag.
     */
    public long insertPaidOrders(String or_id, String disc_id, String dis_emp_id, String biller_id, String paid_at, String rec_id, String rec_id_paytm, String tax_details, String actual_price, String actual_after_disc, String mrp_price, String mrp_after_disc, String non_mrp_price, String non_mrp_after_disc, String non_mrp_after_tax, String after_combo_price, String combo_amount, String tax_amount, String loyalty_amount, String grand_total, String after_loyalty_total, String rounded_amount, String cash_amount, String credit_card_amount, String coupon_amount, String tip_amount, String coupon_name) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_PO_DISC_ID, disc_id);
        initialValues.put(KEY_PO_DIS_EMP_ID, dis_emp_id);
        initialValues.put(KEY_PO_BILLER_ID, biller_id);
        initialValues.put(KEY_PO_PAID_AT, paid_at);
        initialValues.put(KEY_PO_REC_ID, rec_id);
        initialValues.put(KEY_PO_REC_ID_PAYTM, rec_id_paytm);
        initialValues.put(KEY_PO_TAX_DETAILS, tax_details);
        initialValues.put(KEY_PO_ACTUAL_PRICE, actual_price);
        initialValues.put(KEY_PO_ACTUAL_AFTER_DISC, actual_after_disc);
        initialValues.put(KEY_PO_MRP_PRICE, mrp_price);
        initialValues.put(KEY_PO_MRP_AFTER_DISC, mrp_after_disc);
        initialValues.put(KEY_PO_NON_MRP_PRICE, non_mrp_price);
        initialValues.put(KEY_PO_NON_MRP_AFTER_DISC, non_mrp_after_disc);
        initialValues.put(KEY_PO_NON_MRP_AFTER_TAX, non_mrp_after_tax);
        initialValues.put(KEY_PO_AFTER_COMBO_PRICE, after_combo_price);
        initialValues.put(KEY_PO_COMBO_AMOUNT, combo_amount);
        initialValues.put(KEY_PO_TAX_AMOUNT, tax_amount);
        initialValues.put(KEY_PO_LOYALTY_AMOUNT, loyalty_amount);
        initialValues.put(KEY_PO_GRAND_TOTAL, grand_total);
        initialValues.put(KEY_PO_AFTER_LOYALTY_TOTAL, after_loyalty_total);
        initialValues.put(KEY_PO_ROUNDED_AMOUNT, rounded_amount);
        initialValues.put(KEY_PO_CASH_AMOUNT, cash_amount);
        initialValues.put(KEY_PO_CREDIT_CARD_AMOUNT, credit_card_amount);
        initialValues.put(KEY_PO_COUPON_AMOUNT, coupon_amount);
        initialValues.put(KEY_PO_TIP_AMOUNT, tip_amount);
        initialValues.put(KEY_PO_COUPON_NAME, coupon_name);
        return mDb.insert(PAID_ORDERS_TABLE, null, initialValues);
    }

    /**
     * Writes upload_flag '1' up front, so the pending-upload join never returns this row.
     */
    public long insertPaidOrdersOnline(String or_id, String disc_id, String dis_emp_id, String biller_id, String paid_at, String rec_id, String rec_id_paytm, String tax_details, String actual_price, String actual_after_disc, String mrp_price, String mrp_after_disc, String non_mrp_price, String non_mrp_after_disc, String non_mrp_after_tax, String after_combo_price, String combo_amount, String tax_amount, String loyalty_amount, String grand_total, String after_loyalty_total, String rounded_amount, String cash_amount, String credit_card_amount, String coupon_amount, String tip_amount, String coupon_name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_PO_DISC_ID, disc_id);
        initialValues.put(KEY_PO_DIS_EMP_ID, dis_emp_id);
        initialValues.put(KEY_PO_BILLER_ID, biller_id);
        initialValues.put(KEY_PO_PAID_AT, paid_at);
        initialValues.put(KEY_PO_REC_ID, rec_id);
        initialValues.put(KEY_PO_REC_ID_PAYTM, rec_id_paytm);
        initialValues.put(KEY_PO_TAX_DETAILS, tax_details);
        initialValues.put(KEY_PO_ACTUAL_PRICE, actual_price);
        initialValues.put(KEY_PO_ACTUAL_AFTER_DISC, actual_after_disc);
        initialValues.put(KEY_PO_MRP_PRICE, mrp_price);
        initialValues.put(KEY_PO_MRP_AFTER_DISC, mrp_after_disc);
        initialValues.put(KEY_PO_NON_MRP_PRICE, non_mrp_price);
        initialValues.put(KEY_PO_NON_MRP_AFTER_DISC, non_mrp_after_disc);
        initialValues.put(KEY_PO_NON_MRP_AFTER_TAX, non_mrp_after_tax);
        initialValues.put(KEY_PO_AFTER_COMBO_PRICE, after_combo_price);
        initialValues.put(KEY_PO_COMBO_AMOUNT, combo_amount);
        initialValues.put(KEY_PO_TAX_AMOUNT, tax_amount);
        initialValues.put(KEY_PO_LOYALTY_AMOUNT, loyalty_amount);
        initialValues.put(KEY_PO_GRAND_TOTAL, grand_total);
        initialValues.put(KEY_PO_AFTER_LOYALTY_TOTAL, after_loyalty_total);
        initialValues.put(KEY_PO_ROUNDED_AMOUNT, rounded_amount);
        initialValues.put(KEY_PO_CASH_AMOUNT, cash_amount);
        initialValues.put(KEY_PO_CREDIT_CARD_AMOUNT, credit_card_amount);
        initialValues.put(KEY_PO_COUPON_AMOUNT, coupon_amount);
        initialValues.put(KEY_PO_TIP_AMOUNT, tip_amount);
        initialValues.put(KEY_PO_COUPON_NAME, coupon_name);
        initialValues.put(KEY_PO_UPLOAD_FLAG, "1");
        return mDb.insert(PAID_ORDERS_TABLE, null, initialValues);
    }

    public long insertComboMaster(String co_id, String co_name, String co_price, String menu_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CO_ID, co_id);
        initialValues.put(KEY_CO_NAME, co_name);
        initialValues.put(KEY_CO_PRICE, co_price);
        initialValues.put(KEY_MENU_ID, menu_id);
        return mDb.insert(COMBO_MASTER_TABLE, null, initialValues);
    }

    /**
     * The parameters are combo id, then detail id, then dish id, which is not the column order of
     * the CREATE statement.
     */
    public long insertComboDetails(String co_id, String cd_id, String dish_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CO_ID, co_id);
        initialValues.put(KEY_CD_ID, cd_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        return mDb.insert(COMBO_DETAILS_TABLE, null, initialValues);
    }

    /**
     * Package-private. It leaves or_status and order_upload_flag unwritten, so the defaults '1'
     * and '0' apply. It returns the generated or_id, or -1 on failure.
     */
    long insertOrderMaster(String tableId, String or_served_at, String or_total_price, String or_instruction, String or_mob_no, String or_name, String or_add, String or_land, String or_code, String or_server_or_code, String or_date, String or_created_by, String or_created, String or_p_id, String or_b_id, String or_closed_by, String or_closed_time, String or_pay_mode, String or_pay_rec, String or_last_edit, String menu_id, String or_pax) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_SERVED_AT, or_served_at);
        initialValues.put(KEY_BR_TABLE_ID, tableId);
        initialValues.put(KEY_OR_TOTAL_PRICE, or_total_price);
        initialValues.put(KEY_OR_INSTRUCTION, or_instruction);
        initialValues.put(KEY_OR_MOB_NO, or_mob_no);
        initialValues.put(KEY_OR_NAME, or_name);
        initialValues.put(KEY_OR_ADD, or_add);
        initialValues.put(KEY_OR_LAND, or_land);
        initialValues.put(KEY_OR_CODE, or_code);
        initialValues.put(KEY_OR_SERVER_ORDER_CODE, or_server_or_code);
        initialValues.put(KEY_OR_DATE, or_date);
        initialValues.put(KEY_OR_CREATED_BY, or_created_by);
        initialValues.put(KEY_OR_CREATED, or_created);
        initialValues.put(KEY_OR_P_ID, or_p_id);
        initialValues.put(KEY_OR_B_ID, or_b_id);
        initialValues.put(KEY_OR_CLOSED_BY, or_closed_by);
        initialValues.put(KEY_OR_CLOSED_TIME, or_closed_time);
        initialValues.put(KEY_OR_PAY_MODE, or_pay_mode);
        initialValues.put(KEY_OR_PAY_REC, or_pay_rec);
        initialValues.put(KEY_OR_LAST_EDIT, or_last_edit);
        initialValues.put(KEY_MENU_ID, menu_id);
        initialValues.put(KEY_OR_PAX, or_pax);
        return mDb.insert(ORDER_MASTER_TABLE, null, initialValues);
    }

    /**
     * Takes the status and upload flag from the caller instead of relying on the defaults. It does
     * not write menu_id or or_pax, which therefore take the NF default.
     */
    public long insertOrderMasterOnline(String or_status, String tableId, String or_served_at, String or_total_price, String or_instruction, String or_mob_no, String or_name, String or_add, String or_land, String or_code, String or_server_or_code, String or_date, String or_created_by, String or_created, String or_p_id, String or_b_id, String or_closed_by, String or_closed_time, String or_pay_mode, String or_pay_rec, String or_last_edit, String flag) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_STATUS, or_status);
        initialValues.put(KEY_OR_SERVED_AT, or_served_at);
        initialValues.put(KEY_BR_TABLE_ID, tableId);
        initialValues.put(KEY_OR_TOTAL_PRICE, or_total_price);
        initialValues.put(KEY_OR_INSTRUCTION, or_instruction);
        initialValues.put(KEY_OR_MOB_NO, or_mob_no);
        initialValues.put(KEY_OR_NAME, or_name);
        initialValues.put(KEY_OR_ADD, or_add);
        initialValues.put(KEY_OR_LAND, or_land);
        initialValues.put(KEY_OR_CODE, or_code);
        initialValues.put(KEY_OR_SERVER_ORDER_CODE, or_server_or_code);
        initialValues.put(KEY_OR_DATE, or_date);
        initialValues.put(KEY_OR_CREATED_BY, or_created_by);
        initialValues.put(KEY_OR_CREATED, or_created);
        initialValues.put(KEY_OR_P_ID, or_p_id);
        initialValues.put(KEY_OR_B_ID, or_b_id);
        initialValues.put(KEY_OR_CLOSED_BY, or_closed_by);
        initialValues.put(KEY_OR_CLOSED_TIME, or_closed_time);
        initialValues.put(KEY_OR_PAY_MODE, or_pay_mode);
        initialValues.put(KEY_OR_PAY_REC, or_pay_rec);
        initialValues.put(KEY_OR_LAST_EDIT, or_last_edit);
        initialValues.put(KEY_UPLOAD_FLAG, flag);
        return mDb.insert(ORDER_MASTER_TABLE, null, initialValues);
    }

    /**
     * Adds one order line. od_status is not written, so it starts at '1'. The returned od_id is
     * the value the sub-dish, parent and child insert methods take as their od_id argument.
     */
    public long insertOrderDetails(String or_id, String dish_id, String od_quan, String dish_price, String timestamp, String od_by) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_OD_QUAN, od_quan);
        initialValues.put(KEY_DISH_PRICE, dish_price);
        initialValues.put(KEY_OD_TIMESTAMP, timestamp);
        initialValues.put(KEY_OD_BY, od_by);
        return mDb.insert(ORDER_DETAILS_TABLE, null, initialValues);
    }

    /**
     * Records a sub-dish and ingredient choice for the order line named by od_id.
     * fetchOrderDetailsSubDishByOdId reads these back per line.
     */
    public long insertOrderDetailsSubDish(String or_id, String dish_id, String od_sub_dish_id, String od_sd_in_id, String od_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_OD_SD_SUB_ID, od_sub_dish_id);
        initialValues.put(KEY_OD_SD_IN_ID, od_sd_in_id);
        initialValues.put(KEY_OD_ID, od_id);
        return mDb.insert(ORDER_DETAILS_SUB_DISH_TABLE, null, initialValues);
    }

    /**
     * Records a parent-group choice for an order line. fetchOrderDetailsParentByOdId reads it back
     * by od_id.
     */
    public long insertOrderDetailsParent(String or_id, String dish_id, String parent_id, String parent_d_id, String od_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_PARENT_ID, parent_id);
        initialValues.put(KEY_PARENT_D_ID, parent_d_id);
        initialValues.put(KEY_OD_ID, od_id);
        return mDb.insert(ORDER_DETAILS_PARENT_TABLE, null, initialValues);
    }

    /**
     * Records a child-group choice for an order line. fetchOrderDetailsChildByOdId reads it back
     * by od_id.
     */
    public long insertOrderDetailsChild(String or_id, String dish_id, String child_id, String child_d_id, String od_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_DISH_ID, dish_id);
        initialValues.put(KEY_CHILD_ID, child_id);
        initialValues.put(KEY_CHILD_D_ID, child_d_id);
        initialValues.put(KEY_OD_ID, od_id);
        return mDb.insert(ORDER_DETAILS_CHILD_TABLE, null, initialValues);
    }

	public long insertOrderComboDetails(String or_id, String co_id, String oc_quan, String oc_price) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_CO_ID, co_id);
        initialValues.put(KEY_OC_QUAN, oc_quan);
        initialValues.put(KEY_OC_PRICE, oc_price);
        return mDb.insert(ORDER_COMBO_DETAILS_TABLE, null, initialValues);
    }

	/**
	 * Logs a dish quantity moved between seating tables. It keeps the order line's timestamp and
	 * author so fetchDetailsTableMoveGCM can match the line later.
	 */
	long insertTableMove(String dishId, String dishQuan, String fromTableId, String toTableId, String time, String byId, String or_id, String or_server_or_code, String od_timestamp, String od_by) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_T_M_DISH_ID, dishId);
        initialValues.put(KEY_T_M_DISH_QUAN, dishQuan);
        initialValues.put(KEY_T_M_FROM_TABLE_ID, fromTableId);
        initialValues.put(KEY_T_M_TO_TABLE_ID, toTableId);
        initialValues.put(KEY_T_M_TIME, time);
        initialValues.put(KEY_T_M_BY, byId);
        initialValues.put(KEY_OR_ID, or_id);
        initialValues.put(KEY_OR_SERVER_ORDER_CODE, or_server_or_code);
        initialValues.put(KEY_OD_TIMESTAMP, od_timestamp);
        initialValues.put(KEY_OD_BY, od_by);
        return mDb.insert(TABLE_MOVE_TABLE, null, initialValues);
    }

    /**
     * Clears order_combo_details for every order. Neither dayCloserTruncate nor truncateAll
     * touches this table.
     */
    void truncateOrderComboDetails() {
        mDb.execSQL("DELETE FROM order_combo_details");
    }

	public long insertBrTables(String tb_id, String tb_name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_BR_TABLE_ID, tb_id);
        initialValues.put(KEY_BR_TABLE_NAME, tb_name);
        return mDb.insert(BR_TABLES_TABLE, null, initialValues);
    }

    /**
     * The parameter order (id, p_vat_no, p_cst_no, p_ser_no, p_cin_no, name, address, phone)
     * differs from the CREATE statement's column order, so callers must follow the parameters.
     */
    public long insertProjects(String p_id, String p_vat_no, String p_cst_no, String p_ser_no, String p_cin_no, String p_name, String p_add, String p_phone_number) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_P_ID, p_id);
        initialValues.put(KEY_P_NAME, p_name);
        initialValues.put(KEY_P_ADD, p_add);
        initialValues.put(KEY_P_PHONE_NUMBER, p_phone_number);
        initialValues.put(KEY_P_VAT_NO, p_vat_no);
        initialValues.put(KEY_P_CST_NO, p_cst_no);
        initialValues.put(KEY_P_SER_NO, p_ser_no);
        initialValues.put(KEY_P_CIN_NO, p_cin_no);
        return mDb.insert(PROJECTS_TABLE, null, initialValues);
    }

    public long insertTaxes(String t_id, String t_name, String t_percent) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_T_ID, t_id);
        initialValues.put(KEY_T_NAME, t_name);
        initialValues.put(KEY_T_PERCENT, t_percent);
        return mDb.insert(TAXES_TABLE, null, initialValues);
    }

    /**
     * The minimum amount goes into the dis_min_am column, next to the discount percentage.
     */
    public long insertDiscount(String dis_id, String dis_name, String dis_percent, String dis_min) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DIS_ID, dis_id);
        initialValues.put(KEY_DIS_NAME, dis_name);
        initialValues.put(KEY_DIS_PER, dis_percent);
        initialValues.put(KEY_DIS_MIN, dis_min);
        return mDb.insert(DISCOUNTS_TABLE, null, initialValues);
    }

    /**
     * inv_id is generated by the table. The ingredient id passed here is what updateInv and the
     * other inventory updates match on.
     */
    public long insertInv(String ing_id, String ing_name, String ing_unit, String inv_cur, String inv_out, String inv_in, String inv_min, String inv_in_total) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INV_ING_ID, ing_id);
        initialValues.put(KEY_INV_ING_NAME, ing_name);
        initialValues.put(KEY_INV_ING_UNIT, ing_unit);
        initialValues.put(KEY_INV_CUR, inv_cur);
        initialValues.put(KEY_INV_OUT, inv_out);
        initialValues.put(KEY_INV_IN, inv_in);
        initialValues.put(KEY_INV_MIN, inv_min);
        initialValues.put(KEY_INV_IN_TOTAL, inv_in_total);
        return mDb.insert(INVENTORY_TABLE, null, initialValues);
    }

    /**
     * count(*) yields exactly one row even for an empty table, so moveToFirst succeeds and an
     * empty dish table gives 0.
     */
    public Integer getLengthDish() {
        String countQuery = "select count(*) from "  + DISH_TABLE;

        Cursor countCursor= mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count= countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Counts combos under one menu. The menu id is spliced into the SQL as a quoted string.
     */
    public Integer getLengthCombo(String m_id) {
        String countQuery = "select count(*) from "  + COMBO_MASTER_TABLE + " WHERE " + KEY_MENU_ID + " = '" + m_id + "'";

        Cursor countCursor= mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count= countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Counts the combo_details rows for a combo. The finally block closes the cursor even when
     * reading it throws after rawQuery has succeeded.
     */
    public Integer getComboCount(String co_id) {
        String countQuery = "select count(*) from "  + COMBO_DETAILS_TABLE + " WHERE " + KEY_CO_ID + "='" + co_id + "'";

        Cursor countCursor = null;
        try {
            countCursor = mDb.rawQuery(countQuery, null);
            countCursor.moveToFirst();
            int count = countCursor.getInt(0);
            countCursor.close();
            return count;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }

    }

    public Integer getInventoryCount() {
        String countQuery = "select count(*) from " + INVENTORY_TABLE;

        Cursor countCursor= mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count= countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    public Integer getLengthTableMove() {
        String countQuery = "select count(*) from " + TABLE_MOVE_TABLE;

        Cursor countCursor= mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count= countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Returns zero or one row, because dish_id is the primary key. Callers must check moveToFirst
     * before reading the price.
     */
    Cursor fetchDishPrice(String dish_id) {
        return mDb.query(DISH_TABLE, new String[]{KEY_DISH_PRICE}, KEY_DISH_ID + " = '" + dish_id + "'", null, null, null, null);
    }

    /**
     * Selects the order columns without the server code itself, so callers get or_id and the rest
     * for an order known only by its server code.
     */
    public Cursor fetchOrderMasterByServerOrCode(String server_or_code) {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID, KEY_OR_STATUS, KEY_BR_TABLE_ID, KEY_OR_SERVED_AT, KEY_OR_TOTAL_PRICE,
                KEY_OR_INSTRUCTION, KEY_OR_MOB_NO, KEY_OR_NAME, KEY_OR_ADD, KEY_OR_LAND,
                KEY_OR_CODE, KEY_OR_DATE, KEY_OR_CREATED_BY, KEY_OR_CREATED,
                KEY_OR_P_ID, KEY_OR_B_ID, KEY_OR_CLOSED_BY, KEY_OR_CLOSED_TIME,
                KEY_OR_PAY_MODE, KEY_OR_PAY_REC, KEY_OR_LAST_EDIT, KEY_OR_PAX}, KEY_OR_SERVER_ORDER_CODE + " ='" + server_or_code + "'", null,
                null, null, null);
    }

    Cursor fetchOrCodeByOrID(String or_id) {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_CODE}, KEY_OR_ID + " = '" + or_id + "'", null, null, null, null);
    }

    public Cursor fetchAllServerOrCode() {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_SERVER_ORDER_CODE}, null, null, null, null, null);
    }

    /**
     * Grouping by cat_id yields each category in menu_details once, taken across all menus.
     */
    public Cursor fetchAllCatIDMenuDetails() {
        return mDb.query(MENU_DETAILS_TABLE, new String[]{KEY_CAT_ID}, null, null, KEY_CAT_ID, null, null);
    }

    /**
     * Dishes of one category, ordered by dish_id. dish_id is text, so the order is textual: '10'
     * sorts before '9'.
     */
    public Cursor fetchCatDetails(String cat_id) {
        return mDb.query(CATEGORY_DETAILS_TABLE, new String[]{KEY_DISH_ID}, KEY_CAT_ID + " = '" + cat_id + "'", null, null, null, KEY_DISH_ID);
    }

    Cursor fetchDishMIYW(String dish_id) {
        return mDb.query(DISH_TABLE, new String[]{KEY_DISH_MIYW}, KEY_DISH_ID + " = '" + dish_id + "'", null, null, null, null);
    }

    /**
     * Grouping by sub_dish_id folds duplicate sub_dish rows for the dish into one row per
     * sub-dish.
     */
    Cursor fetchSubDishByDishId(String dish_id) {
        return mDb.query(SUB_DISH_TABLE, new String[]{KEY_SUB_DISH_ID, KEY_DISH_ID, KEY_SUB_DISH_NAME, KEY_SUB_MAX_QUANTITY}, KEY_DISH_ID + " = '" + dish_id + "'", null, KEY_SUB_DISH_ID, null, null);
    }

    public Cursor fetchSubDishBySubDishId(String sub_dish_id) {
        return mDb.query(SUB_DISH_TABLE, new String[]{KEY_SUB_DISH_ID, KEY_DISH_ID, KEY_SUB_DISH_NAME, KEY_SUB_MAX_QUANTITY}, KEY_SUB_DISH_ID + " = '" + sub_dish_id + "'", null, KEY_SUB_DISH_ID, null, null);
    }

    public Cursor fetchOrderDetailsSubDishByOdId(String od_id) {
        return mDb.query(ORDER_DETAILS_SUB_DISH_TABLE, new String[]{KEY_OD_SD_ID, KEY_DISH_ID, KEY_OD_SD_SUB_ID, KEY_OD_SD_IN_ID, KEY_OD_ID}, KEY_OD_ID + " = '" + od_id + "'", null, null, null, null);
    }

    public Cursor fetchOrderDetailsParentByOdId(String od_id) {
        return mDb.query(ORDER_DETAILS_PARENT_TABLE, new String[]{KEY_ODP_ID, KEY_OR_ID, KEY_DISH_ID, KEY_PARENT_ID, KEY_PARENT_D_ID, KEY_OD_ID}, KEY_OD_ID + " = '" + od_id + "'", null, null, null, null);
    }

    public Cursor fetchOrderDetailsChildByOdId(String od_id) {
        return mDb.query(ORDER_DETAILS_CHILD_TABLE, new String[]{KEY_ODC_ID, KEY_OR_ID, KEY_DISH_ID, KEY_CHILD_ID, KEY_CHILD_D_ID, KEY_OD_ID}, KEY_OD_ID + " = '" + od_id + "'", null, null, null, null);
    }

    Cursor fetchParentByDishId(String dish_id) {
        return mDb.query(PARENT_MASTER_TABLE, new String[]{KEY_PARENT_ID, KEY_PARENT_NAME}, KEY_DISH_ID + " = '" + dish_id + "'", null, null, null, null);
    }

    public Cursor fetchParentByParentId(String parent_id) {
        return mDb.query(PARENT_MASTER_TABLE, new String[]{KEY_PARENT_ID, KEY_PARENT_NAME}, KEY_PARENT_ID + " = '" + parent_id + "'", null, null, null, null);
    }

    Cursor fetchParentDetailsByParentId(String parent_id) {
        return mDb.query(PARENT_DETAILS_TABLE, new String[]{KEY_PARENT_D_ID, KEY_PARENT_D_NAME, KEY_PARENT_D_PRICE}, KEY_PARENT_ID + " = '" + parent_id + "'", null, null, null, null);
    }

    public Cursor fetchParentDetailsByParentDId(String parent_d_id) {
        return mDb.query(PARENT_DETAILS_TABLE, new String[]{KEY_PARENT_D_ID, KEY_PARENT_D_NAME, KEY_PARENT_D_PRICE}, KEY_PARENT_D_ID + " = '" + parent_d_id + "'", null, null, null, null);
    }

    Cursor fetchChildByParentId(String parent_id) {
        return mDb.query(CHILD_MASTER_TABLE, new String[]{KEY_CHILD_ID, KEY_CHILD_NAME, KEY_CHILD_MAX}, KEY_PARENT_ID + " = '" + parent_id + "'", null, null, null, null);
    }

    public Cursor fetchChildByChildId(String child_id) {
        return mDb.query(CHILD_MASTER_TABLE, new String[]{KEY_CHILD_ID, KEY_CHILD_NAME, KEY_CHILD_MAX}, KEY_CHILD_ID + " = '" + child_id + "'", null, null, null, null);
    }

    Cursor fetchChildPriceByChildDId(String child_d_id) {
        return mDb.query(CHILD_DETAILS_TABLE, new String[]{KEY_CHILD_D_ID, KEY_CHILD_D_NAME, KEY_CHILD_D_PRICE}, KEY_CHILD_D_ID + " = '" + child_d_id + "'", null, null, null, null);
    }

    Cursor fetchChildDetailsByChildId(String child_id) {
        return mDb.query(CHILD_DETAILS_TABLE, new String[]{KEY_CHILD_D_ID, KEY_CHILD_D_NAME, KEY_CHILD_D_PRICE}, KEY_CHILD_ID + " = '" + child_id + "'", null, null, null, null);
    }

    public Cursor fetchChildDetailsByChildDId(String child_d_id) {
        return mDb.query(CHILD_DETAILS_TABLE, new String[]{KEY_CHILD_D_ID, KEY_CHILD_D_NAME, KEY_CHILD_D_PRICE}, KEY_CHILD_D_ID + " = '" + child_d_id + "'", null, null, null, null);
    }

    /**
     * Grouping by name leaves one row per distinct name for the ingredient id.
     */
    public Cursor fetchIngNameByInId (String in_id) {
        return mDb.query(ING_TABLE, new String[]{KEY_ING_NAME}, KEY_ING_ID + " = '" + in_id + "'", null, KEY_ING_NAME, null, null);
    }

    /**
     * Grouping by ing_id keeps one row per ingredient under the sub-dish, including its in_price.
     */
    Cursor fetchIngredientsBySubDishId(String sub_dish_id) {
        return mDb.query(ING_TABLE, new String[]{KEY_SUB_DISH_ID, KEY_ING_ID, KEY_ING_NAME, KEY_DISH_ID, KEY_ING_PRICE}, KEY_SUB_DISH_ID + " = '" + sub_dish_id + "'", null, KEY_ING_ID, null, null);
    }

    Cursor fetchMaxQuantitySubDishId(String subDishId) {
        return mDb.query(SUB_DISH_TABLE, new String[]{KEY_SUB_MAX_QUANTITY}, KEY_SUB_DISH_ID + " = '" + subDishId + "'", null, null, null, null);
    }

    /**
     * Picks menus whose window contains the given time by text comparison, so every time must
     * share one zero-padded format. '13:30' lies BETWEEN '12:00' AND '16:00', but '9:00' sorts
     * after '12:00'. A window whose start is later than its end, such as '22:00' to '02:00',
     * matches nothing, because BETWEEN needs start <= value <= end.
     */
    public Cursor fetchCurrentApplicableMenuId(String current_time) {
        return mDb.query(MENU_TABLE, new String[]{KEY_MENU_ID}, "'" + current_time + "' BETWEEN " + KEY_START_TIME + " AND " + KEY_END_TIME, null, null, null, null);
    }

    /**
     * Dishes on a menu, one row per dish_id in textual order. When a dish sits in several
     * categories, the cat_id returned comes from one of its rows.
     */
    public Cursor fetchDishIDMenuDetails(String m_id) {
        return mDb.query(MENU_DETAILS_TABLE, new String[]{KEY_DISH_ID, KEY_CAT_ID}, KEY_MENU_ID + " = '" + m_id + "'", null, KEY_DISH_ID, null, KEY_DISH_ID);
    }

    /**
     * One row per category on the menu. The dish_id column holds a dish from one of that
     * category's rows.
     */
    public Cursor fetchCatIDMenuDetails(String m_id) {
        return mDb.query(MENU_DETAILS_TABLE, new String[]{KEY_DISH_ID, KEY_CAT_ID}, KEY_MENU_ID + " = '" + m_id + "'", null, KEY_CAT_ID, null, null);
    }

    /**
     * Binds both ids as arguments instead of splicing them into the SQL. It returns one row per
     * dish, in dish_id text order.
     */
    public Cursor fetchDishIDMenuDetailsByCatId(String m_id, String cat_id) {
        return mDb.query(MENU_DETAILS_TABLE, new String[]{KEY_DISH_ID, KEY_CAT_ID}, KEY_MENU_ID + " = ? AND " + KEY_CAT_ID + " = ?", new String[]{m_id, cat_id}, KEY_DISH_ID, null, KEY_DISH_ID);
    }

	/**
	 * Returns the dish's display columns, without dish_mrp. There is at most one row, since
	 * dish_id is the key.
	 */
	public Cursor fetchDish(String dish_id){
        return mDb.query(DISH_TABLE, new String[]{KEY_DISH_ID, KEY_DISH_NAME, KEY_DISH_PRICE, KEY_DISH_QUAN, KEY_DISH_SERVES, KEY_DISH_IMAGE_NAME, KEY_DISH_GROUP, KEY_DISH_CODE, KEY_DISH_TYPE, KEY_DISH_MIYW}, KEY_DISH_ID + " = '" + dish_id + "'", null, null, null, KEY_DISH_CODE);
    }

    /**
     * Every logged move, unfiltered and unordered. getLengthTableMove gives the same row count.
     */
    public Cursor fetchTableMove() {
        return mDb.query(TABLE_MOVE_TABLE, new String[]{KEY_T_M_DISH_ID, KEY_T_M_DISH_QUAN, KEY_T_M_FROM_TABLE_ID, KEY_T_M_TO_TABLE_ID, KEY_T_M_TIME, KEY_T_M_BY, KEY_OR_ID, KEY_OR_SERVER_ORDER_CODE, KEY_OD_TIMESTAMP, KEY_OD_BY}, null, null, null, null, null);
    }

    public Cursor fetchTableMoveByOrId(String orID) {
        return mDb.query(TABLE_MOVE_TABLE, new String[]{KEY_T_M_DISH_ID, KEY_T_M_DISH_QUAN, KEY_T_M_FROM_TABLE_ID, KEY_T_M_TO_TABLE_ID, KEY_T_M_TIME, KEY_T_M_BY, KEY_OR_ID, KEY_OR_SERVER_ORDER_CODE, KEY_OD_TIMESTAMP, KEY_OD_BY}, KEY_OR_ID + " = '" + orID + "'", null, null, null, null);
    }

    /**
     * Stamps the server order code onto every move logged for the order. Returns false when the
     * order has no moves.
     */
    public boolean updateTableMoveServerOrCode(String orId, String serverOrCode) {
        ContentValues args = new ContentValues();
        args.put(KEY_OR_SERVER_ORDER_CODE, serverOrCode);
        return mDb.update(TABLE_MOVE_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

	/**
	 * Runs the same query as fetchDish, filtering on dish_id rather than dish_group.
	 */
	public Cursor fetchDishByGroupName(String dish_id){
        return mDb.query(DISH_TABLE, new String[]{KEY_DISH_ID, KEY_DISH_NAME, KEY_DISH_PRICE, KEY_DISH_QUAN, KEY_DISH_SERVES, KEY_DISH_IMAGE_NAME, KEY_DISH_GROUP, KEY_DISH_CODE, KEY_DISH_TYPE, KEY_DISH_MIYW}, KEY_DISH_ID + " = '" + dish_id + "'", null, null, null, KEY_DISH_CODE);
    }

    public Cursor fetchDishName(String dishId){
        return mDb.query(DISH_TABLE, new String[]{KEY_DISH_ID, KEY_DISH_NAME}, KEY_DISH_ID + "='" + dishId + "'", null, null, null, null);
    }

	//---retrieves the open orders of a table---
    public Cursor fetchOrderMasterByTableId(String tbId) {
        // Excludes statuses 3, 4 and 5; 3 is the value cancelOrder writes. Returns the table's
        // remaining orders with or_pax included.
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID, KEY_OR_STATUS, KEY_BR_TABLE_ID, KEY_OR_SERVED_AT, KEY_OR_TOTAL_PRICE,
                KEY_OR_INSTRUCTION, KEY_OR_MOB_NO, KEY_OR_NAME, KEY_OR_ADD,
                KEY_OR_LAND, KEY_OR_CODE, KEY_OR_DATE, KEY_OR_CREATED_BY, KEY_OR_CREATED,
                KEY_OR_P_ID, KEY_OR_B_ID, KEY_OR_CLOSED_BY, KEY_OR_CLOSED_TIME, KEY_OR_PAY_MODE,
                KEY_OR_PAY_REC, KEY_OR_LAST_EDIT, KEY_OR_PAX},
                KEY_BR_TABLE_ID + " ='" + tbId + "' AND " + KEY_OR_STATUS + " NOT IN ('3','4','5')", null, null, null, null);
    }

    /**
     * Excludes only statuses 3 and 4, so unlike fetchOrderMasterByTableId it also returns status-5
     * orders. or_pax is not selected.
     */
    Cursor fetchOrderMasterOrIDByTableIdNotPaidAndCancelled(String tbId) {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID, KEY_OR_STATUS, KEY_BR_TABLE_ID, KEY_OR_SERVED_AT, KEY_OR_TOTAL_PRICE,
                        KEY_OR_INSTRUCTION, KEY_OR_MOB_NO, KEY_OR_NAME, KEY_OR_ADD,
                        KEY_OR_LAND, KEY_OR_CODE, KEY_OR_DATE, KEY_OR_CREATED_BY, KEY_OR_CREATED,
                        KEY_OR_P_ID, KEY_OR_B_ID, KEY_OR_CLOSED_BY, KEY_OR_CLOSED_TIME, KEY_OR_PAY_MODE,
                        KEY_OR_PAY_REC, KEY_OR_LAST_EDIT},
                KEY_BR_TABLE_ID + " ='" + tbId + "' AND " + KEY_OR_STATUS + " NOT IN ('3','4')", null, null, null, null);
    }

    public Cursor fetchComboDetails(String co_id) {
        return mDb.query(COMBO_DETAILS_TABLE, new String[]{KEY_CD_ID, KEY_CO_ID, KEY_DISH_ID}, KEY_CO_ID + "='" + co_id + "'", null, null, null, null);
    }

    public Cursor fetchCombo(String m_id) {
        return mDb.query(COMBO_MASTER_TABLE, new String[]{KEY_CO_ID, KEY_CO_PRICE}, KEY_MENU_ID + " = '" + m_id + "'", null, null, null, null);
    }

    public Cursor fetchComboPriceByCoId(String coId) {
        return mDb.query(COMBO_MASTER_TABLE, new String[]{KEY_CO_PRICE}, KEY_CO_ID + " = '" + coId + "'", null, null, null, null);
    }

    public Cursor fetchComboName(String menu_id) {
        return mDb.query(COMBO_MASTER_TABLE, new String[]{KEY_CO_ID, KEY_CO_NAME, KEY_CO_PRICE}, KEY_MENU_ID + " = '" + menu_id + "'", null, null, null, null);
    }

    public Cursor fetchComboNameByCoID(String coID) {
        return mDb.query(COMBO_MASTER_TABLE, new String[]{KEY_CO_ID, KEY_CO_NAME, KEY_CO_PRICE}, KEY_CO_ID + " = '" + coID + "'", null, null, null, null);
    }

	/**
	 * Sorts by name length first, then by name. T1, T10 and T2 therefore come out as T1, T2, T10
	 * instead of in plain text order.
	 */
	public Cursor fetchBrTables() {
        return mDb.query(BR_TABLES_TABLE, new String[]{KEY_BR_TABLE_ID, KEY_BR_TABLE_NAME}, null, null, null, null, "length(" + KEY_BR_TABLE_NAME + ")," + KEY_BR_TABLE_NAME + " ASC");
    }

    /**
     * Returns up to 40 tables whose tb_id sorts after last_id, in tb_id order. Passing the last id
     * of one page fetches the next. last_id is placed in the SQL without quotes.
     */
    public Cursor fetchBrTablesNext40(String last_id) {
        return mDb.rawQuery("SELECT *  FROM " + BR_TABLES_TABLE + "  WHERE " + KEY_BR_TABLE_ID + " > " + last_id + " ORDER BY " + KEY_BR_TABLE_ID + " ASC LIMIT 40;", null);
    }

    /**
     * Prefix search: 'T1' becomes the bound pattern 'T1%', matching T1, T10 and T1A. SQLite's LIKE
     * ignores ASCII case by default.
     */
    public Cursor searchTables(String search) {
        return mDb.rawQuery("SELECT * FROM " + BR_TABLES_TABLE + " WHERE " + KEY_BR_TABLE_NAME + " LIKE  ?", new String[]{search + "%"});
    }

    /**
     * Seating-table ids that have an order outside statuses 3, 4 and 5. A table with two such
     * orders appears twice.
     */
    public Cursor fetchOrderedTableId() {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_BR_TABLE_ID}, KEY_OR_STATUS + " NOT IN ('3','4','5')", null, null, null, null);
    }

    public Cursor fetchProjectDetails() {
        return mDb.query(
                PROJECTS_TABLE,
                new String[]{
                        KEY_P_ID, KEY_P_NAME, KEY_P_ADD, KEY_P_PHONE_NUMBER, KEY_P_SER_NO, KEY_P_VAT_NO, KEY_P_CST_NO, KEY_P_CIN_NO},
                null, null, null, null, null);
    }

    public Cursor fetchTaxes() {
        return mDb.query(
                TAXES_TABLE,
                new String[]{
                        KEY_T_ID, KEY_T_NAME, KEY_T_PERCENT},
                null, null, null, null, null);
    }

    public Cursor fetchDiscounts() {
        return mDb.query(
                DISCOUNTS_TABLE,
                new String[]{
                        KEY_DIS_ID, KEY_DIS_NAME, KEY_DIS_PER, KEY_DIS_MIN},
                null, null, null, null, null);
    }

    public Cursor fetchDiscName(String discId) {
        return mDb.query(DISCOUNTS_TABLE, new String[]{KEY_DIS_NAME}, KEY_DIS_ID + " = '" + discId + "'", null, null, null, null);
    }

    public Cursor fetchInvOut(String invName) {
        return mDb.query(INVENTORY_TABLE, new String[]{KEY_INV_ING_ID, KEY_INV_OUT, KEY_INV_CUR}, KEY_INV_ING_NAME + "='" + invName + "'", null, null, null, null);
    }

    /**
     * Joins orders with their payment rows still at upload_flag '0' and returns at most three.
     * SELECT * yields both tables' columns, so or_id appears twice. The integer or_id in
     * order_master is compared with the text or_id in paid_orders under SQLite's affinity rules,
     * so '12' matches 12.
     */
    public Cursor fetchAllPendingOrders() {
        return mDb.rawQuery("SELECT * FROM " + ORDER_MASTER_TABLE + " om, " + PAID_ORDERS_TABLE + " po WHERE om." + KEY_OR_ID + " = po." + KEY_OR_ID + " AND po." + KEY_PO_UPLOAD_FLAG + "='0' LIMIT 3", null);
    }

    /**
     * Orders in status '3' or '1', with every column and no upload-flag filter.
     */
    public Cursor fetchAllCancelledAndPlacedOrders() {
        return mDb.rawQuery("SELECT * FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " IN ('3','1')", null);
    }

    public Cursor fetchAllCancelledOrders() {
        return mDb.rawQuery("SELECT * FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " = '3'", null);
    }

    /**
     * Orders in status '1', served at 'Serve Now' and still at upload flag '0'. The served-at text
     * must match exactly, including case.
     */
    public Cursor fetchAllPlacedOrdersServeNow() {
        return mDb.rawQuery("SELECT * FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " = '1' AND " + KEY_OR_SERVED_AT + " = 'Serve Now' AND " + KEY_UPLOAD_FLAG + " = '0'", null);
    }

    /**
     * Status '1' orders of the two listed served-at kinds. Unlike the Serve Now query, it applies
     * no upload-flag filter.
     */
    public Cursor fetchAllPlacedOrdersQuickAndTake() {
        return mDb.rawQuery("SELECT * FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " = '1' AND " + KEY_OR_SERVED_AT + " IN ('Quick Order','Take Away / Delivery')", null);
    }

    /**
     * Same join as fetchAllPendingOrders without the LIMIT, so it can exceed one fetch. With five
     * pending payments the count is 5 while fetchAllPendingOrders yields 3.
     */
    public Integer fetchAllCountPendingOrders() {
        String countQuery = "SELECT count(*) FROM " + ORDER_MASTER_TABLE + " om, " + PAID_ORDERS_TABLE + " po WHERE om." + KEY_OR_ID + " = po." + KEY_OR_ID + " AND po." + KEY_PO_UPLOAD_FLAG + "='0'";

        Cursor countCursor = mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Counts orders in status '3', matching the rows fetchAllCancelledOrders returns.
     */
    public Integer fetchAllCountCancelledOrders() {
        String countQuery = "SELECT count(*) FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " = '3'";

        Cursor countCursor = mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Counts the rows fetchAllPlacedOrdersServeNow would return, with the same three filters.
     */
    public Integer fetchAllCountPlacedOrderServeNow() {
        String countQuery = "SELECT count(*) FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + " = '1' AND " + KEY_OR_SERVED_AT + " = 'Serve Now' AND " + KEY_UPLOAD_FLAG + " = '0'";

        Cursor countCursor = mDb.rawQuery(countQuery, null);
        countCursor.moveToFirst();
        int count = countCursor.getInt(0);
        countCursor.close();

        return count;

    }

    /**
     * Finds the od_id of an existing line by matching every stored field exactly as text. Any
     * field that differs, even '2' against '2.0', yields no row, while two identical lines yield
     * two.
     */
    public Cursor fetchOrderDetailsGCM(String or_id, String dishId, String odQuan, String odStatus, String dishPrice, String odTime, String odBy) {
        return mDb.query(ORDER_DETAILS_TABLE, new String[]{KEY_OD_ID}, KEY_OR_ID + " = '" + or_id + "' AND " + KEY_DISH_ID + " = '" + dishId + "' AND " + KEY_OD_QUAN + " = '" + odQuan + "' AND " + KEY_OD_STATUS + " = '" + odStatus + "' AND " + KEY_OD_TIMESTAMP + " = '" + odTime + "' AND " + KEY_DISH_PRICE + " = '" + dishPrice + "' AND " + KEY_OD_BY + " = '" + odBy + "'", null, null, null, null);
    }

    /**
     * Finds an order combo line by exact text match on order, combo, quantity and price.
     */
    public Cursor fetchOrderComboGCM(String or_id, String co_id, String oc_quan, String oc_price) {
        return mDb.query(ORDER_COMBO_DETAILS_TABLE, new String[]{KEY_OC_ID}, KEY_OR_ID + " = '" + or_id + "' AND " + KEY_CO_ID + " = '" + co_id + "' AND " + KEY_OC_QUAN + " = '" + oc_quan + "' AND " + KEY_OC_PRICE + " = '" + oc_price + "' ", null, null, null, null);
    }

	/**
	 * All lines of an order in any status. or_id is placed in the SQL unquoted, and SQLite
	 * compares it with the text column by affinity.
	 */
	public Cursor fetchOrderDetails(String or_id) {
        return mDb.query(ORDER_DETAILS_TABLE, new String[]{KEY_OD_ID, KEY_OR_ID, KEY_DISH_ID, KEY_OD_QUAN, KEY_OD_STATUS, KEY_DISH_PRICE, KEY_OD_TIMESTAMP, KEY_OD_BY}, KEY_OR_ID + "=" + or_id, null, null, null, null);
    }

    Cursor fetchOrderDetailsByOdId(String od_id) {
        return mDb.query(ORDER_DETAILS_TABLE, new String[]{KEY_OD_ID, KEY_OR_ID, KEY_DISH_ID, KEY_OD_QUAN, KEY_OD_STATUS, KEY_DISH_PRICE, KEY_OD_TIMESTAMP, KEY_OD_BY}, KEY_OD_ID + " = '" + od_id + "'", null, null, null, null);
    }

    /**
     * Same lookup as fetchOrderDetailsByOdId, without the dish_price column.
     */
    Cursor fetchOldOrderDetailsQuan(String od_id) {
        return mDb.query(ORDER_DETAILS_TABLE, new String[]{KEY_OD_ID, KEY_OR_ID, KEY_DISH_ID, KEY_OD_QUAN, KEY_OD_STATUS, KEY_OD_TIMESTAMP, KEY_OD_BY}, KEY_OD_ID + "=" + od_id, null, null, null, null);
    }

    public Cursor fetchOrderComboDetails(String or_id) {
        return mDb.query(ORDER_COMBO_DETAILS_TABLE, new String[]{
                KEY_OC_ID, KEY_OR_ID, KEY_CO_ID, KEY_OC_QUAN, KEY_OC_PRICE}, KEY_OR_ID + "=" + or_id, null, null, null, null);
    }

    /**
     * time is the seconds since or_created. julianday differences are in days, so an order created
     * 10 minutes earlier gives about 0.006944 × 86400 = 600. CURRENT_TIMESTAMP is UTC, so
     * or_created must be UTC too. A value julianday cannot parse, such as the NF default, gives
     * NULL.
     */
    public Cursor fetchAllOrdersMasterKDS() {
        return mDb.rawQuery("SELECT *, ((julianday(CURRENT_TIMESTAMP) - julianday(or_created)) * 86400.0) AS time FROM " + ORDER_MASTER_TABLE + " WHERE " + KEY_OR_STATUS + "<> 3 ORDER BY " + KEY_OR_ID + " DESC", null);
    }

    public Cursor fetchPaidOrdersOrId(String orderId) {
        return mDb.rawQuery("SELECT * FROM " + PAID_ORDERS_TABLE + " where " + KEY_OR_ID + " = '" + orderId + "'", null);
    }

    /**
     * Inner join with dish, so a line whose dish_id has no dish row is left out. Lines of every
     * status are included.
     */
    public Cursor fetchOrderDetailsKDS(String or_id) {
        return mDb.rawQuery("SELECT od." + KEY_DISH_ID + ", od." + KEY_OD_QUAN + ", me." + KEY_DISH_NAME + " FROM " + ORDER_DETAILS_TABLE + " od," + DISH_TABLE + " me WHERE od." + KEY_DISH_ID + "=me." + KEY_DISH_ID + " AND " + KEY_OR_ID + "='" + or_id + "'", null);
    }

    public Cursor fetchAllEmpDis() {
        return mDb.query(EMP_DISC_TABLE, new String[]{KEY_EMP_DIS_ID, KEY_EMP_ID, KEY_EMP_DIS_AMT, KEY_EMP_REM_AMT, KEY_EMP_DIS_VALID, KEY_EMP_ANDROID_EDIT}, null, null, null, null, null);
    }

    /**
     * Customers with u_update or u_new at '1'. The result drops after updateUserDetailsFlag resets
     * both markers.
     */
    public Cursor fetchAllUserDetailsNeedToUpload() {
        return mDb.query(USER_DETAILS_TABLE, new String[]{KEY_U_MOB_NO, KEY_U_NAME, KEY_U_ADD, KEY_U_LAND, KEY_U_UPDATE, KEY_U_NEW}, KEY_U_UPDATE + " = '1' OR " + KEY_U_NEW + " = '1'", null, null, null, null);
    }

    /**
     * The number is bound as an argument. Returns name, address and landline for each row stored
     * with that number.
     */
    public Cursor fetchUserDetailsByNumber(String number) {
        return mDb.query(USER_DETAILS_TABLE, new String[]{KEY_U_NAME, KEY_U_ADD, KEY_U_LAND}, KEY_U_MOB_NO + " = ?", new String[]{String.valueOf(number)}, null, null, null);
    }

    public Cursor fetchAllUserNumber() {
        return mDb.query(USER_DETAILS_TABLE, new String[]{KEY_U_MOB_NO}, null, null, null, null, null);
    }


    public Cursor fetchAllCancelledOrdersOrId() {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID}, KEY_OR_STATUS + " IN ('3')", null, null, null, null);
    }

    public Cursor fetchAllPlacedOrdersOrId() {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID}, KEY_OR_STATUS + " IN ('1')", null, null, null, null);
    }

    /**
     * Orders other than status 3, newest or_created first. or_created is text, so the order is
     * textual, and it is chronological only if every value uses one sortable format.
     */
    public Cursor fetchAllOrdersMaster() {
        // list orders with id and timestamp
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID, KEY_OR_CODE, KEY_OR_STATUS, KEY_OR_SERVED_AT, KEY_OR_TOTAL_PRICE,
                KEY_BR_TABLE_ID, KEY_OR_CREATED, KEY_OR_SERVER_ORDER_CODE},
                KEY_OR_STATUS + "<> 3", null, null, null,
                KEY_OR_CREATED + " DESC");
    }

    public Cursor fetchTableName(String tb_id) {
        return mDb.query(BR_TABLES_TABLE, new String[]{KEY_BR_TABLE_NAME}, KEY_BR_TABLE_ID + " = '" + tb_id + "'", null, null, null, null);
    }

    Cursor fetchTableId(String tbName) {
        return mDb.query(BR_TABLES_TABLE, new String[]{KEY_BR_TABLE_ID}, KEY_BR_TABLE_NAME + " = '" + tbName + "'", null, null, null, null);
    }

    public void deleteOrderDetail(String odId) {
        mDb.delete(ORDER_DETAILS_TABLE, KEY_OD_ID + " = '" + odId + "'", null);
    }

    void deleteOldOrderComboDetails(String orId) {
        mDb.delete(ORDER_COMBO_DETAILS_TABLE, KEY_OR_ID + " = '" + orId + "'", null);
    }

    public void deleteTableMove() {
        mDb.delete(TABLE_MOVE_TABLE, null, null);
    }

    public void deleteMenu() {
        mDb.delete(MENU_TABLE, null, null);
    }

    /**
     * Overwrites only the total. Unlike updateOrderMaster, it leaves the upload flag as it is.
     */
    boolean updateOrderMasterPrice(String orId, String orTotalPrice) {
        ContentValues args = new ContentValues();
        args.put(KEY_OR_TOTAL_PRICE, orTotalPrice);
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    /**
     * Writes the new details to every row with this mobile number, sets u_update '1' and clears
     * u_new. The row is then uploaded through the update marker. Returns false if the number is
     * not stored.
     */
    public boolean updateUserDetails(String number, String name, String add, String land) {
        ContentValues args = new ContentValues();
        args.put(KEY_U_NAME, name);
        args.put(KEY_U_ADD, add);
        args.put(KEY_U_LAND, land);
        args.put(KEY_U_UPDATE, "1");
        args.put(KEY_U_NEW, "0");
        return mDb.update(USER_DETAILS_TABLE, args, KEY_U_MOB_NO + "=?", new String[]{String.valueOf(number)}) > 0;
    }

    /**
     * Sets status '3', which the open-order, table and KDS queries filter out, and records who
     * cancelled, why and when. The upload flag is left unchanged.
     */
    public boolean cancelOrder(String orderId, String reason, String by, String time) {
        ContentValues args = new ContentValues();
        args.put(KEY_OR_CANCEL_REASON, reason);
        args.put(KEY_OR_CANCELLED_BY, by);
        args.put(KEY_OR_CANCEL_TIME, time);
        args.put(KEY_OR_STATUS, "3");
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orderId + "'", null) > 0;
    }

    //---delete order---
    public void deleteOrdersWithOrId(String or_id) {
        // Deletes the order's lines, master row, combo lines and sub-dish choices, all matched on
        // the or_id text. Payment rows stay; the day-closure variant also removes them.
        mDb.delete(ORDER_DETAILS_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_MASTER_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_COMBO_DETAILS_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_DETAILS_SUB_DISH_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
    }

    //---delete order---
    public void deleteOrdersWithOrIdDayClosure(String or_id) {
        mDb.delete(ORDER_DETAILS_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_MASTER_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(PAID_ORDERS_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_COMBO_DETAILS_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
        mDb.delete(ORDER_DETAILS_SUB_DISH_TABLE, KEY_OR_ID + " = '" + or_id + "'", null);
    }

    /**
     * The LIMIT is appended to the ORDER BY text, giving the highest or_id, or an empty cursor
     * when no order exists.
     */
    public Cursor fetchLastOrId() {
        return mDb.query(ORDER_MASTER_TABLE, new String[]{KEY_OR_ID}, null, null, null, null, KEY_OR_ID + " DESC LIMIT 1");
    }

    public Cursor fetchCategoryNames(String cat_id) {
        return mDb.query(CATEGORY_TABLE, new String[]{KEY_CAT_NAME, KEY_CAT_ID}, KEY_CAT_ID + " = '" + cat_id + "'", null, null, null, null);
    }

    public Cursor fetchIngredients() {
        return mDb.query(INVENTORY_TABLE, new String[]{KEY_INV_ID, KEY_INV_ING_ID, KEY_INV_ING_NAME, KEY_INV_ING_UNIT, KEY_INV_CUR, KEY_INV_OUT, KEY_INV_MIN, KEY_INV_IN, KEY_INV_IN_TOTAL}, null, null, null, null, null);
    }

    public Cursor fetchEmpDiscount(String empId) {
        return mDb.query(EMP_DISC_TABLE, new String[]{KEY_EMP_DIS_ID, KEY_EMP_ID, KEY_EMP_DIS_AMT, KEY_EMP_REM_AMT, KEY_EMP_DIS_VALID, KEY_EMP_ANDROID_EDIT}, KEY_EMP_ID + " = '" + empId + "'", null, null, null, null);
    }

    /**
     * Returns the cat_id of the first category row for the dish, or null when the dish has none.
     * The cursor is closed before returning.
     */
    public String getDishCategoryFromDishId(String dishId) {
        Cursor cursor = mDb.query(CATEGORY_DETAILS_TABLE, new String[]{KEY_CAT_ID}, KEY_DISH_ID + "=?", new String[]{String.valueOf(dishId)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        String id = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex(KEY_CAT_ID)) : null;
        cursor.close();
        return id;
    }

    /**
     * Sums cash for one biller on one day. DATE() yields YYYY-MM-DD, so date must use that form.
     * Payments of 100 and 50.5 give the string '150.5'.
     */
    public String getCashAmount(String user_id, String date) {
        Cursor cursor = mDb.rawQuery("SELECT SUM(" + KEY_PO_CASH_AMOUNT + ")  FROM " + PAID_ORDERS_TABLE + " WHERE " + KEY_PO_BILLER_ID + " = " + user_id + " AND  DATE(" + KEY_PO_PAID_AT + ") = '" + date + "'", null);
        if (cursor != null)
            cursor.moveToFirst();

        String amount = String.valueOf(cursor.getDouble(0));
        cursor.close();
        return amount;
    }

    /**
     * Same pattern as getCashAmount, summing rounded_amount instead.
     */
    public String getRoundedAmount(String user_id, String date) {
        Cursor cursor = mDb.rawQuery("SELECT SUM(" + KEY_PO_ROUNDED_AMOUNT + ")  FROM " + PAID_ORDERS_TABLE + " WHERE " + KEY_PO_BILLER_ID + " = " + user_id + " AND  DATE (" + KEY_PO_PAID_AT + ") = '" + date + "'", null);
        if (cursor != null)
            cursor.moveToFirst();

        String amount = String.valueOf(cursor.getDouble(0));
        cursor.close();
        return amount;
    }

    /**
     * Same pattern as getCashAmount, summing coupon_amount.
     */
    public String getCouponAmount(String user_id, String date) {
        Cursor cursor = mDb.rawQuery("SELECT SUM(" + KEY_PO_COUPON_AMOUNT + ")  FROM " + PAID_ORDERS_TABLE + " WHERE " + KEY_PO_BILLER_ID + " = " + user_id + " AND  DATE(" + KEY_PO_PAID_AT + ") = '" + date + "'", null);
        if (cursor != null)
            cursor.moveToFirst();

        String amount = String.valueOf(cursor.getDouble(0));
        cursor.close();
        return amount;
    }

    /**
     * Same pattern as getCashAmount, summing credit_card_amount.
     */
    public String getCreditCardAmount(String user_id, String date) {
        Cursor cursor = mDb.rawQuery("SELECT SUM(" + KEY_PO_CREDIT_CARD_AMOUNT + ")  FROM " + PAID_ORDERS_TABLE + " WHERE " + KEY_PO_BILLER_ID + " = " + user_id + " AND  DATE(" + KEY_PO_PAID_AT + ") = '" + date + "'", null);
        if (cursor != null)
            cursor.moveToFirst();

        String amount = String.valueOf(cursor.getDouble(0));
        cursor.close();
        return amount;
    }

    public boolean updateEmpDiscount(String empdisId, String amount) {
        ContentValues args = new ContentValues();
        args.put(KEY_EMP_DIS_AMT, amount);
        return mDb.update(EMP_DISC_TABLE, args, KEY_EMP_DIS_ID + " = '" + empdisId + "'", null) > 0;
    }

    /**
     * Updates every emp_discount row of the employee, not one discount id, and stamps the edit
     * time.
     */
    public boolean updateEmpDiscountPaid(String emp_id, String amount, String time) {
        ContentValues args = new ContentValues();
        args.put(KEY_EMP_REM_AMT, amount);
        args.put(KEY_EMP_ANDROID_EDIT, time);
        return mDb.update(EMP_DISC_TABLE, args, KEY_EMP_ID + " = '" + emp_id + "'", null) > 0;
    }

    /**
     * Marks all payment rows of the order as uploaded, which removes them from the pending join
     * and count.
     */
    public boolean updatePaidOrdersFlag(String or_id) {
        ContentValues args = new ContentValues();
        args.put(KEY_PO_UPLOAD_FLAG, "1");
        return mDb.update(PAID_ORDERS_TABLE, args, KEY_OR_ID + " = '" + or_id + "'", null) > 0;
    }

    /**
     * Sets order_upload_flag '1', so the Serve Now queries stop returning the order. The update's
     * row count is not reported.
     */
    public void updateOrderflag(String or_id) {
        ContentValues args = new ContentValues();
        args.put(KEY_UPLOAD_FLAG, "1");
        mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + " = '" + or_id + "'", null);
    }

    /**
     * Clears both upload markers on all user rows, since no WHERE clause is given.
     */
    public boolean updateUserDetailsFlag() {
        ContentValues args = new ContentValues();
        args.put(KEY_U_UPDATE, "0");
        args.put(KEY_U_NEW, "0");
        return mDb.update(USER_DETAILS_TABLE, args, null, null) > 0;
    }

    /**
     * Writes out, in and current together for all inventory rows of the ingredient. The new
     * current value comes in as an argument, not computed here.
     */
    public boolean updateInv(String ing_id, String ing_out, String inv_in, String inv_current) {
        ContentValues args = new ContentValues();
        args.put(KEY_INV_OUT, ing_out);
        args.put(KEY_INV_IN, inv_in);
        args.put(KEY_INV_CUR, inv_current);
        return mDb.update(INVENTORY_TABLE, args, KEY_INV_ING_ID + " = '" + ing_id + "'", null) > 0;
    }

    boolean updateIngredientIn(String ing_id, String in_amount) {
        ContentValues args = new ContentValues();
        args.put(KEY_INV_IN, in_amount);
        return mDb.update(INVENTORY_TABLE, args, KEY_INV_ING_ID + " = '" + ing_id + "'", null) > 0;
    }

    boolean updateIngredientInTotal(String ing_id, String in_amount) {
        ContentValues args = new ContentValues();
        args.put(KEY_INV_IN_TOTAL, in_amount);
        return mDb.update(INVENTORY_TABLE, args, KEY_INV_ING_ID + " = '" + ing_id + "'", null) > 0;
    }

    boolean updateIngredientMin(String ing_id, String min_amount) {
        ContentValues args = new ContentValues();
        args.put(KEY_INV_MIN, min_amount);
        return mDb.update(INVENTORY_TABLE, args, KEY_INV_ING_ID + " = '" + ing_id + "'", null) > 0;
    }

    //---update order master---
    boolean updateOrderMaster(String orId, String orStatus, String orTotalPrice, String orInstruction, String last_edit, String mobno, String name, String add, String land, String pax) {
        // Rewrites status, total, note, edit time, customer fields and pax. It also resets
        // order_upload_flag to '0' so the change is picked up again.
        ContentValues args = new ContentValues();
        args.put(KEY_OR_STATUS, orStatus);
        args.put(KEY_OR_TOTAL_PRICE, orTotalPrice);
        args.put(KEY_OR_INSTRUCTION, orInstruction);
        args.put(KEY_OR_LAST_EDIT, last_edit);
        args.put(KEY_UPLOAD_FLAG, "0");
        args.put(KEY_OR_MOB_NO, mobno);
        args.put(KEY_OR_NAME, name);
        args.put(KEY_OR_ADD, add);
        args.put(KEY_OR_LAND, land);
        args.put(KEY_OR_PAX, pax);
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    //---update order master---
    public boolean updateOrderMasterTakeAway(String orId, String orAdd, String orLand, String orMobile, String orName, String orTableId, String orServedAt) {
        // Switches an order's seating table, served-at kind and customer details, and resets the
        // upload flag to '0'.
        ContentValues args = new ContentValues();
        args.put(KEY_OR_ADD, orAdd);
        args.put(KEY_OR_LAND, orLand);
        args.put(KEY_OR_MOB_NO, orMobile);
        args.put(KEY_OR_NAME, orName);
        args.put(KEY_BR_TABLE_ID, orTableId);
        args.put(KEY_OR_SERVED_AT, orServedAt);
        args.put(KEY_UPLOAD_FLAG, "0");
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    //---update order master---
    public boolean updateOrderMasterGCM(String orId, String orStatus, String orTotalPrice, String orInstruction, String last_edit, String orCancelReason, String orCancelledBy, String orCancelTime) {
        // Like updateOrderMaster, but writes the cancellation fields instead of the customer ones.
        // It also resets the flag to '0'.
        ContentValues args = new ContentValues();
        args.put(KEY_OR_STATUS, orStatus);
        args.put(KEY_OR_TOTAL_PRICE, orTotalPrice);
        args.put(KEY_OR_INSTRUCTION, orInstruction);
        args.put(KEY_OR_LAST_EDIT, last_edit);
        args.put(KEY_OR_CANCEL_REASON, orCancelReason);
        args.put(KEY_OR_CANCELLED_BY, orCancelledBy);
        args.put(KEY_OR_CANCEL_TIME, orCancelTime);
        args.put(KEY_UPLOAD_FLAG, "0");
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    //---update order master [status] only---
    public boolean updateOrderMasterStatus(String orId, String orStatus) {
        ContentValues args = new ContentValues();
        args.put(KEY_OR_STATUS, orStatus);
        args.put(KEY_UPLOAD_FLAG, "0");
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    //---update order master---
    public boolean updateOrderMasterOrCode(String orId, String orCode) {
        // Unlike the other order_master updates, this one leaves the upload flag as it is.
        ContentValues args = new ContentValues();
        args.put(KEY_OR_SERVER_ORDER_CODE, orCode);
        return mDb.update(ORDER_MASTER_TABLE, args, KEY_OR_ID + "='" + orId + "'", null) > 0;
    }

    //---update order details---
    public boolean updateOrderDetailsStatus(String orId, String orStatus) {
        ContentValues args = new ContentValues();
        args.put(KEY_OD_STATUS, orStatus);
        // Changes the status only of the order's lines still at '1'. Lines at 1, 1, 3 become x, x,
        // 3, and the result is false when none are at '1'.
        return mDb.update(ORDER_DETAILS_TABLE, args, KEY_OR_ID + " = '" + orId + "' AND " + KEY_OD_STATUS + "= '1'", null) > 0;
    }

    //---update order details---
    public boolean updateOrderDetailsQuan(String odId, String odQuan) {
        ContentValues args = new ContentValues();
        args.put(KEY_OD_QUAN, odQuan);
        // Only a line still at status '1' can change quantity; otherwise nothing is updated and
        // the method returns false.
        return mDb.update(ORDER_DETAILS_TABLE, args, KEY_OD_ID + "='" + odId + "' AND " + KEY_OD_STATUS + "='1'", null) > 0;
    }

    public void truncateInv() {
        // Empties the inventory table. insertInv can then rebuild it from fresh data.
        mDb.execSQL("DELETE FROM " + INVENTORY_TABLE);
    }

	public Cursor fetchDetailsTableMoveGCM(String or_id, String dish_id, String odTime, String odBy) {
        // Matches order lines on the order id, dish, timestamp and author, the same values
        // table_move rows carry.
        return mDb.query(ORDER_DETAILS_TABLE, new String[]{KEY_OD_ID, KEY_OD_QUAN}, KEY_OR_ID + " = '" + or_id + "' AND " + KEY_DISH_ID + " = '" + dish_id + "' AND " + KEY_OD_TIMESTAMP + " = '" + odTime + "' AND " + KEY_OD_BY + " = '" + odBy + "'", null, null, null, null);
    }

    public Cursor fetchOrder(String or_id) {
        Cursor mCursor =
                mDb.rawQuery("SELECT om.or_served_at, bt.tb_name , om.or_total_price , om.or_code, om.or_mob_no, om.or_name , om.or_add, om.or_land"
                        + " FROM " + BR_TABLES_TABLE + " bt, " + ORDER_MASTER_TABLE + " om" + " WHERE " + "bt.tb_id = om.tb_id " + " AND " + " om.or_id = " + "'" + or_id + "'" + "", null);
        // Moves to the first row before returning, unlike the other fetches. Callers still need to
        // check that a row exists, since an order whose tb_id has no br_tables row produces none.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchOrderDishes(String or_id) {

        // Sums quantities per dish_code over lines not in status '3'. Lines of 2 and 1 for the
        // same code give one row with od_quan 3. Non-aggregated columns such as dish_price come
        // from one row of the group, and dishes sharing a code merge into one row.
        return mDb.rawQuery("SELECT  sum(od." + KEY_OD_QUAN + ") AS " + KEY_OD_QUAN + " ," + "me." + KEY_DISH_ID + ", me." + KEY_DISH_NAME + ", od." + KEY_DISH_PRICE + ", me." + KEY_DISH_CODE + "," + "me." + KEY_DISH_MRP + " FROM " + DISH_TABLE + " me, " + ORDER_DETAILS_TABLE + " od " + " WHERE " + "od." + KEY_DISH_ID + " = " + "me." + KEY_DISH_ID + " " + " AND " + "od." + KEY_OD_STATUS + " != '3'" + " AND " + "od." + KEY_OR_ID + " = " + "'" + or_id + "'" + " GROUP BY " + "me." + KEY_DISH_CODE, null);
    }

    public int dishQuanInCombo(String order_id, String dish_id) {

        int quantity = 0;
        // Counts how many of a dish come through the order's combos. Each combo line adds its
        // oc_quan once for every combo_details row naming the dish, so combo A ×2 and combo B ×1,
        // both containing the dish, give 3. The sum is parsed as an int, and 0 is returned when
        // nothing matches.
        Cursor cursor = mDb.rawQuery("SELECT cd.dish_id, SUM(ocd.oc_quan) AS quan FROM " + COMBO_DETAILS_TABLE + " cd, " + ORDER_COMBO_DETAILS_TABLE + " ocd WHERE ocd.or_id='" + order_id + "' AND cd.dish_id='" + dish_id + "' AND cd.co_id=ocd.co_id GROUP BY cd.dish_id", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            quantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex("quan")));
        }
        cursor.close();
        return quantity;
    }

    /**
     * Wipes catalog, settings, customer and table-move data. The order and paid-order tables are
     * left untouched.
     */
    public void truncateAll() {
        mDb.execSQL("DELETE FROM " + DISH_TABLE);
        mDb.execSQL("DELETE FROM " + COMBO_MASTER_TABLE);
        mDb.execSQL("DELETE FROM " + COMBO_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + BR_TABLES_TABLE);
        mDb.execSQL("DELETE FROM " + PROJECTS_TABLE);
        mDb.execSQL("DELETE FROM " + TAXES_TABLE);
        mDb.execSQL("DELETE FROM " + DISCOUNTS_TABLE);
        mDb.execSQL("DELETE FROM " + INVENTORY_TABLE);
        mDb.execSQL("DELETE FROM " + EMP_DISC_TABLE);
        mDb.execSQL("DELETE FROM " + USER_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + TABLE_MOVE_TABLE);
        mDb.execSQL("DELETE FROM " + MENU_TABLE);
        mDb.execSQL("DELETE FROM " + MENU_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + CATEGORY_TABLE);
        mDb.execSQL("DELETE FROM " + CATEGORY_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + SUB_DISH_TABLE);
        mDb.execSQL("DELETE FROM " + ING_TABLE);
        mDb.execSQL("DELETE FROM " + PARENT_MASTER_TABLE);
        mDb.execSQL("DELETE FROM " + PARENT_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + CHILD_MASTER_TABLE);
        mDb.execSQL("DELETE FROM " + CHILD_DETAILS_TABLE);
    }

    /**
     * Wipes orders, lines, payments and the sub-dish, parent and child choice rows. Combo lines in
     * order_combo_details are left for truncateOrderComboDetails.
     */
    public void dayCloserTruncate() {
        mDb.execSQL("DELETE FROM " + ORDER_MASTER_TABLE);
        mDb.execSQL("DELETE FROM " + ORDER_DETAILS_TABLE);
        mDb.execSQL("DELETE FROM " + PAID_ORDERS_TABLE);
        mDb.execSQL("DELETE FROM " + ORDER_DETAILS_SUB_DISH_TABLE);
        mDb.execSQL("DELETE FROM " + ORDER_DETAILS_PARENT_TABLE);
        mDb.execSQL("DELETE FROM " + ORDER_DETAILS_CHILD_TABLE);
    }

}
