/*
 * Shows kitchen orders as RecyclerView rows, each with its order code, instruction, dish lines and
 * minutes since serving, colored by how long the order has waited. setData puts new orders in
 * front, upDateData or setDataForOffline replace the list whole, and removeData drops one order.
 * Binding turns served_at into minutes, writes them back into the order's created field and
 * compares them with the startLimit and endLimit preferences. getTimingStatus later reads those
 * same created values. Button taps in a row go to the ClickLister with the order at that row's
 * position.
 */
package com.daldedor.foodiisoft.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.models.KDSDishesModel;
import com.daldedor.foodiisoft.models.KDSOrdersModel;
import com.daldedor.foodiisoft.printer.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KDSAdapter extends RecyclerView.Adapter<KDSAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * The constructor swaps this empty list for an ArrayList, so setData and removeData can change
     * it in place.
     */
    List<KDSOrdersModel> data = Collections.emptyList();
    /**
     * Holds the order of the last bound row and is overwritten on every bind; the click handlers
     * do not read it and look the order up by position instead.
     */
    KDSOrdersModel current;
    Context mCon;
    private String camefrom;
    private ClickLister lister;
    private String bullet;
    private SharedPreferences prefs;
    public interface ClickLister {
        void onRowClick(KDSOrdersModel selected_model);

        void onReprintClick(KDSOrdersModel selected_model);
    }

    public KDSAdapter(Context context, String camefrom, ClickLister lister) {
        inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        mCon = context;
        this.camefrom = camefrom;
        this.lister = lister;
        bullet = mCon.getResources().getString(R.string.bullet);
    }

    public void removeData(KDSOrdersModel selected_model) {
        data.remove(selected_model);
        notifyDataSetChanged();
    }

    /**
     * setData inserts each new batch at index 0, so the last element belongs to the earliest batch
     * loaded. An empty list gives "0".
     */
    public String last_order(){
        if(data.size()>0)
            return data.get(data.size()-1).getOr_id();
        else
            return "0";
    }

    /**
     * Uses a fixed 10 minutes, not the endLimit preference. created holds the minutes written by
     * onBindViewHolder, or, for rows not bound yet, the server's text ("moments ago", "12 min"),
     * read by its digits as the bind does.
     */
    public boolean getTimingStatus() {
        boolean timing = false;
        for (KDSOrdersModel order : data) {
            String minutes = order.getCreated().replaceAll("[^\\d]", "");
            if (!minutes.isEmpty() && Integer.valueOf(minutes) > 10) {
                timing = true;
                break;
            }
        }
        return timing;
    }

    public List<KDSOrdersModel> getData() {
        return data;
    }

    public void setData(List<KDSOrdersModel> data) {
        // New orders go in front, for example [A, B] plus [C] becomes [C, A, B]; a single
        // notifyDataSetChanged then rebinds every row.
        this.data.addAll(0, data);
        notifyDataSetChanged();
    }

    public void upDateData(List<KDSOrdersModel> newdata) {
        // Keeps the caller's list itself rather than a copy, so later removeData and setData calls
        // change that same list.
        this.data = newdata;
        notifyDataSetChanged();
    }

    public void setDataForOffline(List<KDSOrdersModel> datas) {
        this.data = datas;
        notifyDataSetChanged();
    }

    @Override
    public KDSAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // prefs is assigned only here, and onBindViewHolder reads the colour limits from it, so
        // rows can only be bound after at least one holder has been created.
        mCon = parent.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(mCon);
        View view = inflater.inflate(R.layout.kds_row, parent, false);
        KDSAdapter.MyViewHolder myViewHolder = new KDSAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(KDSAdapter.MyViewHolder holder, int position) {
        // The background and the reprint and instruction visibility are all set again on each
        // bind, because a recycled holder still shows the previous order's state.
        current = data.get(position);
        holder.tvOrderId.setTag(current.getOr_id());
        holder.tvOrderId.setText("Order No : " + current.getOr_loc_code());
        holder.tvIns.setText("Ins : " + current.getInstruction());
        holder.btnReprint.setVisibility(View.VISIBLE);
        // A recycled row stops the flashing started for the order it showed before.
        if (holder.anim != null) holder.anim.cancel();
        try {
            // If the conversion throws, created keeps the server's text, such as "moments ago" or
            // "12 min", and the catch block colours the row from that text instead.
            current.setCreated(String.valueOf(Constants.convertDateToMinutes(current.getServed_at())));

                // Fades the row background from white to red and back over 1.5 s, reversing
                // forever. It is built on every bind but started only past the end limit.
                ObjectAnimator anim = ObjectAnimator.ofInt(holder.rl, "backgroundColor", Color.WHITE, Color.RED, Color.WHITE);
                anim.setDuration(1500);
                anim.setEvaluator(new ArgbEvaluator());
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                holder.anim = anim;

                // With the defaults of 5 and 10, 3 minutes gives dish_pre, 7 gives dish_pla, and
                // 12 gives dish_pen and starts the flashing.
                int time_create = Integer.parseInt(current.getCreated());
                int start_limit = prefs.getInt("startLimit", 5);
                int end_limit = prefs.getInt("endLimit", 10);
                if (time_create <= start_limit) {
                    holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                    // Detaching the animator from the row keeps it from painting over the colour
                    // just set.
                    anim.pause();
                    anim.setTarget(null);
                } else if (time_create > start_limit && time_create <= end_limit) {
                    holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pla));
                    anim.pause();
                    anim.setTarget(null);
                } else if (time_create > end_limit) {
                    holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                    anim.start();

                }
                holder.tvTime.setText("Time: " + current.getCreated()+" min");
            } catch(Exception e){
                holder.tvTime.setText("Time: " + current.getCreated());
                // The text "0" counts the same as "moments ago" and takes the earliest colour.
                if (current.getCreated().equalsIgnoreCase("moments ago") || current.getCreated().equalsIgnoreCase("0")) {
                    holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                }else if (current.getCreated().contains("min")) {
                    // Strips the text to its digits, so "12 min" becomes 12, which with the
                    // default limits passes 10 and gives dish_pen.
                    int time_create = Integer.parseInt(current.getCreated().replaceAll("[^\\d+]", ""));

                    int start_limit = prefs.getInt("startLimit", 5);
                    int end_limit = prefs.getInt("endLimit", 10);
                    if (time_create <= start_limit) {
                        holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pre));
                    } else if (time_create > start_limit && time_create <= end_limit) {
                        holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pla));
                    } else if (time_create > end_limit) {
                        holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                        holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));

                    }
                }else{
                    // Any text that is neither "moments ago", "0" nor contains "min" is shown in
                    // the overdue colour.
                    holder.rl.setBackgroundColor(mCon.getResources().getColor(R.color.dish_pen));
                }
                // The reprint button is hidden only when the elapsed time could not be computed;
                // each bind shows it again first, as rows are recycled.
                holder.btnReprint.setVisibility(View.GONE);
            }

        holder.tvIns.setVisibility(View.VISIBLE);
        // The instruction "NF" hides the instruction line, and the visibility is reset just above
        // so a recycled row shows it again for other orders.
        if (current.getInstruction().equals("NF")) {
            holder.tvIns.setVisibility(View.GONE);
        }
        // Builds one line per dish, such as "2 X Soup". An order with no dishes leaves the text
        // empty.
        StringBuilder dishes = new StringBuilder();
        if (current.getDishDetails().size() > 0) {
            for (KDSDishesModel model : current.getDishDetails()) {
                dishes.append(model.getDish_quan())
                        .append(" X ")
                        .append(model.getDish_name())
                        .append("\n");
            }
        }
        holder.tvDishes.setText(dishes);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderId, tvTime,tvIns,tvDishes;
        RelativeLayout rl;
        Button btnPrepared,btnReprint;
        ObjectAnimator anim;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvIns =  itemView.findViewById(R.id.tvIns);
            rl = itemView.findViewById(R.id.rl);
            tvDishes = itemView.findViewById(R.id.tv_dishes);
            btnPrepared = itemView.findViewById(R.id.btn_prep);
            btnReprint = itemView.findViewById(R.id.btn_re_print);
            btnPrepared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the order up by the holder's current adapter position at tap time, so
                    // the listener gets the order now in that row, even after inserts or removals.
                    lister.onRowClick(data.get(getAdapterPosition()));
                }
            });
            btnReprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same position lookup as the prepared button, passing the order to
                    // onReprintClick.
                    lister.onReprintClick(data.get(getAdapterPosition()));
                }
            });
        }

    }
}
