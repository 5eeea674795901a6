/*
 * Shows expired users as cards in a RecyclerView, each user a JSONObject with username, user_id
 * and duration. onBindViewHolder clears a recycled holder and fills the texts. It wires the delete
 * button to ExpiredUsersActivity.showDeleteUserDialog with the row's user_id, then hands the view
 * to animateItem. The list is held by reference: callers either change it and call refresh, or
 * swap it with setItems. Each holder has its own expand and collapse toggle, and a rebind resets
 * it.
 */
package com.mirevik.jumypanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.ExpiredUsers.ExpiredUsersActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredUsersListAdapter extends RecyclerView.Adapter<ExpiredUsersListAdapter.ExpiredUserViewHolder> {

    public ArrayList<JSONObject> items;
    public Context context;
    /**
     * Highest position already animated. Starting at -1 lets position 0 animate, and rows at lower
     * positions that scroll back into view are not animated again.
     */
    public int lastAnimatedPosition = -1;

    public ExpiredUsersListAdapter(ArrayList<JSONObject> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ExpiredUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout of each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expired_users, parent, false);
        return new ExpiredUserViewHolder(view);
    }

    public final void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            // Grows the row from zero to full size on both axes, around its centre.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // nextInt(501) gives a length from 0 to 500 ms inclusive, so each row appears at a
            // random speed; a value of 0 shows it at once.
            int timeToAnimation = new Random().nextInt((500) + 1);
            scaleAnimation.setDuration(timeToAnimation);
            view.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final ExpiredUserViewHolder holder, int position) {
        // Get the data from the specific position
        final JSONObject item = items.get(position);

        // Set the data to the views in the ViewHolder, clearing what a recycled holder kept
        holder.nameText.setText("");
        holder.uidText.setText("");
        holder.durationText.setText("");
        holder.deleteButton.setOnClickListener(null);
        holder.plusImage.setVisibility(View.VISIBLE);
        holder.negativeImage.setVisibility(View.GONE);
        holder.detailsLayout.setVisibility(View.GONE);
        // getString throws JSONException for a missing key. The catch then leaves the later texts
        // blank and the delete button without a listener, as cleared above.
        try {


            holder.nameText.setText(item.getString("username"));
            holder.uidText.setText(item.getString("user_id"));
            holder.durationText.setText(item.getString("duration"));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The uid always comes from the item captured at bind, not from
                        // items.get(i). The loop only sets how many times the dialog is requested:
                        // once per row whose username equals the shown name.
                        for (int i=0; i<items.size(); ++i){
                            if (holder.nameText.getText().toString().equals(items.get(i).getString("username"))){

                                String uid = item.getString("user_id");

                                ExpiredUsersActivity.showDeleteUserDialog(context, uid);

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

        // Set animation on the item view
        animateItem(holder.itemView, position);

    }



    /**
     * For callers that changed the same list in place; every row is rebound.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // Method to update the data
    public void setItems(ArrayList<JSONObject> newItems) {
        // lastAnimatedPosition is not reset, so rows at positions already reached do not animate
        // again after the swap.
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated layout and wires the plus and minus images to
     * expand and collapse the details section.
     */
    public static class ExpiredUserViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deleteButton;
        public ImageView plusImage;
        public ImageView negativeImage;
        public RelativeLayout detailsLayout;
        public TextView uidText;
        public TextView nameText;
        public TextView durationText;




        public ExpiredUserViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.delete_bttn);
            plusImage =  itemView.findViewById(R.id.imgPlus);
            negativeImage =  itemView.findViewById(R.id.imgNegative);
            uidText =  itemView.findViewById(R.id.uid);
            nameText =  itemView.findViewById(R.id.name);
            durationText =  itemView.findViewById(R.id.dns_ip);

            detailsLayout = itemView.findViewById(R.id.rel2);
            RelativeLayout firstView = itemView.findViewById(R.id.rel1);

            plusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expand state lives only in the view's visibility; binding collapses the
                    // row again.
                    plusImage.setVisibility(View.GONE);
                    negativeImage.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            });

            negativeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeImage.setVisibility(View.GONE);
                    plusImage.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                }
            });

        }
    }
}
