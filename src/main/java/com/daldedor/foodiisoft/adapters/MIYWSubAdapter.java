/*
 * Shows one option group of a dish as checkable rows and records the user's picks in a selection
 * list shared with the caller. Each row in data is a parent option, a child option or an
 * ingredient. Binding fills the row's name and price and checks the box when the row already sits
 * in the selectionModel entry keyed by mainId. Toggling a box writes a copy of the row's model,
 * with its shown price, into that entry or out of it, and the shared totalSelected counter keeps
 * checks within maxSelection. A child's price depends on which parent options are already
 * selected, and the caller reads the picks back through getSelectionModel.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.ChildPriceModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.MIYWDetailsModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;

import java.util.ArrayList;
import java.util.List;

class MIYWSubAdapter extends RecyclerView.Adapter<MIYWSubAdapter.MyViewHolder> {

    private LayoutInflater inflater;

    /**
     * Labels read from string resources and set as checkbox tags during binding, so the toggle
     * listener can tell whether a row is a parent, a child or an ingredient.
     */
    private String parent, child, already_added;

    private String rupee;
    private List<MIYWDetailsModel> data = new ArrayList<>();
    /**
     * Upper bound on checked rows in this group; a check made while totalSelected is already at or
     * above it is undone.
     */
    private int maxSelection = 0;
    /**
     * One counter shared by all rows: binding sets it to the size of the stored list, and the
     * listener raises or lowers it on each toggle.
     */
    private int totalSelected = 0;
    private DbAdapter mDbHelper;
    /**
     * Held by reference, not copied: entries are changed through their setters, so the caller sees
     * every pick through the list it passed in.
     */
    private List<MIYWSubDishModel> selectionModel = new ArrayList<>();

    /**
     * Id of the group this adapter shows; the selectionModel entry whose parent_id, child_id or
     * sub_dish_id equals it holds this group's picks.
     */
    private String mainId;
    private Context context;

    /**
     * maxSelection limits how many rows may be checked, and mainId selects the one selectionModel
     * entry this adapter edits.
     */
    MIYWSubAdapter(Context context, int maxSelection, List<MIYWDetailsModel> data, List<MIYWSubDishModel> selectionModel, String mainId) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.mainId = mainId;
        this.maxSelection = maxSelection;
        this.selectionModel = selectionModel;
        this.context = context;
        rupee = this.context.getResources().getString(R.string.rs);
        parent = context.getString(R.string.parent);
        child = context.getString(R.string.child);
        already_added = context.getString(R.string.already_added);

        Log.d("selection sub adapter", selectionModel.toString());
        Log.d("data ", data.toString());
        // The database is opened here because onBindViewHolder reads child prices from it while
        // binding child rows.
        mDbHelper = new DbAdapter(context);
        mDbHelper.open();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the stored context with the RecyclerView's context, which onBindViewHolder and
        // the listener then use.
        context = parent.getContext();
        View view = inflater.inflate(R.layout.extra_rec_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MIYWDetailsModel current = data.get(position);
        String price = "NF";
        if (current.isParent()) {
            holder.cbIngredientName.setText(current.getParentDetailsModel().getParent_d_name());
            holder.cbIngredientName.setTag(parent);
            price = current.getParentDetailsModel().getParent_d_price();
            // A price of "-1" means no price is shown; any other value gets the rupee string and a
            // space in front, so "40" is shown as that prefix followed by " 40".
            if (price.equals("-1")) {
                price = "";
            } else {
                price = rupee + " " + price;
            }
            holder.tvIngPrice.setText(price);
            // The row's id goes on the price view's tag, and the listener reads it back as
            // clickedId.
            holder.tvIngPrice.setTag(current.getParentDetailsModel().getParent_d_id());
        } else if (current.isChild()) {
            holder.cbIngredientName.setText(current.getChildDetailsModel().getChild_d_name());
            holder.cbIngredientName.setTag(child);
            price = "NF";
            boolean childPriceFound = false;
            // child_d_price holds either a JSON array of per-parent prices or a plain number. A
            // number makes parseInt succeed, and the array is then loaded from the database by
            // child_d_id. An array makes parseInt throw, and the string is then parsed as it is.
            String priceJson = current.getChildDetailsModel().getChild_d_price();
            try {
                int num = Integer.parseInt(priceJson);
                Log.wtf("number price", num + "");
                Log.wtf("child_d_id", current.getChildDetailsModel().getChild_d_id() + "");
                // The loop keeps the child_d_price of the last row returned; if no row comes back,
                // priceJson keeps the number string.
                Cursor childPriceCursor = mDbHelper.fetchChildPriceByChildDId(current.getChildDetailsModel().getChild_d_id());
                while (childPriceCursor.moveToNext()) {
                    priceJson = childPriceCursor.getString(childPriceCursor.getColumnIndex("child_d_price"));
                }
                childPriceCursor.close();
                Log.wtf("price Json found", priceJson + "");
            } catch (NumberFormatException e) {
                Log.d("Price was", " Json array");
            }
            Log.d("child price", priceJson + "");
            // Each ChildPriceModel pairs a parent_d_id with this child's price under that parent.
            List<ChildPriceModel> childPriceModelList = new Gson().fromJson(priceJson, new TypeToken<List<ChildPriceModel>>() {
            }.getType());
            // The price shown is the one for a parent option selected in any selectionModel entry,
            // and when several match, the last match wins. Example: the child has prices for
            // parents "p1" and "p2", and only "p2" is selected, so the "p2" price is shown.
            for (int i = 0; i < selectionModel.size(); i++) {
                if (selectionModel.get(i).getParentDetailsModelList() != null) {
                    List<ParentDetailsModel> parentDetailsModelList = selectionModel.get(i).getParentDetailsModelList();
                    for (int i1 = 0; i1 < parentDetailsModelList.size(); i1++) {
                        String parent_d_id = parentDetailsModelList.get(i1).getParent_d_id();
                        for (int j = 0; j < childPriceModelList.size(); j++) {
                            if (childPriceModelList.get(j).getParent_d_id().equals(parent_d_id)) {
                                price = childPriceModelList.get(j).getChild_d_price();
                                if (price.equals("-1")) {
                                    price = "";
                                } else {
                                    price = rupee + " " + price;
                                }
                                childPriceFound = true;
                            }
                        }
                    }
                }
            }
            // No selected parent matched, so the first price in the list serves as the default.
            if (!childPriceFound) {
                price = childPriceModelList.get(0).getChild_d_price();
                if (price.equals("-1")) {
                    price = "";
                } else {
                    price = rupee + " " + price;
                }
            }
            // The child's id goes on the price tag, where the listener matches it against the
            // stored child_d_id values.
            holder.tvIngPrice.setText(price);
            holder.tvIngPrice.setTag(current.getChildDetailsModel().getChild_d_id());
        } else {
            // Rows that are neither parent nor child are ingredients, and they carry the
            // already_added label as their tag.
            holder.cbIngredientName.setText(current.getIngredientsModel().getIn_name());
            holder.cbIngredientName.setTag(already_added);
            Log.d("ingredient", "" + current.getIngredientsModel().toString());
            price = current.getIngredientsModel().getIn_price();
            if (price.equals("-1")) {
                price = "";
            } else {
                price = rupee + " " + price;
            }
            holder.tvIngPrice.setText(price);
            holder.tvIngPrice.setTag(current.getIngredientsModel().getIn_id());
        }
        // Holders are recycled, so the previous bind's listener is detached, and the checked state
        // is cleared and then rebuilt from selectionModel on every bind.
        holder.cbIngredientName.setOnCheckedChangeListener(null);
        holder.cbIngredientName.setChecked(false);
        // A row is checked when its id appears in the selectionModel entry whose id equals mainId.
        // Parent rows match on parent_id, child rows on child_id and ingredient rows on
        // sub_dish_id, as in the toggle below. totalSelected is set to the number of options that
        // entry holds, so a row bound again is not counted twice.
        for (int i = 0; i < selectionModel.size(); i++) {
            if (current.isParent()) {
                if (mainId.equals(selectionModel.get(i).getParent_id())) {
                    if (selectionModel.get(i).getParentDetailsModelList() != null) {
                        List<ParentDetailsModel> parentDetailsModelList = selectionModel.get(i).getParentDetailsModelList();
                        totalSelected = parentDetailsModelList.size();
                        for (int i1 = 0; i1 < parentDetailsModelList.size(); i1++) {
                            if (current.getParentDetailsModel().getParent_d_id().equals(parentDetailsModelList.get(i1).getParent_d_id())) {
                                holder.cbIngredientName.setChecked(true);
                            }
                        }
                    }
                }
            } else if (current.isChild()) {
                if (mainId.equals(selectionModel.get(i).getChild_id())) {
                    if (selectionModel.get(i).getChildDetailsModelList() != null) {
                        List<ChildDetailsModel> childDetailsModelList = selectionModel.get(i).getChildDetailsModelList();
                        totalSelected = childDetailsModelList.size();
                        for (int i1 = 0; i1 < childDetailsModelList.size(); i1++) {
                            if (current.getChildDetailsModel().getChild_d_id().equals(childDetailsModelList.get(i1).getChild_d_id())) {
                                holder.cbIngredientName.setChecked(true);
                            }
                        }
                    }
                }
            } else {
                if (mainId.equals(selectionModel.get(i).getSub_dish_id())) {
                    if (selectionModel.get(i).getIngredientsModelList() != null) {
                        List<IngredientsModel> ingredientsModelList = selectionModel.get(i).getIngredientsModelList();
                        totalSelected = ingredientsModelList.size();
                        for (int i1 = 0; i1 < ingredientsModelList.size(); i1++) {
                            if (current.getIngredientsModel().getIn_id().equals(ingredientsModelList.get(i1).getIn_id())) {
                                holder.cbIngredientName.setChecked(true);
                            }
                        }
                    }
                }
            }
        }

        holder.cbIngredientName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Position, id and price are read from the holder when the click happens, not
                // captured at bind time, so they belong to the row the holder shows now.
                int clickedPosition = holder.getAdapterPosition();
                String clickedId = holder.tvIngPrice.getTag().toString();
                // Keeps only the digits and dots of the displayed price text, and the result is
                // stored on the copied model; a hidden price gives an empty string.
                String clickedPrice = holder.tvIngPrice.getText().toString().replaceAll("[^\\d.]", "");
                if (isChecked) {
                    // Below the cap, the counter is raised and a copy of the row is stored. At the
                    // cap, the box is set back to unchecked, and since this listener is still
                    // attached, that call enters it again with isChecked false.
                    if (totalSelected < maxSelection) {
                        totalSelected++;
                        for (int i = 0; i < selectionModel.size(); i++) {
                            // The row kind comes from the checkbox tag set during binding, not
                            // from the data item.
                            if (holder.cbIngredientName.getTag().toString().equals(parent)) {
                                if (mainId.equals(selectionModel.get(i).getParent_id())) {
                                    // Parents are single choice: the stored list is replaced by a
                                    // list holding only a copy of the clicked parent, with its
                                    // displayed numeric price; the row's own item keeps its price.
                                    List<ParentDetailsModel> parentDetailsModelList = new ArrayList<ParentDetailsModel>();
                                    parentDetailsModelList.add(new Gson().fromJson(new Gson().toJson(data.get(clickedPosition).getParentDetailsModel()), ParentDetailsModel.class));
                                    parentDetailsModelList.get(0).setParent_d_price(clickedPrice);
                                    selectionModel.get(i).setParentDetailsModelList(parentDetailsModelList);
                                }
                            } else if (holder.cbIngredientName.getTag().toString().equals(child)) {
                                if (mainId.equals(selectionModel.get(i).getChild_id())) {
                                    List<ChildDetailsModel> childDetailsModelList = new ArrayList<ChildDetailsModel>();
                                    if (selectionModel.get(i).getChildDetailsModelList() != null) {
                                        childDetailsModelList = selectionModel.get(i).getChildDetailsModelList();
                                    }
                                    // Children and ingredients are multi choice: a copy of the
                                    // clicked item is appended, and a new list is created when none
                                    // exists yet.
                                    int positionOfAdd = childDetailsModelList.size();
                                    childDetailsModelList.add(positionOfAdd, new Gson().fromJson(new Gson().toJson(data.get(clickedPosition).getChildDetailsModel()), ChildDetailsModel.class));
                                    childDetailsModelList.get(positionOfAdd).setChild_d_price(clickedPrice);
                                    selectionModel.get(i).setChildDetailsModelList(childDetailsModelList);
                                }
                            } else {
                                if (mainId.equals(selectionModel.get(i).getSub_dish_id())) {
                                    List<IngredientsModel> ingredientsModelList = new ArrayList<IngredientsModel>();
                                    if (selectionModel.get(i).getIngredientsModelList() != null) {
                                        ingredientsModelList = selectionModel.get(i).getIngredientsModelList();
                                    }
                                    // Same append as for children, this time into the ingredient
                                    // list of the entry whose sub_dish_id equals mainId.
                                    int positionOfAdd = ingredientsModelList.size();
                                    ingredientsModelList.add(positionOfAdd, new Gson().fromJson(new Gson().toJson(data.get(clickedPosition).getIngredientsModel()), IngredientsModel.class));
                                    ingredientsModelList.get(positionOfAdd).setIn_price(clickedPrice);
                                    selectionModel.get(i).setIngredientsModelList(ingredientsModelList);

                                }
                            }
                        }
                    } else {
                        holder.cbIngredientName.setChecked(false);
                    }
                } else {
                    // Unchecking undoes the pick in the matching entry and lowers the counter.
                    for (int i = 0; i < selectionModel.size(); i++) {
                        if (holder.cbIngredientName.getTag().toString().equals(parent)) {
                            if (mainId.equals(selectionModel.get(i).getParent_id())) {
                                // The parent list is cleared as a whole rather than searched, so
                                // any stored parent is dropped.
                                selectionModel.get(i).setParentDetailsModelList(null);
                                totalSelected--;
                            }
                        } else if (holder.cbIngredientName.getTag().toString().equals(child)) {
                            if (mainId.equals(selectionModel.get(i).getChild_id())) {
                                List<ChildDetailsModel> childDetailsModelList = selectionModel.get(i).getChildDetailsModelList();
                                for (int i1 = 0; i1 < childDetailsModelList.size(); i1++) {
                                    String child_d_id = childDetailsModelList.get(i1).getChild_d_id();
                                    if (child_d_id.equals(clickedId)) {
                                        // Removal matches on the id from the price tag, and the
                                        // counter drops once for each removed copy.
                                        selectionModel.get(i).getChildDetailsModelList().remove(i1);
                                        totalSelected--;
                                    }
                                }
                            }
                        } else {
                            if (mainId.equals(selectionModel.get(i).getSub_dish_id())) {
                                List<IngredientsModel> ingredientsModelList = selectionModel.get(i).getIngredientsModelList();
                                for (int i1 = 0; i1 < ingredientsModelList.size(); i1++) {
                                    String in_id = ingredientsModelList.get(i1).getIn_id();
                                    if (in_id.equals(clickedId)) {
                                        selectionModel.get(i).getIngredientsModelList().remove(i1);
                                        totalSelected--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the same list object given to the constructor, now carrying the picks made through
     * the rows.
     */
    List<MIYWSubDishModel> getSelectionModel() {
        return selectionModel;
    }

    // create a ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * tvIngPrice's tag holds the row's id, and cbIngredientName's tag holds its kind; the
         * listener reads both back.
         */
        TextView tvIngPrice;
        CheckBox cbIngredientName;
        LinearLayout llBack;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvIngPrice = (TextView) itemView.findViewById(R.id.tvIngPrice);
            cbIngredientName = (CheckBox) itemView.findViewById(R.id.cbIngredientName);
            llBack = (LinearLayout) itemView.findViewById(R.id.llBack);
        }
    }
}
