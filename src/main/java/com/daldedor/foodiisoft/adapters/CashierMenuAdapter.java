/*
 * Shows menu dishes as rows with name, code, price, image and a veg or non-veg marker, and turns a
 * tap on a row into an order entry passed to CashierHome.add, but only while
 * CashierHome.checkData() returns true. Dishes whose customization flag is "1" first open a dialog
 * that reads parents, children, sub-dishes and ingredients from DbAdapter into one flat list shown
 * by MIYWMainAdapter. Pressing Done there copies the dialog's total and selection model into the
 * order before it is added. animateTo brings the shown list in line with a new one by removals,
 * then additions, then moves, and keeps count index-aligned with data throughout.
 */
package com.daldedor.foodiisoft.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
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
import com.daldedor.foodiisoft.activities.CashierHome;
import com.daldedor.foodiisoft.models.CashierMenuModel;
import com.daldedor.foodiisoft.models.CashierOrdersModel;
import com.daldedor.foodiisoft.models.ChildDetailsModel;
import com.daldedor.foodiisoft.models.IngredientsModel;
import com.daldedor.foodiisoft.models.MIYWSubDishModel;
import com.daldedor.foodiisoft.models.ParentDetailsModel;
import com.daldedor.foodiisoft.utils.LayoutManagerRecyclerView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CashierMenuAdapter extends RecyclerView.Adapter<CashierMenuAdapter.MyViewHolder> {

    Context mCon;
    /**
     * The empty default is replaced by the constructor's list, which this adapter then edits in
     * place through add, remove, set and move.
     */
    List<CashierMenuModel> data = Collections.emptyList();
    private LayoutInflater inflater;
    CashierMenuModel current;
    /**
     * Created here and only read for getItemCount, which gives the insert position passed to
     * CashierHome.add.
     */
    private CashierOrdersAdapter adpOrdered;
    private String rupee;
    /**
     * Replaced each time the customization dialog opens, so Done always reads the selection model
     * of the dialog it belongs to.
     */
    private MIYWMainAdapter miywMainAdapter;
    /**
     * Opened once in the constructor; miywWorkDialog runs all its queries through it.
     */
    private DbAdapter mDbHelper;
    /**
     * Holds one quantity per list position, by the same index as data. It starts at 0 for each
     * row, follows data through every add, remove and move, and only updateItem sets a quantity.
     */
    private List<Integer> count;
    /**
     * Static, so it is shared through the class; it points at the total view of the most recently
     * opened dialog, and Done reads its text as the order price.
     */
    static TextView tvTotalPrice;

    // Constructor
    public CashierMenuAdapter(Context context, List<CashierMenuModel> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        // One zero per dish, e.g. three dishes give [0, 0, 0], so count starts the same length as
        // data.
        this.count = new ArrayList<>(Collections.nCopies(data.size(), 0));
        adpOrdered = new CashierOrdersAdapter(context);
        mCon = context;
        rupee = mCon.getResources().getString(R.string.rs);
        mDbHelper = new DbAdapter(mCon);
        // Must be open before the first tap on a customizable dish, because miywWorkDialog queries
        // it with no further setup.
        mDbHelper.open();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        mCon = parent.getContext();
        View view = inflater.inflate(R.layout.today_menu_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Get current position of item in recyclerview to bind data and assign values from list
        current = data.get(position);
        // Values go into view tags because the click listener reads them back from the holder; the
        // field current is overwritten by every bind, so it cannot be trusted at click time.
        holder.tvDish.setTag(current.getDishId());
        holder.tvDish.setText(current.getDish());
        holder.tvDish.setSelected(true);
        holder.tvDishCode.setText(current.getCode());
        holder.tvDishCode.setTag(current.getCode());
        holder.tvDishPrice.setText(rupee + " " + current.getPrice());
        holder.tvDishPrice.setTag(current.getStatus());            // Using price view tag for status
        holder.dish_image.setTag(current.getMiyw());                    // Using image tag for miyw flag
        holder.rlClick.setTag(position);                           // Using layout for position

        // The image address is the imgPrefix string joined to the dish's image name; the launcher
        // icon shows while loading and if loading fails.
        String imgPrefix = mCon.getResources().getString(R.string.imgPrefix);
        Picasso.with(mCon)
                .load(imgPrefix + current.getImage())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.dish_image);

        String type = current.getType();
        // Reset to visible first because a recycled holder may have been hidden by the default
        // branch on an earlier bind.
        holder.vType.setVisibility(View.VISIBLE);
        switch (type) {
            case "0":
                holder.vType.setBackground(ContextCompat.getDrawable(mCon, R.drawable.circle_veg));
                break;
            case "1":
                holder.vType.setBackground(ContextCompat.getDrawable(mCon, R.drawable.circle_non_veg));
                break;
            default:
                holder.vType.setVisibility(View.GONE);
                break;
        }

        holder.rlClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing at all unless CashierHome.checkData() allows it.
                if (CashierHome.checkData()) {
                    CashierOrdersModel orderedDish = new CashierOrdersModel();
                    orderedDish.setDish(holder.tvDish.getText().toString());
                    // Every tap starts the order at quantity "1"; the price is copied from the
                    // shown text, so it carries the rupee prefix and a space.
                    orderedDish.setQuan("1");
                    orderedDish.setDishId(holder.tvDish.getTag().toString());
                    orderedDish.setPrice(holder.tvDishPrice.getText().toString());
                    orderedDish.setStatus(holder.tvDishPrice.getTag().toString());
                    orderedDish.setMiyw(holder.dish_image.getTag().toString());
                    // Check if dish need customization through miyw work
                    if (holder.dish_image.getTag().toString().equals("1")) {
                        // For customizable dishes nothing is added on tap; the order is only added
                        // from the dialog's Done button.
                        miywWorkDialog(orderedDish);
                    } else {
                        CashierHome.dAdded = true;
                        // Appends at the index given by adpOrdered's item count.
                        CashierHome.add(adpOrdered.getItemCount(), orderedDish);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void miywWorkDialog(final CashierOrdersModel orderedDish) {
        String dish_name = orderedDish.getDish();
        String dish_price = orderedDish.getPrice();
        final String dish_id = orderedDish.getDishId();

        // With cancelable and autoDismiss both off, the dialog closes only through the Cancel or
        // Done handlers below.
        MaterialDialog customMiywDialog = new MaterialDialog.Builder(mCon).
                title("Customization Item")
                .cancelable(false)
                .autoDismiss(false)
                .customView(R.layout.custom_customize_item, false)
                .show();

        final RecyclerView rvSubDish;
        final TextView tvCancel, tvDishName, tvDone;
        final TextView tvBasePrice;

        rvSubDish = (RecyclerView) customMiywDialog.findViewById(R.id.rvSubDish);

        tvDishName = (TextView) customMiywDialog.findViewById(R.id.tvDishName);

        tvBasePrice = (TextView) customMiywDialog.findViewById(R.id.tvBasePrice);

        tvCancel = (TextView) customMiywDialog.findViewById(R.id.tvCancel);
        tvDone = (TextView) customMiywDialog.findViewById(R.id.tvDone);
        tvTotalPrice = (TextView) customMiywDialog.findViewById(R.id.tvTotalPrice);

        tvDishName.setText(dish_name);
        tvBasePrice.setText(dish_price);
        // The total starts equal to the base price; Done uses whatever the total view shows when
        // it is pressed.
        tvTotalPrice.setText(dish_price);


        rvSubDish.setHasFixedSize(true);

        LayoutManagerRecyclerView llm = new LayoutManagerRecyclerView(mCon);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvSubDish.setLayoutManager(llm);
        // Rows are added in this order: for each parent, the parent row and then each of its child
        // rows; after all parents come the sub-dish rows. For example, one parent with two
        // children plus one sub-dish gives [parent, child, child, sub-dish]. Fields that do not
        // apply to a row's kind hold "NF".
        final List<MIYWSubDishModel> miywData = new ArrayList<>();

        Cursor parentCursor = mDbHelper.fetchParentByDishId(dish_id);
        while (parentCursor.moveToNext()) {
            String parent_id = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
            String parent_name = parentCursor.getString(parentCursor.getColumnIndex("parent_name"));
            MIYWSubDishModel subDishModel = new MIYWSubDishModel();
            subDishModel.setDish_id(dish_id);
            subDishModel.setSub_dish_id("NF");
            subDishModel.setSub_dish_name("NF");
            subDishModel.setSub_dish_max_quantity("NF");
            subDishModel.setParent_id(parent_id);
            subDishModel.setParent_name(parent_name);
            // A parent row has isParent true and isChild false; this flag pair is what tells the
            // row kinds apart in miywData.
            subDishModel.setParent(true);
            subDishModel.setChild_id("NF");
            subDishModel.setChild_name("NF");
            subDishModel.setChild_max("NF");
            subDishModel.setChild(false);

            // Fetching details for parent and its child
            List<ParentDetailsModel> parentDetailsModelList = new ArrayList<>();
            // The parent's option rows are gathered into a list on the parent row itself rather
            // than added as separate rows.
            Cursor parentDetailsCursor = mDbHelper.fetchParentDetailsByParentId((parent_id));
            while (parentDetailsCursor.moveToNext()) {
                String parent_d_id = parentDetailsCursor.getString(parentDetailsCursor.getColumnIndex("parent_d_id"));
                String parent_d_name = parentDetailsCursor.getString(parentDetailsCursor.getColumnIndex("parent_d_name"));
                String parent_d_price = parentDetailsCursor.getString(parentDetailsCursor.getColumnIndex("parent_d_price"));

                ParentDetailsModel parentDetailsModel = new ParentDetailsModel();
                parentDetailsModel.setParent_id(parent_id);
                parentDetailsModel.setParent_d_id(parent_d_id);
                parentDetailsModel.setParent_d_name(parent_d_name);
                parentDetailsModel.setParent_d_price(parent_d_price);
                parentDetailsModelList.add(parentDetailsModel);
            }
            parentDetailsCursor.close();
            subDishModel.setParentDetailsModelList(parentDetailsModelList);
            miywData.add(subDishModel);

            Cursor childCursor = mDbHelper.fetchChildByParentId(parent_id);
            while (childCursor.moveToNext()) {
                String child_id = childCursor.getString(childCursor.getColumnIndex("child_id"));
                String child_name = childCursor.getString(childCursor.getColumnIndex("child_name"));
                String child_max = childCursor.getString(childCursor.getColumnIndex("child_max"));
                MIYWSubDishModel subDishModelForChild = new MIYWSubDishModel();
                subDishModelForChild.setDish_id(dish_id);
                subDishModelForChild.setSub_dish_id("NF");
                subDishModelForChild.setSub_dish_name("NF");
                subDishModelForChild.setSub_dish_max_quantity("NF");
                // Child rows keep "NF" as parent_id, so a child is tied to its parent only by
                // coming right after it in miywData.
                subDishModelForChild.setParent_id("NF");
                subDishModelForChild.setParent_name("NF");
                subDishModelForChild.setParent(false);
                subDishModelForChild.setChild_id(child_id);
                subDishModelForChild.setChild_name(child_name);
                subDishModelForChild.setChild_max(child_max);
                subDishModelForChild.setChild(true);

                List<ChildDetailsModel> childDetailsModelList = new ArrayList<>();
                Cursor childDetailsCursor = mDbHelper.fetchChildDetailsByChildId(child_id);
                while (childDetailsCursor.moveToNext()) {
                    String child_d_id = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_d_id"));
                    String child_d_name = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_d_name"));
                    String child_d_price = childDetailsCursor.getString(childDetailsCursor.getColumnIndex("child_d_price"));
                    ChildDetailsModel childDetailsModel = new ChildDetailsModel();
                    childDetailsModel.setChild_d_id(child_d_id);
                    childDetailsModel.setChild_id(child_id);
                    childDetailsModel.setChild_d_name(child_d_name);
                    childDetailsModel.setChild_d_price(child_d_price);
                    childDetailsModelList.add(childDetailsModel);
                }
                childDetailsCursor.close();
                subDishModelForChild.setChildDetailsModelList(childDetailsModelList);
                miywData.add(subDishModelForChild);
            }
            childCursor.close();
        }
        parentCursor.close();


        // Sub-dish rows set both isParent and isChild to false, which marks them apart from the
        // rows above.
        Cursor c = mDbHelper.fetchSubDishByDishId(dish_id);
        while (c.moveToNext()) {
            String dishId = c.getString(c.getColumnIndex("dish_id"));
            String subDishId = c.getString(c.getColumnIndex("sub_dish_id"));
            String subDishName = c.getString(c.getColumnIndex("sub_dish_name"));
            String subDishMaxQuantity = c.getString(c.getColumnIndex("sub_max_quantity"));
            MIYWSubDishModel subDishModel = new MIYWSubDishModel();
            subDishModel.setDish_id(dishId);
            subDishModel.setSub_dish_id(subDishId);
            subDishModel.setSub_dish_name(subDishName);
            subDishModel.setSub_dish_max_quantity(subDishMaxQuantity);
            subDishModel.setParent_id("NF");
            subDishModel.setParent_name("NF");
            subDishModel.setParent(false);
            subDishModel.setChild_id("NF");
            subDishModel.setChild_name("NF");
            subDishModel.setChild_max("NF");
            subDishModel.setChild(false);

            // Fetching values for ingredients
            List<IngredientsModel> ingData = new ArrayList<>();
            Cursor ingredientsBySubDishIdCursor = mDbHelper.fetchIngredientsBySubDishId(subDishId);
            while (ingredientsBySubDishIdCursor.moveToNext()) {
                String ingId = ingredientsBySubDishIdCursor.getString(ingredientsBySubDishIdCursor.getColumnIndex("ing_id"));
                String ingName = ingredientsBySubDishIdCursor.getString(ingredientsBySubDishIdCursor.getColumnIndex("ing_name"));
                String ingPrice = ingredientsBySubDishIdCursor.getString(ingredientsBySubDishIdCursor.getColumnIndex("in_price"));
                IngredientsModel ingredientsModel = new IngredientsModel();
                ingredientsModel.setSub_dish_id(subDishId);
                ingredientsModel.setIn_id(ingId);
                ingredientsModel.setIn_name(ingName);
                ingredientsModel.setDish_id(dish_id);
                ingredientsModel.setIn_price(ingPrice);
                // Every ingredient row starts with dish_status "0".
                ingredientsModel.setDish_status("0");
                ingData.add(ingredientsModel);
            }
            ingredientsBySubDishIdCursor.close();
            subDishModel.setIngredientsModelList(ingData);
            miywData.add(subDishModel);
        }
        c.close();

        Log.d("miyw data", miywData.toString());
        // A fresh adapter is built for each dialog from the list just loaded.
        miywMainAdapter = new MIYWMainAdapter(mCon, miywData);
        rvSubDish.setAdapter(miywMainAdapter);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customMiywDialog.dismiss();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price copied on tap is overwritten with the dialog's total text before the
                // order is added.
                orderedDish.setPrice(tvTotalPrice.getText().toString());
                orderedDish.setSelectionModel(miywMainAdapter.getSelectionModel());
                CashierHome.dAdded = true;
                // The order is added before the dialog closes; Cancel closes it without adding
                // anything.
                CashierHome.add(adpOrdered.getItemCount(), orderedDish);
                customMiywDialog.dismiss();
            }
        });
    }

    /**
     * Replaces every row whose dishId equals newModel's and sets that row's count to the parsed
     * quantity; if no row matches, nothing changes. getQuan must hold an integer string or
     * parseInt throws. For example, quan "2" for the dish at index 4 sets count[4] to 2 and
     * redraws row 4.
     */
    public void updateItem(CashierMenuModel newModel) {
        for (int i = data.size() - 1; i >= 0; i--) {
            final CashierMenuModel model = data.get(i);
            if (newModel.getDishId().equals(model.getDishId())) {
                count.set(i, Integer.parseInt(newModel.getQuan()));
                data.set(i, newModel);
                notifyItemChanged(i);
            }
        }
    }

    /*Following methods are used to update the menu on the fly*/
    public void animateTo(List<CashierMenuModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CashierMenuModel> newModels) {
        // Walks backwards so that removing row i does not shift the rows still to be checked.
        for (int i = data.size() - 1; i >= 0; i--) {
            final CashierMenuModel model = data.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CashierMenuModel> newModels) {
        // Walks forwards so that each insert at i lands where the rows before it already match the
        // new list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CashierMenuModel model = newModels.get(i);
            if (!data.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CashierMenuModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CashierMenuModel model = newModels.get(toPosition);
            final int fromPosition = data.indexOf(model);
            // A model missing from data gives -1 and is skipped; a model already in place needs no
            // move.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private CashierMenuModel removeItem(int position) {
        final CashierMenuModel model = data.remove(position);
        // Removed at the same index as data, so count stays aligned with it.
        count.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, CashierMenuModel model) {
        data.add(position, model);
        count.add(position, 0);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final CashierMenuModel model = data.remove(fromPosition);
        data.add(toPosition, model);
        // Moves the quantity the same way data moved its model. For example, moving from 0 to 2
        // turns [A, B, C] into [B, C, A] and the counts follow.
        count.add(toPosition, count.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /*****************************
     * class ViewHolder
     ******************************/
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDish, tvDishPrice, tvDishCode;
        RelativeLayout rlClick;
        CircleImageView dish_image;
        View vType;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvDish = (TextView) itemView.findViewById(R.id.tvDish);
            tvDishCode = (TextView) itemView.findViewById(R.id.tvDishCode);
            tvDishPrice = (TextView) itemView.findViewById(R.id.tvDishPrice);
            dish_image = (CircleImageView) itemView.findViewById(R.id.dish_image);
            rlClick = (RelativeLayout) itemView.findViewById(R.id.rlClick);
            vType = itemView.findViewById(R.id.vType);
        }

    }
}
