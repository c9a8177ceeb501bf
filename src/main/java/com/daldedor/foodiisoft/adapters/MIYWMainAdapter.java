/*
 * Shows the rows of a dish's customisation (parent groups, child groups or plain sub-dishes) and
 * lets the cashier pick options for each. Tapping a row's card opens a dialog that lists that
 * row's options through MIYWSubAdapter, capped at a maximum count, and makes sure the shared
 * selectionModel holds an entry for that row. Cancel removes the row's matching entries; Confirm
 * adopts the sub adapter's list and drops entries left without picks. Either button then
 * recomputes the dish total (database base price plus every selected option price) and writes it
 * into CashierMenuAdapter.tvTotalPrice. The database helper is opened in the constructor and used
 * for price and child lookups.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.MIYWDetailsModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;

import java.util.ArrayList;
import java.util.List;

class MIYWMainAdapter extends RecyclerView.Adapter<MIYWMainAdapter.MyViewHolder> {

    /**
     * Rows to display; holds the list passed to the constructor, and the click handler reads each
     * row's detail lists from it by adapter position.
     */
    private List<MIYWSubDishModel> mainData = new ArrayList<>();
    /**
     * Selections across all rows of this dish, one entry per opened row, keyed by parent id, child
     * id or sub-dish id, with "NF" in the fields that do not apply. Confirm replaces it with the
     * sub adapter's list; updatePrice and getSelectionModel read it.
     */
    private List<MIYWSubDishModel> selectionModel = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Opened in the constructor so updatePrice and removeChildDetails can query it straight away.
     */
    private DbAdapter mDbHelper;
    /**
     * Adapter of the most recently opened dialog; Confirm reads the edited selection back from it.
     */
    private MIYWSubAdapter subAdapter;
    /**
     * Currency prefix placed before the total written into CashierMenuAdapter.tvTotalPrice.
     */
    private String rupee;

    MIYWMainAdapter(Context context, List<MIYWSubDishModel> data) {
        inflater = LayoutInflater.from(context);
        this.mainData = data;
        this.context = context;
        // Resolved once here so each price update does not look up the resource again.
        rupee = context.getResources().getString(R.string.rs);
        mDbHelper = new DbAdapter(context);
        mDbHelper.open();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dialogs built in the click handler use this parent context instead of the one given to
        // the constructor.
        context = parent.getContext();
        View view = inflater.inflate(R.layout.customize_item_rec_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MIYWSubDishModel current = mainData.get(position);
        // The row's ids are stored as view tags and read back on click: rlBack holds the dish id,
        // tvSubDishName the row's own id, tvSelected a type marker string and cvChoose the maximum
        // count.
        holder.rlBack.setTag("" + current.getDish_id());
        // isParent is tested before isChild, and anything else is a plain sub-dish. Parent rows
        // set no cvChoose tag because their maximum is fixed at 1 on click.
        if (current.isParent()) {
            holder.tvSubDishName.setText(current.getParent_name());
            holder.tvSubDishName.setTag(current.getParent_id());
            holder.tvSelected.setTag(context.getString(R.string.parent));
        } else if (current.isChild()) {
            holder.tvSubDishName.setText(current.getChild_name());
            holder.tvSubDishName.setTag(current.getChild_id());
            holder.cvChoose.setTag(current.getChild_max());
            holder.tvSelected.setTag(context.getString(R.string.child));
        } else {
            holder.tvSubDishName.setText(current.getSub_dish_name());
            holder.tvSubDishName.setTag(current.getSub_dish_id());
            holder.cvChoose.setTag(current.getSub_dish_max_quantity());
            holder.tvSelected.setTag(context.getString(R.string.already_added));
        }

        holder.cvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position is read at click time, so it matches mainData even if rows moved after
                // binding.
                final int clickedPosition = holder.getAdapterPosition();
                final String dishId = holder.rlBack.getTag().toString();
                // autoDismiss(false) and cancelable(false) mean the dialog closes only through the
                // Cancel or Confirm handlers below.
                final MaterialDialog chooseCustomDialog = new MaterialDialog.Builder(context)
                        .title("Extra")
                        .autoDismiss(false)
                        .cancelable(false)
                        .customView(R.layout.custom_extra, false)
                        .show();

                TextView tvMaxSelection = (TextView) chooseCustomDialog.findViewById(R.id.tvMaxSelection);
                TextView tvCancel = (TextView) chooseCustomDialog.findViewById(R.id.tvCancel);
                TextView tvConfirm = (TextView) chooseCustomDialog.findViewById(R.id.tvConfirm);
                RecyclerView rvIngredient = (RecyclerView) chooseCustomDialog.findViewById(R.id.rvIngredient);

                chooseCustomDialog.setTitle(holder.tvSubDishName.getText().toString());

                List<MIYWDetailsModel> MIYWDetailsModelList = new ArrayList<>();
                // Declared final so the sub adapter and the button listeners can capture it; each
                // branch assigns it exactly once.
                final int maxSubSelection;

                final String clickedId = holder.tvSubDishName.getTag().toString();
                // The type marker is compared with the same string resources set in
                // onBindViewHolder to pick one of three branches.
                final String clickedType = holder.tvSelected.getTag().toString();

                if (clickedType.equals(context.getString(R.string.parent))) {
                    // A parent group always allows a single option, e.g. the label ends in "1
                    // options.".
                    maxSubSelection = 1;
                    tvMaxSelection.setText(context.getString(R.string.max_selection) + maxSubSelection + " options.");

                    // Wraps each parent detail in an MIYWDetailsModel flagged parent so the sub
                    // adapter can tell the three kinds apart.
                    for (int i = 0; i < mainData.get(clickedPosition).getParentDetailsModelList().size(); i++) {
                        MIYWDetailsModel detailsModel = new MIYWDetailsModel();
                        detailsModel.setParent(true);
                        detailsModel.setChild(false);
                        detailsModel.setParentDetailsModel(mainData.get(clickedPosition).getParentDetailsModelList().get(i));
                        MIYWDetailsModelList.add(detailsModel);
                    }

                    // The placeholder is added only when no entry has this parent id yet, so
                    // reopening a row keeps its earlier picks.
                    boolean dataFound = false;
                    for (int i = 0; i < selectionModel.size(); i++) {
                        if (clickedId.equals(selectionModel.get(i).getParent_id())) {
                            dataFound = true;
                        }
                    }
                    if (!dataFound) {
                        // Placeholder for a parent row: only dish id, parent id and name are real,
                        // the rest is "NF", and no detail list is set here.
                        MIYWSubDishModel subDishModel = new MIYWSubDishModel();
                        subDishModel.setDish_id(dishId);
                        subDishModel.setSub_dish_id("NF");
                        subDishModel.setSub_dish_name("NF");
                        subDishModel.setSub_dish_max_quantity("NF");
                        subDishModel.setParent_id(clickedId);
                        subDishModel.setParent_name(holder.tvSubDishName.getText().toString());
                        subDishModel.setParent(true);
                        subDishModel.setChild_id("NF");
                        subDishModel.setChild_name("NF");
                        subDishModel.setChild_max("NF");
                        subDishModel.setChild(false);
                        selectionModel.add(subDishModel);
                    }

                } else if (clickedType.equals(context.getString(R.string.child))) {
                    // Maximum comes from the card tag set at bind time, e.g. tag "3" gives 3 and
                    // the label "...3 options."; a tag that is not an integer makes parseInt
                    // throw.
                    maxSubSelection = Integer.parseInt(holder.cvChoose.getTag().toString());
                    tvMaxSelection.setText(context.getString(R.string.max_selection) + maxSubSelection + " options.");
                    for (int i = 0; i < mainData.get(clickedPosition).getChildDetailsModelList().size(); i++) {
                        MIYWDetailsModel detailsModel = new MIYWDetailsModel();
                        detailsModel.setParent(false);
                        detailsModel.setChild(true);
                        Log.d("child model", "" + mainData.get(clickedPosition).getChildDetailsModelList().toString());
                        detailsModel.setChildDetailsModel(mainData.get(clickedPosition).getChildDetailsModelList().get(i));
                        MIYWDetailsModelList.add(detailsModel);
                    }

                    // Same duplicate check as the parent branch, matched on child id.
                    boolean dataFound = false;
                    for (int i = 0; i < selectionModel.size(); i++) {
                        if (clickedId.equals(selectionModel.get(i).getChild_id())) {
                            dataFound = true;
                        }
                    }
                    if (!dataFound) {
                        // Placeholder for a child row; child_max keeps the parsed maximum as a
                        // string.
                        MIYWSubDishModel subDishModelForChild = new MIYWSubDishModel();
                        subDishModelForChild.setDish_id(dishId);
                        subDishModelForChild.setSub_dish_id("NF");
                        subDishModelForChild.setSub_dish_name("NF");
                        subDishModelForChild.setSub_dish_max_quantity("NF");
                        subDishModelForChild.setParent_id("NF");
                        subDishModelForChild.setParent_name("NF");
                        subDishModelForChild.setParent(false);
                        subDishModelForChild.setChild_id(clickedId);
                        subDishModelForChild.setChild_name(holder.tvSubDishName.getText().toString());
                        subDishModelForChild.setChild_max(String.valueOf(maxSubSelection));
                        subDishModelForChild.setChild(true);
                        selectionModel.add(subDishModelForChild);
                    }
                } else {
                    // Plain sub-dishes read their maximum quantity from the card tag the same way
                    // as child rows.
                    maxSubSelection = Integer.parseInt(holder.cvChoose.getTag().toString());
                    tvMaxSelection.setText(context.getString(R.string.max_selection) + maxSubSelection + " options.");
                    // Sub-dish rows list ingredients, with both parent and child flags false.
                    for (int i = 0; i < mainData.get(clickedPosition).getIngredientsModelList().size(); i++) {
                        MIYWDetailsModel detailsModel = new MIYWDetailsModel();
                        detailsModel.setParent(false);
                        detailsModel.setChild(false);
                        detailsModel.setIngredientsModel(mainData.get(clickedPosition).getIngredientsModelList().get(i));
                        MIYWDetailsModelList.add(detailsModel);
                    }

                    // Duplicate check matched on sub-dish id.
                    boolean dataFound = false;
                    for (int i = 0; i < selectionModel.size(); i++) {
                        if (clickedId.equals(selectionModel.get(i).getSub_dish_id())) {
                            dataFound = true;
                        }
                    }
                    if (!dataFound) {
                        // Placeholder for a sub-dish row; only the sub-dish fields and dish id
                        // carry real values.
                        MIYWSubDishModel subDishModel = new MIYWSubDishModel();
                        subDishModel.setDish_id(dishId);
                        subDishModel.setSub_dish_id(clickedId);
                        subDishModel.setSub_dish_name(holder.tvSubDishName.getText().toString());
                        subDishModel.setSub_dish_max_quantity(String.valueOf(maxSubSelection));
                        subDishModel.setParent_id("NF");
                        subDishModel.setParent_name("NF");
                        subDishModel.setParent(false);
                        subDishModel.setChild_id("NF");
                        subDishModel.setChild_name("NF");
                        subDishModel.setChild_max("NF");
                        subDishModel.setChild(false);
                        selectionModel.add(subDishModel);
                    }
                }

                Log.d("detailsModel", "" + MIYWDetailsModelList.toString());

                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                rvIngredient.setHasFixedSize(true);

                // use a linear layout manager
                LinearLayoutManager llm = new LinearLayoutManager(context);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                // The option list scrolls vertically inside the dialog.
                rvIngredient.setLayoutManager(llm);

                // The sub adapter receives the shared selectionModel list, the cap and the clicked
                // row id.
                subAdapter = new MIYWSubAdapter(context, maxSubSelection, MIYWDetailsModelList, selectionModel, clickedId);
                rvIngredient.setAdapter(subAdapter);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel removes the entries whose id matches the clicked row, chosen by
                        // the same type marker as on open.
                        if (clickedType.equals(context.getString(R.string.parent))) {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                if (clickedId.equals(selectionModel.get(i).getParent_id())) {
                                    selectionModel.remove(i);
                                }
                            }

                            // Clearing a parent also removes the entries of every child the
                            // database lists under that parent id.
                            removeChildDetails(clickedId);

                        } else if (clickedType.equals(context.getString(R.string.child))) {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                if (clickedId.equals(selectionModel.get(i).getChild_id())) {
                                    selectionModel.remove(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                if (clickedId.equals(selectionModel.get(i).getSub_dish_id())) {
                                    selectionModel.remove(i);
                                }
                            }
                        }

                        // update price of dish
                        chooseCustomDialog.dismiss();
                        // Price is recomputed after the removals above, so the total drops by the
                        // cancelled options.
                        String finalPrice = updatePrice(dishId);
                        // The total is written into a static TextView held by CashierMenuAdapter.
                        CashierMenuAdapter.tvTotalPrice.setText(rupee + " " + finalPrice);
                        Log.d("selection model cancel", selectionModel.toString());
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm takes the sub adapter's list as the new selectionModel. An entry
                        // for this row is then dropped when its detail list is null or empty.
                        selectionModel = subAdapter.getSelectionModel();

                        // Confirm for a parent row also calls removeChildDetails, so entries for
                        // that parent's children are cleared even when the parent keeps its picks.
                        if (clickedType.equals(context.getString(R.string.parent))) {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                // An entry is dropped only when it matches the clicked parent id
                                // and its detail list is null or empty, i.e. the row was opened
                                // but nothing was picked.
                                if (clickedId.equals(selectionModel.get(i).getParent_id()) && (selectionModel.get(i).getParentDetailsModelList() == null || selectionModel.get(i).getParentDetailsModelList().size() <= 0)) {
                                    selectionModel.remove(i);
                                }
                            }
                            removeChildDetails(clickedId);
                        } else if (clickedType.equals(context.getString(R.string.child))) {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                // Same rule for a child row, tested on the child detail list.
                                if (clickedId.equals(selectionModel.get(i).getChild_id()) && (selectionModel.get(i).getChildDetailsModelList() == null || selectionModel.get(i).getChildDetailsModelList().size() <= 0)) {
                                    selectionModel.remove(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < selectionModel.size(); i++) {
                                // Same rule for a sub-dish row, tested on the ingredient list.
                                if (clickedId.equals(selectionModel.get(i).getSub_dish_id()) && (selectionModel.get(i).getIngredientsModelList() == null || selectionModel.get(i).getIngredientsModelList().size() <= 0)) {
                                    selectionModel.remove(i);
                                }
                            }
                        }

                        Log.d("selection model done", selectionModel.toString());
                        Log.d("data model done", mainData.toString());


                        //update price of dish
                        String finalPrice = updatePrice(dishId);
                        // The total is updated before dismissing, from the selection just adopted
                        // from the sub adapter.
                        CashierMenuAdapter.tvTotalPrice.setText(rupee + " " + finalPrice);
                        chooseCustomDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView does not reuse a
     * holder bound at another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mainData.size();
    }

    /**
     * Caches the row views that onBindViewHolder tags and the click handler reads back.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubDishName, tvSelected;
        CardView cvChoose;
        RelativeLayout rlBack;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvSubDishName = (TextView) itemView.findViewById(R.id.tvSubDishName);
            tvSelected = (TextView) itemView.findViewById(R.id.tvSelected);
            cvChoose = (CardView) itemView.findViewById(R.id.cvChoose);
            rlBack = (RelativeLayout) itemView.findViewById(R.id.rlBack);
        }
    }

    /**
     * Total for one dish: base price from the database plus the price of every parent detail,
     * child detail and ingredient in each selection entry. Characters other than digits and '.'
     * are stripped before parsing, and prices empty after stripping are skipped. Example: base
     * "₹100", a parent option "+20" and an ingredient "15.5" give 100 + 20 + 15.5 = 135.5,
     * returned as "135.5".
     */
    private String updatePrice(String dishId) {
        //update price of dish
        float mainDishPrice = 0;
        Cursor dishPriceCursor = mDbHelper.fetchDishPrice(dishId);
        // If the cursor has several rows the last one wins; with no rows the base price stays 0.
        while (dishPriceCursor.moveToNext()) {
            mainDishPrice = Float.parseFloat(dishPriceCursor.getString(dishPriceCursor.getColumnIndex("dish_price")).replaceAll("[^\\d.]", ""));
        }
        dishPriceCursor.close();

        // Option prices are added on top of the base, across every entry in selectionModel, not
        // only the rows of the open dialog.
        float finalPrice = mainDishPrice;

        for (int i = 0; i < selectionModel.size(); i++) {
            List<ParentDetailsModel> parentDetailsModelList = selectionModel.get(i).getParentDetailsModelList();
            // Placeholder entries may carry no list of a given kind, so each list is null-checked
            // before summing.
            if (parentDetailsModelList != null) {
                for (int i1 = 0; i1 < parentDetailsModelList.size(); i1++) {
                    String price = parentDetailsModelList.get(i1).getParent_d_price();
                    // A price such as "free" becomes empty after stripping and adds nothing
                    // instead of failing to parse.
                    if (!price.replaceAll("[^\\d.]", "").equals("")) {
                        finalPrice += Float.parseFloat(price.replaceAll("[^\\d.]", ""));
                    }
                }
            }
            List<ChildDetailsModel> childDetailsModelList = selectionModel.get(i).getChildDetailsModelList();
            if (childDetailsModelList != null) {
                for (int i1 = 0; i1 < childDetailsModelList.size(); i1++) {
                    String price = childDetailsModelList.get(i1).getChild_d_price();
                    if (!price.replaceAll("[^\\d.]", "").equals("")) {
                        finalPrice += Float.parseFloat(price.replaceAll("[^\\d.]", ""));
                    }
                }
            }
            List<IngredientsModel> ingredientsModelList = selectionModel.get(i).getIngredientsModelList();
            if (ingredientsModelList != null) {
                for (int i1 = 0; i1 < ingredientsModelList.size(); i1++) {
                    String price = ingredientsModelList.get(i1).getIn_price();
                    if (!price.replaceAll("[^\\d.]", "").equals("")) {
                        finalPrice += Float.parseFloat(price.replaceAll("[^\\d.]", ""));
                    }
                }
            }
        }
        // String.valueOf on a float keeps one decimal for whole numbers, e.g. 100 becomes "100.0".
        return String.valueOf(finalPrice);
    }

    /**
     * Looks up the child ids that belong to the given parent and removes the selection entries
     * carrying those child ids.
     */
    private void removeChildDetails(String parent_id) {
        //if case of parent remove child also in case of selection un done
        Cursor childIdCursor = mDbHelper.fetchChildByParentId(parent_id);
        while (childIdCursor.moveToNext()) {
            // Each child id from the cursor is matched against the child_id field of the entries,
            // which is "NF" on parent and sub-dish placeholders.
            String child_id = childIdCursor.getString(childIdCursor.getColumnIndex("child_id"));
            for (int i = 0; i < selectionModel.size(); i++) {
                if (child_id.equals(selectionModel.get(i).getChild_id())) {
                    selectionModel.remove(i);
                }
            }
        }
        childIdCursor.close();
    }

    /**
     * Returns the live list itself, so callers see later edits made by the dialog buttons.
     */
    List<MIYWSubDishModel> getSelectionModel() {
        return selectionModel;
    }
}
