/*
 * Checks how CashierHome uses the master data that the cashier's login fetches. It covers which
 * rows land in each local table, and how tables, categories, menu hours, combos and the customise
 * dialog shape the order list and its sub-total. login stores the opened screen in the home field,
 * and tests that restart the screen reassign it. List helpers read rows through TestSupport.row,
 * so rows off the screen are laid out before reading. Three tests build CashierMenuAdapter
 * directly to check its binding of recycled and updated rows.
 */
package com.daldedor.foodiisoft.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.adapters.CashierMenuAdapter;
import com.daldedor.foodiisoft.adapters.DbAdapter;
import com.daldedor.foodiisoft.models.CashierMenuModel;
import com.daldedor.foodiisoft.utils.Current;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.daldedor.foodiisoft.TestSupport.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier's master data, tables, categories and menu, customised dishes, combos and order lines on
 * CashierHome, from the Login screen on, then the rules they rest on (truncateAll is tested in adapters.DbAdapterTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CashierMenuJobsTest {
    /**
     * The screen under test. Helpers read from it, so it must be replaced whenever a test builds a
     * new CashierHome.
     */
    private CashierHome home;

    @Before
    public void setUp() throws Exception {
        // Sets up TestSupport's back office that login fetches from; no test here reads the handle
        // back.
        TestSupport.backOffice();
    }

    @Test
    public void masterDataFromFetchDishIsStoredAndShown() throws Exception {
        login();
        // Row counts per table, in the order counts() queries them, pin down exactly what
        // fetch_dish stored.
        assertEquals(asList("dish 7", "menu 1", "menu_details 7", "category 3", "categoy_details 7", "combo_master 1",
                "combo_details 2", "br_tables 6", "projects 1", "taxes 2", "discounts 2", "emp_discount 1", "sub_dish 2",
                "ing 4", "parent_master 1", "parent_details 2", "child_master 1", "child_details 2"), counts());
        // Pizza's dish_miyw is 1; it is the dish that opens the customise dialog in the later
        // tests.
        assertEquals(asList("5|Pizza|200|Z01|0|1"), rows("select dish_id, dish_name, dish_price, dish_code, dish_type, dish_miyw from dish where dish_id = '5'"));
        assertEquals(asList("E100|100|100"), rows("select emp_id, emp_dis_amt, emp_rem_amt from emp_discount"));
        assertEquals(asList("T1", "T2", "T3", "T4", "Quick", "Take Away"), texts(R.id.rvTables, R.id.tvTableName));
        assertEquals(asList("Starters", "Mains", "Drinks"), texts(R.id.rvCategories, R.id.tvCatName));
        assertEquals(asList("Paneer Tikka", "Chicken Soup", "Butter Naan", "Dal Makhani", "Pizza", "Lime Soda", "Water Bottle"),
                texts(R.id.rvMenu, R.id.tvDish));
        assertEquals("Rs 180", text(row(R.id.rvMenu, R.id.tvDish, "Paneer Tikka"), R.id.tvDishPrice));
        View combo = row(R.id.rvCombos, R.id.tvComboName, "Naan Dal Combo");
        assertEquals("Butter Naan, Dal Makhani", text(combo, R.id.tvCoDishName));
        assertEquals("Rs 180", text(combo, R.id.tvCoPrice));
        assertEquals("Please select a table", text(home.findViewById(R.id.tvSelectedTable)));
    }

    /**
     * A dish tapped before any table is chosen only toasts. Tapping a table ticks it alone, and
     * tapping the ticked table again clears the choice. Placing a dine-in order restarts
     * CashierHome; picking T1 then loads its open order and status bar, and tapping T1 once more
     * hides both.
     */
    @Test
    public void pickingATableMovesTheTickAndShowsItsOpenOrder() throws Exception {
        login();
        dish("Paneer Tikka");
        assertEquals("Please select a table", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(R.id.rvOrdered).getAdapter().getItemCount());

        table("T1");
        assertEquals(asList(true, false, false, false, false, false), ticks());
        assertEquals("T1", text(home.findViewById(R.id.tvSelectedTable)));
        table("T2");
        assertEquals(asList(false, true, false, false, false, false), ticks());
        table("T2");
        assertEquals(asList(false, false, false, false, false, false), ticks());
        assertEquals("Please select a table", text(home.findViewById(R.id.tvSelectedTable)));

        table("T1");
        dish("Paneer Tikka");
        home.findViewById(R.id.btnPlaceOrder).performClick();
        Intent fresh = shadowOf(home).getNextStartedActivity();
        assertEquals(CashierHome.class.getName(), fresh.getComponent().getClassName());
        // Placing restarted the screen, so home is rebuilt from the started intent.
        home = Robolectric.buildActivity(CashierHome.class, fresh).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.rlStatus).getVisibility());
        table("T1");
        View line = row(R.id.rvOrderDetails, R.id.tvDishName, "Paneer Tikka");
        assertEquals("x1", text(line, R.id.tvQuan));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlStatus).getVisibility());
        assertEquals("Order S1 · Serve Now · Placed", text(home.findViewById(R.id.tvOrStatus)));
        assertEquals("Sub-total: Rs 180", subTotal());
        table("T1");
        assertEquals(View.GONE, home.findViewById(R.id.rlStatus).getVisibility());
        assertEquals(0, list(R.id.rvOrderDetails).getAdapter().getItemCount());
    }

    /**
     * Category taps filter the menu, and tapping the chosen category again brings back all 7
     * dishes. The second half shows that the menus' time windows decide which dishes, categories
     * and combos CashierHome lists.
     */
    @Test
    public void categoryShowsItsDishesAndMenuFollowsItsHours() throws Exception {
        login();
        DbAdapter db = new DbAdapter(home);
        db.open();
        db.insertMenuDetails("9", "2", "1", "6"); // the menu lists the lime soda under Mains too
        category("Mains");
        assertEquals(asList("Butter Naan", "Dal Makhani", "Pizza", "Lime Soda"), texts(R.id.rvMenu, R.id.tvDish));
        assertEquals("Mains", text(home.findViewById(R.id.tvCategory)));
        category("Drinks");
        assertEquals(asList("Lime Soda", "Water Bottle"), texts(R.id.rvMenu, R.id.tvDish));
        category("Drinks");
        assertEquals(7, list(R.id.rvMenu).getAdapter().getItemCount());
        assertEquals("All Categories", text(home.findViewById(R.id.tvCategory)));

        // Menu 1 now runs for one minute six hours away; menu 2 runs all day and lists the lime soda alone.
        int h = (Integer.parseInt(Current.getTimeHourAndMinIn24().substring(0, 2)) + 6) % 24;
        // Worked example: at 14:05 the hour becomes (14 + 6) % 24 = 20, so menu 1 is given 20:00
        // as both its start and its end, a window away from the present time.
        String away = String.format("%02d:00", h);
        // Deletes every menu row through a second handle, so only the two menus inserted next
        // exist.
        db().delete("menu", null, null);
        db.insertMenu("1", away, away);
        db.insertMenu("2", "00:00", "23:59:59");
        db.insertMenuDetails("8", "3", "2", "6");
        // A new CashierHome, built with no intent, reloads from the changed menus; only menu 2's
        // lime soda and its category remain, and no combo is listed.
        home = Robolectric.buildActivity(CashierHome.class).setup().get();
        assertEquals(asList("Lime Soda"), texts(R.id.rvMenu, R.id.tvDish));
        assertEquals(asList("Drinks"), texts(R.id.rvCategories, R.id.tvCatName));
        assertEquals(0, list(R.id.rvCombos).getAdapter().getItemCount());
    }

    /**
     * Worked example: Pizza starts at 200 and Large raises it to 300. Corn, Cheese Burst and two
     * extras then bring it to 415. The sub-total of 595 adds Paneer Tikka's 180, and a second,
     * plain pizza at 200 makes 795.
     */
    @Test
    public void dishesAreAddedAndCustomisedWithOptionPrices() throws Exception {
        login();
        table("T1");
        dish("Paneer Tikka");
        assertEquals(asList("Paneer Tikka"), texts(R.id.rvOrdered, R.id.tvDishName));
        assertEquals("Sub-total: Rs 180", subTotal());

        dish("Pizza");
        MaterialDialog miyw = dialog();
        assertEquals("Rs 200", text(miyw.getCustomView(), R.id.tvTotalPrice));
        assertEquals(asList("Size", "Toppings", "Base", "Extras"), texts(miyw.getCustomView(), R.id.rvSubDish, R.id.tvSubDishName));
        MaterialDialog size = choose(miyw, "Size");
        assertEquals("You can choose up to 1 options.", text(size.getCustomView(), R.id.tvMaxSelection));
        assertEquals(asList("Rs 0", "Rs 100"), texts(size.getCustomView(), R.id.rvIngredient, R.id.tvIngPrice));
        tick(size, "Large", true);
        confirm(size);
        assertEquals("Rs 300.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
        // A child's price follows the parent option chosen (Large).
        MaterialDialog toppings = choose(miyw, "Toppings");
        // With Large chosen, the topping prices shown are 25 and 35.
        assertEquals(asList("Rs 25", "Rs 35"), texts(toppings.getCustomView(), R.id.rvIngredient, R.id.tvIngPrice));
        tick(toppings, "Corn", true);
        confirm(toppings);
        MaterialDialog base = choose(miyw, "Base");
        tick(base, "Cheese Burst", true);
        tick(base, "Thin Crust", false); // the maximum of 1 is reached: the tick is undone
        confirm(base);
        MaterialDialog extras = choose(miyw, "Extras");
        assertEquals("You can choose up to 2 options.", text(extras.getCustomView(), R.id.tvMaxSelection));
        tick(extras, "Olives", true);
        tick(extras, "Jalapeno", true);
        confirm(extras);
        assertEquals("Rs 415.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
        miyw.findViewById(R.id.tvDone).performClick();

        View pizza = line("Pizza");
        String choices = "Size\n Large\nToppings\n Corn\nBase\n Cheese Burst\nExtras\n Olives, Jalapeno";
        // The summary lists each option group followed by its choices, indented one space, with
        // several choices joined by a comma and a space.
        assertEquals(choices, text(pizza, R.id.tvSubDish));
        assertEquals("Sub-total: Rs 595", subTotal());
        // A second pizza, made another way, is a line of its own at its own price.
        dish("Pizza");
        dialog().findViewById(R.id.tvDone).performClick();
        // Three lines of quantity 1: the plain pizza does not merge into the customised one.
        assertEquals(asList("1", "1", "1"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 795", subTotal());

        // Placed, the table's open order shows the choices and keeps both prices.
        home.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing restarted CashierHome; rebuilt from the started intent, it reloads T1's order
        // from the database.
        home = Robolectric.buildActivity(CashierHome.class, shadowOf(home).getNextStartedActivity()).setup().get();
        table("T1");
        // Only the customised pizza has a summary; the other lines show empty text.
        assertEquals(asList("", choices, ""), texts(R.id.rvOrderDetails, R.id.tvSubDish));
        assertEquals("Sub-total: Rs 795", subTotal());
    }

    /**
     * Each add puts one combo's two dishes on the order at 180 per combo. Removes below zero leave
     * the count at 0 and the list empty. Switching tables starts a fresh order list, and the combo
     * counters shown for it start from 0.
     */
    @Test
    public void combosAreAddedAndRemovedAtTheComboPrice() throws Exception {
        login();
        table("T1");
        View combo = row(R.id.rvCombos, R.id.tvComboName, "Naan Dal Combo");
        combo.findViewById(R.id.rlAdd).performClick();
        combo.findViewById(R.id.rlAdd).performClick();
        assertEquals("2", text(combo, R.id.tvCount));
        assertEquals(asList("Dal Makhani", "Butter Naan"), texts(R.id.rvOrdered, R.id.tvDishName));
        assertEquals(asList("2", "2"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 360", subTotal());
        combo.findViewById(R.id.rlRemove).performClick();
        assertEquals(asList("1", "1"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 180", subTotal());
        combo.findViewById(R.id.rlRemove).performClick();
        // This third remove acts on a count of 0 and changes nothing.
        combo.findViewById(R.id.rlRemove).performClick();
        assertEquals("0", text(combo, R.id.tvCount));
        assertEquals(0, list(R.id.rvOrdered).getAdapter().getItemCount());
        assertEquals("Sub-total: Rs 0", subTotal());

        // Another table starts a new order list, and the counters start again with it.
        combo.findViewById(R.id.rlAdd).performClick();
        table("T2");
        // The combo row is looked up again after the table switch rather than reusing the earlier
        // view.
        combo = row(R.id.rvCombos, R.id.tvComboName, "Naan Dal Combo");
        assertEquals("0", text(combo, R.id.tvCount));
        combo.findViewById(R.id.rlAdd).performClick();
        assertEquals(asList("1", "1"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 180", subTotal());
    }

    /**
     * Butter Naan is 40 each, so two cost 80, and adding Dal Makhani fills the combo: 180 plus one
     * leftover naan is 220. Minus removes one unit, so dropping a naan gives 180 and dropping the
     * dal leaves one naan at 40. cbAdd and cbSub show only on the customised pizza line; one plus
     * gives 400 + 40 = 440, and two minuses remove the pizza.
     */
    @Test
    public void plusAndMinusKeepTheRunningSubTotal() throws Exception {
        login();
        table("T1");
        dish("Butter Naan");
        dish("Butter Naan");
        assertEquals(asList("2"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 80", subTotal());
        // The dal with one naan fills the menu's combo: 180, plus the naan left over.
        dish("Dal Makhani");
        assertEquals("Sub-total: Rs 220", subTotal());
        line("Butter Naan").findViewById(R.id.rlBack).performClick();
        assertEquals(asList("1", "1"), texts(R.id.rvOrdered, R.id.tvQuan));
        assertEquals("Sub-total: Rs 180", subTotal());
        line("Dal Makhani").findViewById(R.id.rlBack).performClick();
        assertEquals(asList("Butter Naan"), texts(R.id.rvOrdered, R.id.tvDishName));
        assertEquals("Sub-total: Rs 40", subTotal());

        dish("Pizza");
        dialog().findViewById(R.id.tvDone).performClick();
        assertEquals(View.VISIBLE, line("Pizza").findViewById(R.id.cbAdd).getVisibility());
        assertEquals(View.GONE, line("Butter Naan").findViewById(R.id.cbAdd).getVisibility());
        line("Pizza").findViewById(R.id.cbAdd).performClick();
        assertEquals("2", text(line("Pizza"), R.id.tvQuan));
        assertEquals("Sub-total: Rs 440", subTotal());
        line("Pizza").findViewById(R.id.cbSub).performClick();
        line("Pizza").findViewById(R.id.cbSub).performClick();
        assertEquals(asList("Butter Naan"), texts(R.id.rvOrdered, R.id.tvDishName));
        assertEquals("Sub-total: Rs 40", subTotal());
    }

    /** Reopened ingredient choices stay ticked, count toward the maximum and are charged once. */
    @Test
    public void reopenedIngredientsStayTickedAndAreChargedOnce() throws Exception {
        // Olives and Jalapeno together add 40 to the 200 pizza; confirming the reopened extras
        // again must not add them a second time.
        login();
        table("T1");
        dish("Pizza");
        MaterialDialog miyw = dialog();
        MaterialDialog extras = choose(miyw, "Extras");
        tick(extras, "Olives", true);
        tick(extras, "Jalapeno", true);
        confirm(extras);
        assertEquals("Rs 240.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
        extras = choose(miyw, "Extras");
        assertEquals(asList(true, true), checks(extras));
        confirm(extras);
        assertEquals("Rs 240.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
        // Thin Crust alone adds nothing, keeping 240, and reopening shows it ticked in the first
        // row. It counts toward Base's maximum of 1, so a Cheese Burst tick is undone.
        MaterialDialog base = choose(miyw, "Base");
        tick(base, "Thin Crust", true);
        confirm(base);
        base = choose(miyw, "Base");
        assertEquals(asList(true, false), checks(base));
        tick(base, "Cheese Burst", false);
        confirm(base);
        assertEquals("Rs 240.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
    }

    /** Options confirmed with nothing ticked are dropped, and the dish is shown and placed. */
    @Test
    public void optionsConfirmedEmptyAreDroppedAndTheDishPlaces() throws Exception {
        login();
        table("T1");
        dish("Pizza");
        MaterialDialog miyw = dialog();
        // Large is ticked and then unticked, and Extras is confirmed with nothing chosen. Neither
        // group adds to the price, the line summary stays empty, and placing stores one pizza at
        // 200.0 with no parent or sub-dish rows.
        MaterialDialog size = choose(miyw, "Size");
        tick(size, "Large", true);
        ((CheckBox) row(size.getCustomView(), R.id.rvIngredient, R.id.cbIngredientName, "Large").findViewById(R.id.cbIngredientName)).setChecked(false);
        confirm(size);
        confirm(choose(miyw, "Extras"));
        assertEquals("Rs 200.0", text(miyw.getCustomView(), R.id.tvTotalPrice));
        miyw.findViewById(R.id.tvDone).performClick();
        assertEquals("", text(line("Pizza"), R.id.tvSubDish));
        home.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(asList("5|1|200.0"), rows("select dish_id, od_quan, dish_price from order_details"));
        assertEquals(asList("0", "0"), asList(rows("select count(*) from order_details_parent").get(0),
                rows("select count(*) from order_details_sub_dish").get(0)));
    }

    /** A recycled menu row shows the veg mark again after a dish of no type. */
    @Test
    @SuppressWarnings("unchecked")
    public void recycledMenuRowShowsTheVegMarkAgain() {
        // Dish type "9" hides the vType mark, as the first binding shows. Rebinding the same
        // holder to type "0" must make the mark visible again, because a reused holder keeps
        // whatever visibility its previous binding left.
        RecyclerView.Adapter adapter = new CashierMenuAdapter(RuntimeEnvironment.getApplication(), asList(menuDish("9"), menuDish("0")));
        // A holder created against a throwaway FrameLayout parent lets binding be checked without
        // a RecyclerView on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.vType).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.vType).getVisibility());
    }

    /** A dish updated after the menu list grew is stored in its own row. */
    @Test
    @SuppressWarnings("unchecked")
    public void dishUpdatedAfterTheMenuGrewTakesItsOwnRow() {
        // animateTo puts dish 9 first, moving dish 0 to position 1. updateItem then gets a new
        // model with dish 0's id and a new name and quantity. Binding position 1 shows the new
        // name, so the update reached dish 0's current row.
        CashierMenuModel zero = menuDish("0");
        CashierMenuAdapter menu = new CashierMenuAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(asList(zero)));
        menu.animateTo(asList(menuDish("9"), zero));
        CashierMenuModel two = menuDish("0");
        two.setDish("Two of 0");
        two.setQuan("2");
        menu.updateItem(two);
        RecyclerView.Adapter adapter = menu;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("Two of 0", text(holder.itemView, R.id.tvDish));
    }

    /** Combo rows scrolled into recycled holders show their own counts. */
    @Test
    public void scrolledComboRowsShowTheirOwnCounts() throws Exception {
        login();
        DbAdapter db = new DbAdapter(home);
        db.open();
        // Seven more combos, 102 to 108, make eight in all; the new CashierHome built below
        // reloads them.
        for (int i = 2; i < 9; i++) {
            db.insertComboMaster("10" + i, "Combo " + i, "100", "1");
            db.insertComboDetails("10" + i, "9" + i, "3");
        }
        home = Robolectric.buildActivity(CashierHome.class).setup().get();
        table("T1");
        List<String> counts = new ArrayList<>();
        // Only the first row visited, position 0 on the way out, gets an add. With n = 8 the
        // scroll visits 0 to 7 and then 6 down to 0, 15 rows in all. Position 0 is seen first and
        // last, so the expected list has 1 at both ends and 0 between.
        scroll(list(R.id.rvCombos), combo -> {
            if (counts.isEmpty()) combo.findViewById(R.id.rlAdd).performClick();
            counts.add(text(combo, R.id.tvCount));
        });
        assertEquals(asList("1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"), counts);
    }

    /** A topping with a decimal price reopens ticked; an extra scrolled away and back stays ticked and counted once. */
    @Test
    public void optionsStayChosenWhenReopenedOrScrolled() throws Exception {
        login();
        // Sets child_d_id 1's price to 15.5 for parent_d_id 1, in the JSON form written here. With
        // no Size chosen, 200 + 15.5 + 40 for the two extras gives the 255.5 asserted below.
        rows("update child_details set child_d_price = ? where child_d_id = '1'", "[{\"parent_d_id\": \"1\", \"child_d_price\": \"15.5\"}]");
        DbAdapter db = new DbAdapter(home);
        db.open();
        // Four more extras make six rows, enough that scrolling the list reuses the holders of
        // Olives and Jalapeno.
        for (int i = 5; i < 9; i++) db.insertIngredients("" + i, "Extra " + i, "2", "5", "10");
        table("T1");
        dish("Pizza");
        MaterialDialog miyw = dialog();
        MaterialDialog toppings = choose(miyw, "Toppings");
        tick(toppings, "Corn", true);
        confirm(toppings);
        toppings = choose(miyw, "Toppings");
        assertEquals(asList(true, false), checks(toppings));
        confirm(toppings);
        MaterialDialog extras = choose(miyw, "Extras");
        tick(extras, "Olives", true);
        // Scrolling to the end and back in a one-row window rebinds rows into reused holders, and
        // the Olives tick must survive this.
        scroll((RecyclerView) extras.findViewById(R.id.rvIngredient), row -> { });
        tick(extras, "Jalapeno", true);
        assertEquals(asList(true, true, false, false, false, false), checks(extras));
        confirm(extras);
        assertEquals("Rs 255.5", text(miyw.getCustomView(), R.id.tvTotalPrice));
        miyw.findViewById(R.id.tvDone).performClick();
        assertEquals("Toppings\n Corn\nExtras\n Olives, Jalapeno", text(line("Pizza"), R.id.tvSubDish));
    }

    // ---- screen helpers ----

    private static CashierMenuModel menuDish(String id) {
        // Every field the adapter binds is set. The id also serves as the dish type, so
        // menuDish("9") and menuDish("0") differ in their veg mark.
        CashierMenuModel m = new CashierMenuModel();
        m.setDishId(id);
        m.setDish("Dish " + id);
        m.setCode("C");
        m.setPrice("10");
        m.setImage("x.png");
        m.setType(id);
        m.setMiyw("0");
        m.setStatus("0");
        return m;
    }

    /** Scrolls the list one row at a time to its end and back in a window one row high, handing each row shown to each. */
    private static void scroll(RecyclerView rv, Consumer<View> each) {
        // For n rows there are 2n - 1 steps: positions 0 to n-1, then n-2 down to 0; for n = 3
        // that is 0, 1, 2, 1, 0.
        int n = rv.getAdapter().getItemCount();
        for (int step = 0; step < 2 * n - 1; step++) {
            int i = step < n ? step : 2 * n - 2 - step;
            rv.scrollToPosition(i);
            // A height of 1 px leaves room for about one row, so each move forces holders to be
            // recycled and rebound.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1200, 1);
            each.accept(rv.findViewHolderForAdapterPosition(i).itemView);
        }
    }

    /** Logs in as the cashier through Login and opens the CashierHome it starts, once fetch_dish's data shows. */
    private void login() throws Exception {
        Intent next = TestSupport.login("cashier", "cash123");
        assertEquals(CashierHome.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(CashierHome.class, next).setup().get();
        // Waits for all 7 dishes that fetch_dish supplies, so later counts see the full menu.
        TestSupport.waitFor(() -> list(R.id.rvMenu).getAdapter().getItemCount() == 7);
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private String subTotal() {
        return text(home.findViewById(R.id.tvSubTotal));
    }

    /** Row i of list listId inside root, scrolled into view and laid out (a horizontal list shows one row at a time). */
    private static View at(View root, int listId, int i) {
        return TestSupport.row((RecyclerView) root.findViewById(listId), i);
    }

    private static int size(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    private static List<String> texts(View root, int listId, int textId) {
        List<String> out = new ArrayList<>();
        // size is read again on each pass, and at() scrolls each row into view before reading, so
        // rows off the screen are included.
        for (int i = 0; i < size(root, listId); i++) out.add(text(at(root, listId, i), textId));
        return out;
    }

    private List<String> texts(int listId, int textId) {
        // Searching from the window's decor view finds lists anywhere on the screen.
        return texts(home.getWindow().getDecorView(), listId, textId);
    }

    private static View row(View root, int listId, int textId, String value) {
        // Returns the first matching row, laid out again by at(), and throws AssertionError when
        // none matches.
        for (int i = 0; i < size(root, listId); i++) if (text(at(root, listId, i), textId).equals(value)) return at(root, listId, i);
        throw new AssertionError("no row " + value);
    }

    private View row(int listId, int textId, String value) {
        return row(home.getWindow().getDecorView(), listId, textId, value);
    }

    private View line(String dish) {
        return row(R.id.rvOrdered, R.id.tvDishName, dish);
    }

    private void dish(String name) {
        // Menu rows respond on rlClick, while table and category rows respond on rlBack.
        row(R.id.rvMenu, R.id.tvDish, name).findViewById(R.id.rlClick).performClick();
    }

    private void table(String name) {
        row(R.id.rvTables, R.id.tvTableName, name).findViewById(R.id.rlBack).performClick();
    }

    private void category(String name) {
        row(R.id.rvCategories, R.id.tvCatName, name).findViewById(R.id.rlBack).performClick();
    }

    private List<Boolean> ticks() {
        List<Boolean> out = new ArrayList<>();
        // A table counts as ticked when its ivSelect view is VISIBLE.
        for (int i = 0; i < size(home.getWindow().getDecorView(), R.id.rvTables); i++)
            out.add(at(home.getWindow().getDecorView(), R.id.rvTables, i).findViewById(R.id.ivSelect).getVisibility() == View.VISIBLE);
        return out;
    }

    private static MaterialDialog dialog() {
        // Option dialogs open above the customise dialog, so right after choose this returns the
        // option dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the option dialog of the customisation row of that name. */
    private static MaterialDialog choose(MaterialDialog miyw, String option) {
        row(miyw.getCustomView(), R.id.rvSubDish, R.id.tvSubDishName, option).findViewById(R.id.cvChoose).performClick();
        return dialog();
    }

    /** Ticks the choice of that name; kept says whether the tick must stay. */
    private static void tick(MaterialDialog d, String choice, boolean kept) {
        // setChecked(true) fires the box's change listener. When the group's maximum is already
        // reached, the tick is taken back, which is what kept=false expects.
        CheckBox cb = (CheckBox) row(d.getCustomView(), R.id.rvIngredient, R.id.cbIngredientName, choice).findViewById(R.id.cbIngredientName);
        cb.setChecked(true);
        assertEquals(choice, kept, cb.isChecked());
    }

    private static List<Boolean> checks(MaterialDialog d) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < size(d.getCustomView(), R.id.rvIngredient); i++)
            out.add(((CheckBox) at(d.getCustomView(), R.id.rvIngredient, i).findViewById(R.id.cbIngredientName)).isChecked());
        return out;
    }

    private static void confirm(MaterialDialog d) {
        // Confirming hands the group's ticked choices back to the customise dialog, whose total
        // the tests read afterwards.
        d.findViewById(R.id.tvConfirm).performClick();
    }

    // ---- local database ----

    private static SQLiteDatabase db() {
        // Opens the app's foodiisoft database by name, creating it if it is absent; mode 0 is
        // Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("foodiisoft", 0, null);
    }

    private static List<String> counts() {
        // Table names as they stand in the app's schema, in the same order as the expected list in
        // masterDataFromFetchDishIsStoredAndShown.
        String[] tables = {"dish", "menu", "menu_details", "category", "categoy_details",
                "combo_master", "combo_details", "br_tables", "projects", "taxes", "discounts", "emp_discount", "sub_dish",
                "ing", "parent_master", "parent_details", "child_master", "child_details"};
        List<String> out = new ArrayList<>();
        // count(*) yields a single row, and its first entry is that table's count.
        for (String t : tables) out.add(t + " " + rows("select count(*) from " + t).get(0));
        return out;
    }
}
