/*
 * Shows one checkbox row per ingredient and records which ingredients are selected for each dish,
 * sub-dish and status. The record is a list shared by every instance of the adapter. The number of
 * selections is capped by a per-sub-dish maximum read from the local database. The constructor
 * builds one SelectionModel per ingredient, onBindViewHolder restores checked boxes from those
 * models, and the checkbox listener raises or lowers the models' counters and selected flags.
 * Other code reads the outcome through the static selectionModelList() and empties it with
 * clearSelectionList().
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.SelectionModel;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.MyViewHolder> {

    /**
     * Rows in display order. getItemCount and onBindViewHolder index into this list, and the
     * constructor reads the same list to build the selection models.
     */
    List<IngredientsModel> data = Collections.emptyList();
    /**
     * Holds the row bound most recently. It is overwritten on every bind and is read only within
     * that bind; the listener works from the holder's tags instead.
     */
    IngredientsModel current;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by all adapter instances and outlives them. Each constructor appends
     * to it without clearing, so entries from earlier adapters stay until clearSelectionList is
     * called.
     */
    private static List<SelectionModel> selectionModelList = new ArrayList<>();
    Context mCon;

    /**
     * The database is opened once before the loop and closed after it, so every
     * fetchMaxQuantitySubDishId call has to stay between open and close.
     */
    IngredientAdapter(Context context, List<IngredientsModel> ingredientList) {
        inflater = LayoutInflater.from(context);
        this.data = ingredientList;
        mCon = context;

        DbAdapter mDbHelper = new DbAdapter(mCon);
        mDbHelper.open();

        // Each ingredient gets its own SelectionModel. Three ingredients of one sub-dish therefore
        // give three models with the same dish, sub-dish, status and maximum, each with its own
        // selection counter.
        for (int i = 0; i < ingredientList.size(); i++) {
            String sub_id = ingredientList.get(i).getSub_dish_id();

            // Stays "NF" (no limit) when the cursor has no rows. If there are several rows, the
            // last one wins.
            String maxQuantity = "NF";
            Cursor maxCursor = mDbHelper.fetchMaxQuantitySubDishId(sub_id);
            while (maxCursor.moveToNext()) {
                maxQuantity = maxCursor.getString(maxCursor.getColumnIndex("sub_max_quantity"));
            }
            maxCursor.close();

            // The model gets a fresh one-element list holding a copy of the ingredient's id and
            // name, starting unselected. The rows in data are not changed.
            List<IngredientsModel> ingredientsModels = new ArrayList<>();
            IngredientsModel ingredientsModel = new IngredientsModel();
            ingredientsModel.setIn_id(ingredientList.get(i).getIn_id());
            ingredientsModel.setIn_name(ingredientList.get(i).getIn_name());
            ingredientsModel.setSelected(false);

            ingredientsModels.add(ingredientsModel);

            SelectionModel selectionModel = new SelectionModel(
                    sub_id,
                    ingredientList.get(i).getDish_id(),
                    ingredientList.get(i).getDish_status(),
                    ingredientList.get(i).getIn_name(),
                    maxQuantity,
                    ingredientsModels);

            selectionModelList.add(selectionModel);
        }
        mDbHelper.close();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the context taken in the constructor with the parent's context.
        mCon = parent.getContext();
        View view = inflater.inflate(R.layout.ingredient_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        current = data.get(position);
        // The ingredient id and the dish, sub-dish and status ids are kept in view tags. The
        // restore loop and the listener read them back as strings to match against the selection
        // models.
        holder.cbIngredientName.setTag(current.getIn_id());
        holder.cbIngredientName.setText(current.getIn_name());
        holder.rlDishId.setTag(current.getDish_id());
        holder.rlSubDishId.setTag(current.getSub_dish_id());
        holder.rlDishStatus.setTag(current.getDish_status());

        //Check for already selected items
        for (int i = 0; i < selectionModelList.size(); i++) {
            // A box is checked only when some model matches dish, sub-dish, ingredient and status
            // and is flagged selected. Nothing here unchecks a box, so a non-matching or
            // unselected model leaves it as it is.
            SelectionModel selectionModel = selectionModelList.get(i);

            String dish_id_chk = selectionModel.getDish_id();
            String status_id_chk = selectionModel.getDish_status();
            String sub_dish_id_chk = selectionModel.getSub_dish_id();
            List<IngredientsModel> ingredientsModels = selectionModel.getIngredientsModels();

            for (int m = 0; m < ingredientsModels.size(); m++) {
                IngredientsModel ingredientsModel = ingredientsModels.get(m);

                String ingredient_chk = ingredientsModel.getIn_id();
                boolean isChecked = ingredientsModel.isSelected();

                if (dish_id_chk.equals(holder.rlDishId.getTag().toString())) {
                    if (sub_dish_id_chk.equals(holder.rlSubDishId.getTag().toString())) {
                        if (holder.cbIngredientName.getTag().toString().equals(ingredient_chk)) {
                            if (holder.rlDishStatus.getTag().toString().equals(status_id_chk)) {
                                if (isChecked)
                                    holder.cbIngredientName.setChecked(true);
                            }
                        }
                    }
                }
            }
        }

        // The listener is attached after the restore loop, so boxes checked by that loop in this
        // call do not trigger it. It finds models by comparing the holder's tags, not by position.
        holder.cbIngredientName.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    for (int i = 0; i < selectionModelList.size(); i++) {
                        SelectionModel selectionModel = selectionModelList.get(i);

                        String dish_id_chk = selectionModel.getDish_id();
                        String status_id_chk = selectionModel.getDish_status();
                        String sub_dish_id_chk = selectionModel.getSub_dish_id();
                        // max is either "NF" for no limit or a number string. Any other text makes
                        // Integer.parseInt throw NumberFormatException when a box is checked.
                        String max = selectionModel.getSub_dish_max_quantity();
                        int total = selectionModel.getTotalSelected();

                        List<IngredientsModel> ingredientsModels = selectionModel.getIngredientsModels();

                        for (int m = 0; m < ingredientsModels.size(); m++) {
                            IngredientsModel ingredientsModel = ingredientsModels.get(m);

                            String ingredient_chk = ingredientsModel.getIn_id();

                            if (dish_id_chk.equals(holder.rlDishId.getTag().toString())) {
                                if (sub_dish_id_chk.equals(holder.rlSubDishId.getTag().toString())) {
                                    if (status_id_chk.equals(holder.rlDishStatus.getTag().toString())) {
                                        // At the limit the box is turned back off. That
                                        // setChecked(false) fires this listener again with isChecked
                                        // false.
                                        if (!max.equals("NF") && Integer.parseInt(max) == total) {
                                            holder.cbIngredientName.setChecked(false);
                                        } else {
                                            // Below the limit, every matching model's counter
                                            // rises by one, and only the model holding this
                                            // ingredient is flagged. For example, with max "2" and
                                            // a counter of 0, two checks in the sub-dish bring the
                                            // counter to 2, and a third check finds 2 == 2 and
                                            // unchecks the box.
                                            selectionModelList.get(i).setTotalSelected(total+1);
                                            if (holder.cbIngredientName.getTag().toString().equals(ingredient_chk)) {
                                                selectionModelList.get(i).getIngredientsModels().get(m).setSelected(true);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                } else {
                    // Runs both when the user unchecks a box and when the limit branch above calls
                    // setChecked(false).
                    for (int i = 0; i < selectionModelList.size(); i++) {
                        SelectionModel selectionModel = selectionModelList.get(i);

                        // Unlike the checking branch, status is compared first here, then dish,
                        // then sub-dish.
                        String status_id_chk = selectionModel.getDish_status();
                        String dish_id_chk = selectionModel.getDish_id();
                        String sub_dish_id_chk = selectionModel.getSub_dish_id();
                        String max = selectionModel.getSub_dish_max_quantity();
                        int total = selectionModel.getTotalSelected();

                        List<IngredientsModel> ingredientsModels = selectionModel.getIngredientsModels();

                        for (int m = 0; m < ingredientsModels.size(); m++) {
                            IngredientsModel ingredientsModel = ingredientsModels.get(m);

                            String ingredient_chk = ingredientsModel.getIn_id();

                            if (status_id_chk.equals(holder.rlDishStatus.getTag().toString())) {
                                if (dish_id_chk.equals(holder.rlDishId.getTag().toString())) {
                                    if (sub_dish_id_chk.equals(holder.rlSubDishId.getTag().toString())) {
                                        // Every model matching dish, sub-dish and status is
                                        // decremented; only the one holding this ingredient is
                                        // unselected.
                                        selectionModelList.get(i).setTotalSelected(total-1);
                                        if (holder.cbIngredientName.getTag().toString().equals(ingredient_chk)) {
                                            selectionModelList.get(i).getIngredientsModels().get(m).setSelected(false);
                                        }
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
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. RecyclerView therefore reuses a
        // holder only for the same position, and onCreateViewHolder runs once for each position it
        // shows.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbIngredientName;
        RelativeLayout rlDishId, rlSubDishId, rlDishStatus;

        public MyViewHolder(View itemView) {
            super(itemView);

            cbIngredientName = (CheckBox) itemView.findViewById(R.id.cbIngredientName);

            rlDishId = (RelativeLayout) itemView.findViewById(R.id.rlDishId);
            rlSubDishId = (RelativeLayout) itemView.findViewById(R.id.rlSubDishId);
            rlDishStatus = (RelativeLayout) itemView.findViewById(R.id.rlDishStatus);
        }
    }

    /**
     * Returns the shared list itself, not a copy, so callers see and can change the live selection
     * state.
     */
    public static List<SelectionModel> selectionModelList() {
        return selectionModelList;
    }

    public static void clearSelectionList() {
        // Empties the list shared by every adapter, losing all counters and flags. Boxes bound
        // afterwards find nothing to restore.
        selectionModelList().clear();
    }

}
