/*
 * Checks two DbAdapter database rules under Robolectric. The first test builds a version-1
 * database file by hand with raw SQL, using the name the adapter opens. It then opens the file
 * through DbAdapter so the upgrade runs, and checks that every insert method now succeeds and that
 * the old `date` table is gone. The second test fills the four option tables, calls truncateAll,
 * and checks that the same ids can be stored again and are read back with their new values.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.daldedor.foodiisoft.adapters.DbAdapter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Local database rules the cashier jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    /** A database left at version 1 gets every later step on open: the columns and tables the app now writes. */
    @Test
    public void upgradeFromVersion1RunsEveryLaterStep() {
        Context ctx = RuntimeEnvironment.getApplication();
        File file = ctx.getDatabasePath("foodiisoft");
        // getDatabasePath only builds the path, so the databases directory is created here;
        // otherwise openOrCreateDatabase cannot create the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Tables are built from the adapter's own key constants, so the column names match what
        // DbAdapter writes; any column an insert below needs beyond these has to come from the
        // upgrade steps.
        old.execSQL("create table table_move (" + KEY_T_M_ID + " integer primary key autoincrement, " + KEY_T_M_DISH_ID + " text, "
                + KEY_T_M_DISH_QUAN + " text, " + KEY_T_M_FROM_TABLE_ID + " text, " + KEY_T_M_TO_TABLE_ID + " text, "
                + KEY_T_M_TIME + " text, " + KEY_T_M_BY + " text)");
        old.execSQL("create table ing (" + KEY_ING_ID + " text, " + KEY_SUB_DISH_ID + " text, " + KEY_ING_NAME + " text, " + KEY_DISH_ID + " text)");
        old.execSQL("create table order_details_sub_dish (" + KEY_OD_SD_ID + " integer primary key autoincrement, " + KEY_OR_ID + " text, "
                + KEY_DISH_ID + " text, " + KEY_OD_SD_SUB_ID + " text, " + KEY_OD_SD_IN_ID + " text)");
        old.execSQL("create table order_master (" + KEY_OR_ID + " integer primary key autoincrement)");
        // The `date` table exists only so the final check can show that the upgrade removes it.
        old.execSQL("create table date (d text)");
        old.execSQL("create table order_details (" + KEY_OD_ID + " integer primary key autoincrement, " + KEY_OR_ID + " text, "
                + KEY_DISH_ID + " text, " + KEY_OD_QUAN + " text, " + KEY_OD_STATUS + " text, " + KEY_DISH_PRICE + " text)");
        // Version 1 is the number DbAdapter's open compares with its own version, so every later
        // upgrade step runs on this file.
        old.setVersion(1);
        // The hand-made connection is closed before DbAdapter opens the same file with its own
        // connection.
        old.close();

        DbAdapter db = new DbAdapter(ctx).open();
        // Each assertion passes only when the insert yields an id above zero, so each one covers a
        // table the upgraded schema must accept.
        assertTrue(db.insertOrderDetails("1", "5", "1", "200", "t", "2") > 0);
        assertTrue(db.insertTableMove("3", "1", "1", "2", "t", "2", "5", "B1-5", "t0", "2") > 0);
        assertTrue(db.insertIngredients("3", "Olives", "2", "5", "20") > 0);
        // No parent or child option table is created by hand above, so these inserts depend on the
        // upgrade having created one.
        assertTrue(db.insertParentMaster("1", "5", "Size") > 0);
        assertTrue(db.insertChildDetails("1", "1", "Corn", "15") > 0);
        assertTrue(db.insertOrderDetailsSubDish("5", "5", "2", "3", "7") > 0);
        assertTrue(db.insertOrderDetailsParent("5", "5", "1", "2", "7") > 0);
        assertTrue(db.insertOrderMaster("-1", "Quick Order", "200", "NF", "NF", "NF", "NF", "NF", "1", "NF", "d", "1", "t", "1", "1",
                "NF", "NF", "NF", "NF", "t", "1", "NF") > 0);
        // A separate read-only connection reads sqlite_master, SQLite's catalogue of tables,
        // without going through the adapter.
        Cursor c = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("select name from sqlite_master where name = 'date'", null);
        // A count of zero means no table named `date` is left after the upgrade.
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The logout / day-closure wipe empties the option tables too, so the next master-data load stores new options. */
    @Test
    public void truncateAllLetsOptionsLoadAgain() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertParentMaster("1", "5", "Size");
        db.insertParentDetails("1", "1", "Regular", "0");
        db.insertChildMaster("1", "1", "Toppings", "2");
        db.insertChildDetails("1", "1", "Corn", "15");
        db.truncateAll();
        // These reuse the same ids as before the wipe; each must still give a positive id, which
        // shows the old rows no longer block them.
        assertTrue(db.insertParentMaster("1", "5", "Crust") > 0);
        assertTrue(db.insertParentDetails("1", "1", "Thin", "10") > 0);
        assertTrue(db.insertChildMaster("1", "1", "Sauces", "1") > 0);
        assertTrue(db.insertChildDetails("1", "1", "Pesto", "30") > 0);
        Cursor c = db.fetchParentByParentId("1");
        assertTrue(c.moveToFirst());
        // Reading "Crust" rather than "Size" for parent id "1" shows that the pre-wipe row is gone
        // and the new one was stored.
        assertEquals("Crust", c.getString(c.getColumnIndex(KEY_PARENT_NAME)));
        c.close();
    }
}
