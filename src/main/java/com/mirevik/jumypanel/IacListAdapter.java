/*
 * Binds a list of code records as JSON objects to expandable RecyclerView rows, showing each code,
 * who used it, its duration and a status label colored by the status string. Every bind collapses
 * the details panel, fills the text, picks the status look, and then attaches four handlers that
 * call static IACActivity actions: delete, copy code, apply and mark as sold. The list is held by
 * reference and replaced through setItems, while refresh only redraws it. animateItem scales in
 * each position the first time it is bound beyond the highest animated one.
 */
package com.mirevik.jumypanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.IAC.IACActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IacListAdapter extends RecyclerView.Adapter<IacListAdapter.IacViewHolder> {

    /**
     * Code records read by key: code, used_by, id, duration and status. The constructor stores the
     * caller's list as the same reference.
     */
    public ArrayList<JSONObject> items;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate first, and neither
     * setItems nor refresh lowers it.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Passed to every IACActivity action and used to resolve the freeze color; the constructor
     * accepts only an AppCompatActivity.
     */
    public Context c;

    public IacListAdapter(ArrayList<JSONObject> items, AppCompatActivity c) {
        this.items = items;
        this.c = c;
    }

    /**
     * Looks up the row views once per inflated layout, so each bind only sets text, colors,
     * visibility and listeners.
     */
    public static class IacViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView, useByTextView,dnsIpText,uidText,statusText;
        public ImageView  imgPlus, imgNegative;
        public LinearLayout deleteBtn,restoreBtn,copyBtn,soldLayout;
        public RelativeLayout rel2;

        /**
         * The plus and minus icons toggle the rel2 details panel; the toggle state is kept only in
         * view visibility, which onBindViewHolder folds back, so a recycled holder shows a new row
         * collapsed.
         */
        public IacViewHolder(@NonNull final View itemView) {
            super(itemView);

            deleteBtn = itemView.findViewById(R.id.delete_bttn);
            soldLayout = itemView.findViewById(R.id.sold);
            copyBtn = itemView.findViewById(R.id.copy_btn);
            restoreBtn = itemView.findViewById(R.id.restore_bttn);
            imgPlus = itemView.findViewById(R.id.imgPlus);
            imgNegative = itemView.findViewById(R.id.imgNegative);
            uidText = itemView.findViewById(R.id.uid);
            nameTextView = itemView.findViewById(R.id.name);
            TextView dateUseTextView = itemView.findViewById(R.id.date_use);
            useByTextView = itemView.findViewById(R.id.use_by);
            dnsIpText = itemView.findViewById(R.id.dns_ip);
            statusText = itemView.findViewById(R.id.iac_stat);
            rel2 = itemView.findViewById(R.id.rel2);
            RelativeLayout rel1 = itemView.findViewById(R.id.rel1);


            imgPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgPlus.setVisibility(View.GONE);
                    imgNegative.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.VISIBLE);
                }
            });

            imgNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgNegative.setVisibility(View.GONE);
                    imgPlus.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.GONE);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public IacViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_iac, parent, false);
        return new IacViewHolder(view);
    }

    /**
     * Scales the view from zero to full size around its center, but only when position exceeds
     * lastAnimatedPosition. The duration is a random 0 to 500 ms, and rows already seen never
     * animate again while scrolling back.
     */
    public final void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation animation = new ScaleAnimation(
                    0.0f, 1.0f,
                    0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(new Random().nextInt(501));
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final IacViewHolder holder, final int position) {
        final JSONObject item = items.get(position);
        // Reset before the try, so even a record that throws below is shown collapsed with the
        // plus icon.
        holder.rel2.setVisibility(View.GONE);
        holder.imgPlus.setVisibility(View.VISIBLE);
        holder.imgNegative.setVisibility(View.GONE);

        try {

            // The apply button is shown for every status; only the sold button depends on the
            // status below.
            holder.restoreBtn.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(item.getString("code"));
            holder.useByTextView.setText(item.getString("used_by"));
            holder.uidText.setText(item.getString("id"));
            // The duration value is displayed in the dns_ip view.
            holder.dnsIpText.setText(item.getString("duration"));
            // Checks run in order: a status starting with available wins, then any status
            // containing sold, then any containing used, so a status like sold_used shows as Sold.
            // A status matching none of them leaves the status text, colors and sold button as the
            // holder last had them.
            if (item.getString("status").startsWith("available")){

                holder.nameTextView.setTextColor(Color.GRAY);
                holder.statusText.setText("Available");
                holder.statusText.setTextColor(Color.GREEN);
                holder.soldLayout.setVisibility(View.VISIBLE);

            }else if (item.getString("status").contains("sold")){
                // Sold codes use the freeze color for both the name and the label, and keep the
                // sold button visible.
                holder.nameTextView.setTextColor(ContextCompat.getColor(c, R.color.freeze));

                holder.statusText.setText("Sold");

                holder.statusText.setTextColor(ContextCompat.getColor(c, R.color.freeze));
                holder.soldLayout.setVisibility(View.VISIBLE);

            }else if (item.getString("status").contains("used")){
                // Used codes hide the sold button, so markAsSold cannot be reached from these
                // rows.
                holder.statusText.setText("Used");
                holder.statusText.setTextColor(Color.RED);
                holder.nameTextView.setTextColor(Color.RED);
                holder.soldLayout.setVisibility(View.GONE);
            }

            // Each handler scans the list for items whose code equals the shown name text and acts
            // once per match, always with the bound item's id or code. If the code matches no
            // item, nothing happens.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i<items.size(); i++){
                            if (holder.nameTextView.getText().toString().equals(items.get(i).getString("code"))){
                                JSONObject current = items.get(i);
                                String id = item.getString("id");
                                IACActivity.showDeleteDialog(c,id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Copies the bound item's code through IACActivity, using the same code scan as
            // delete.
            holder.copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i<items.size(); i++){
                            if (holder.nameTextView.getText().toString().equals(items.get(i).getString("code"))){
                                JSONObject current = items.get(i);
                                item.getString("id");
                                IACActivity.copyToClipboard(item.getString("code"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The restore button opens the apply dialog for the bound item's id.
            holder.restoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i<items.size(); i++){
                            if (holder.nameTextView.getText().toString().equals(items.get(i).getString("code"))){
                                JSONObject current = items.get(i);
                                String id = item.getString("id");
                                IACActivity.showApplyDialog(c,id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The sold button marks the bound item's id as sold through IACActivity, after the
            // same code scan.
            holder.soldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i<items.size(); i++){
                            if (holder.nameTextView.getText().toString().equals(items.get(i).getString("code"))){
                                JSONObject current = items.get(i);
                                String id = item.getString("id");
                                IACActivity.markAsSold(c,id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try, so rows whose JSON failed partway still take part in the
        // first-appearance animation.
        animateItem(holder.itemView,position);

    }

    /**
     * Redraws every row from the same list. Because items is the caller's list, changes the caller
     * makes to it in place appear after this call.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setItems (ArrayList<JSONObject> data) {
        items = data;
        notifyDataSetChanged();
    }

}
