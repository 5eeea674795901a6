/*
 * Shows server records as expandable cards, each a JSONObject with server_name, status,
 * server_category, id, server_ip and dns_name. onBindViewHolder resets the holder, fills the texts
 * and maps status to Offline or Online. It wires the delete and reinstall buttons to static
 * dialogs in ServerActivity, using values from the item captured at bind time. Callers change the
 * list and call refresh, or swap it with setItems. animateItem scales in each row the first time
 * its position is reached while scrolling down.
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

import com.mirevik.jumypanel.Servers.ServerActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {

    public ArrayList<JSONObject> items;
    public Context context;
    /**
     * -1 lets position 0 animate; later binds at or below the highest animated position skip the
     * animation.
     */
    public int lastAnimatedPosition = -1;

    public ServerAdapter(ArrayList<JSONObject> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so a list swapped by setItems takes effect at once.
        return items.size();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout of each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        return new ServerViewHolder(view);
    }

    public final void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // The bound 501 is exclusive, giving a duration of 0 to 500 ms inclusive.
            int timeToAnimation = new Random().nextInt((500) + 1);
            scaleAnimation.setDuration(timeToAnimation);
            view.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final ServerViewHolder holder, int position) {
        // Get the data from the specific position
        final JSONObject item = items.get(position);

        // Set the data to the views in the ViewHolder
        try {

            // Reset on every bind because holders are recycled and a previous bind may have left
            // this view in another state; the listeners too, as a missing key below skips them.
            holder.reinstallButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(null);
            holder.reinstallButton.setOnClickListener(null);

            // A missing server_name throws here and jumps to the outer catch. The name, status,
            // category, uid and IP texts then keep what the holder showed before, and both buttons
            // stay without listeners.
            holder.nameText.setText(item.getString("server_name"));

            try {
                // getString coerces non-string values, so a numeric status 0 also reads as "0" and
                // shows Offline, while "1", "2" or any other text shows Online. A missing status
                // is only logged and binding continues.
                if (item.getString("status").equals("0")){
                    holder.statusText.setText("Offline");
                } else {
                    holder.statusText.setText("Online");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These three lookups still throw to the outer catch, which ends the bind before the
            // listeners are set.
            holder.useByText.setText(item.getString("server_category"));
            holder.uidText.setText(item.getString("id"));
            holder.dnsIpText.setText(item.getString("server_ip"));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The loop matches rows by displayed name, but the uid comes from the item
                        // captured at bind time. It stops at the first match, so the dialog opens
                        // once even if several rows share a name.
                        for (int i=0; i<items.size(); ++i){
                            if (holder.nameText.getText().toString().equals(items.get(i).getString("server_name"))){
                                String uid = item.getString("id");

                                ServerActivity.showDeleteDialog(context, uid);
                                break;

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The reinstall listener reads dns_name only when tapped. A row lacking it binds
            // normally, but a tap throws, logs the error and opens no dialog.
            holder.reinstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i=0; i<items.size(); ++i){
                            if (holder.nameText.getText().toString().equals(items.get(i).getString("server_name"))){
                                String serverName = item.getString("server_name");
                                String dnsName = item.getString("dns_name");
                                String uid = item.getString("id");
                                String serverIp = item.getString("server_ip");
                                // Arguments go as uid, name, IP, then DNS name, which differs from
                                // the order they are read above.
                                ServerActivity.showReinstallDialog(context, uid, serverName, serverIp, dnsName);
                                break;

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
     * Rebinds every row after the caller changed the same list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // Method to update the data
    public void setItems(ArrayList<JSONObject> newItems) {
        // Replaces the list reference. lastAnimatedPosition is kept, so rows at positions already
        // reached do not animate again.
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Finds the card's views once per inflated layout and wires the plus and minus images to
     * toggle the details section, a state held only in the views' visibility.
     */
    public static class ServerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deleteButton;
        public LinearLayout reinstallButton;
        public ImageView plusImage;
        public ImageView negativeImage;
        public RelativeLayout detailsLayout;
        public TextView uidText;
        public TextView nameText;
        public TextView statusText;
        public TextView useByText;
        public TextView dnsIpText;




        public ServerViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.delete_bttn);
            reinstallButton = itemView.findViewById(R.id.reinstall_bttn);
            plusImage =  itemView.findViewById(R.id.imgPlus);
            negativeImage =  itemView.findViewById(R.id.imgNegative);
            uidText =  itemView.findViewById(R.id.uid);
            nameText =  itemView.findViewById(R.id.name);
            statusText =  itemView.findViewById(R.id.server_status);
            useByText =  itemView.findViewById(R.id.use_by);
            dnsIpText =  itemView.findViewById(R.id.dns_ip);


            detailsLayout = itemView.findViewById(R.id.rel2);
            RelativeLayout firstView = itemView.findViewById(R.id.rel1);

            plusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBindViewHolder here never touches these three views, so the expanded or
                    // collapsed state stays with the holder across rebinds.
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
