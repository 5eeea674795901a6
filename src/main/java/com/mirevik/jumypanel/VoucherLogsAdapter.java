/*
 * Shows voucher usage records, one JSONObject each, as expandable rows that reuse the item_logs
 * layout. onBindViewHolder fills the client, id, code, quantity, reseller, date and category views
 * from named keys and collapses the row. The holder's plus and minus icons swap with each other to
 * show or hide the details. Rows scale in once, the first time a position above the highest
 * animated one is bound. setItems replaces the list and refresh redraws it.
 */
package com.mirevik.jumypanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class VoucherLogsAdapter extends RecyclerView.Adapter<VoucherLogsAdapter.VoucherLogViewHolder> {

    /**
     * Kept by reference; it must be non-null since getItemCount reads its size.
     */
    public ArrayList<JSONObject> items;
    public Context context;

    public SharedPreferences preferences;
    /**
     * Starting at -1 lets position 0 animate on its first bind. setItems does not lower it, so
     * after a swap only positions above the old maximum animate.
     */
    public int lastAnimatedPosition = -1;

    public VoucherLogsAdapter(ArrayList<JSONObject> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VoucherLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_logs, parent, false);
        return new VoucherLogViewHolder(view);
    }

    public final void animateItem(View itemView, int position) {
        // Scrolling back to a position at or below the last animated one shows it without
        // animation.
        if (position > lastAnimatedPosition) {
            ScaleAnimation animation = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            // Duration is a random 0 to 500 ms, 0 included.
            animation.setDuration(new Random().nextInt(500 + 1));
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final VoucherLogViewHolder holder, int position) {
        final JSONObject item = items.get(position);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A recycled holder may still be expanded from its previous row, so it is collapsed first.
        holder.detailsLayout.setVisibility(View.GONE);
        holder.plusIcon.setVisibility(View.VISIBLE);
        holder.negativeIcon.setVisibility(View.GONE);

        try {
            // optString gives an empty string when a key is missing, so incomplete records show
            // blanks rather than failing the bind.
            holder.nameText.setText(item.optString("client_name"));
            holder.uidText.setText(item.optString("id"));
            holder.codeText.setText(item.optString("code_name"));
            // An is_qty of 2 reads "2 voucher used".
            holder.amountText.setText(item.optString("is_qty") + " voucher used");
            holder.senderText.setText(item.optString("reseller_name"));
            holder.dateText.setText(item.optString("date_used"));
            holder.categoryText.setText(item.optString("category"));
        } catch (Exception e) {
            String ex = e.getMessage();
        }

        animateItem(holder.itemView, position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class VoucherLogViewHolder extends RecyclerView.ViewHolder {

        /**
         * Unlike the credit log holder, no transaction view is looked up, so item_logs'
         * transaction text keeps what the layout sets.
         */
        public TextView uidText, nameText, codeText, amountText, senderText, dateText, categoryText;

        public RelativeLayout detailsLayout;
        public ImageView plusIcon, negativeIcon;

        public VoucherLogViewHolder(View itemView) {
            super(itemView);
            plusIcon = itemView.findViewById(R.id.imgPlus);
            negativeIcon = itemView.findViewById(R.id.imgNegative);
            uidText = itemView.findViewById(R.id.uid);
            nameText = itemView.findViewById(R.id.name);
            codeText = itemView.findViewById(R.id.code);
            amountText = itemView.findViewById(R.id.amount);
            senderText = itemView.findViewById(R.id.sender);
            dateText = itemView.findViewById(R.id.date);
            categoryText = itemView.findViewById(R.id.category);
            detailsLayout = itemView.findViewById(R.id.rel2);
            RelativeLayout mainLayout = itemView.findViewById(R.id.rel1);

            // set button listeners
            plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle state is held only in the views and is reset by the next bind.
                    plusIcon.setVisibility(View.GONE);
                    negativeIcon.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            });

            negativeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    negativeIcon.setVisibility(View.GONE);
                    plusIcon.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
