/*
 * Binds a list of DNS record JSON objects to RecyclerView rows, showing only records whose name
 * contains the app's dns string followed by a digit from 1 to 5 and collapsing every other row to
 * zero size. The caller's list is held by reference and replaced through setItems, and
 * RecyclerView reads it through getItemCount, onCreateViewHolder and onBindViewHolder. Each
 * visible row gets delete and update buttons that open DnsActivity dialogs with the bound record's
 * id, name and content. animateItem plays a scale-in the first time a position beyond the highest
 * animated one is bound.
 */
package com.mirevik.jumypanel;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.Cloudflare.DnsActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsListAdapter extends RecyclerView.Adapter<DnsListAdapter.DnsViewHolder> {

    /**
     * Records as JSON objects read by key: name, type, proxied, ttl, id and content. The
     * constructor stores the caller's list as the same reference, not a copy.
     */
    public ArrayList<JSONObject> items;
    /**
     * Highest position that has played the scale-in. Starting at -1 lets position 0 animate on its
     * first bind, and setItems does not reset it, so after a new list only positions above the old
     * maximum animate.
     */
    public int lastAnimatedPosition = -1;
    /**
     * Context used for getString and passed to DnsActivity's dialogs; the constructor accepts only
     * an AppCompatActivity.
     */
    public Context c;

    public DnsListAdapter(ArrayList<JSONObject> items, AppCompatActivity c) {
        this.items = items;
        this.c = c;
    }

    /**
     * Looks up the row views once per inflated layout and wires the plus and minus icons to show
     * or hide the rel2 details panel, independent of whichever record is bound.
     */
    public static class DnsViewHolder extends RecyclerView.ViewHolder {

        public TextView nameTextView, recordTextView, proxiedTextView, ttlTextView,dnsIpText,uidText;
        public ImageView  imgPlus, imgNegative;
        public LinearLayout deleteBtn,updateBtn;
        public RelativeLayout rel2;

        public DnsViewHolder(@NonNull final View itemView) {
            super(itemView);

            deleteBtn = itemView.findViewById(R.id.delete_dns);
            updateBtn = itemView.findViewById(R.id.update_dns);
            imgPlus = itemView.findViewById(R.id.imgPlus);
            imgNegative = itemView.findViewById(R.id.imgNegative);
            uidText = itemView.findViewById(R.id.uid);
            nameTextView = itemView.findViewById(R.id.name);
            recordTextView = itemView.findViewById(R.id.record);
            proxiedTextView = itemView.findViewById(R.id.proxified);
            ttlTextView = itemView.findViewById(R.id.ttl);
            dnsIpText = itemView.findViewById(R.id.dns_ip);
            rel2 = itemView.findViewById(R.id.rel2);
            RelativeLayout rel1 = itemView.findViewById(R.id.rel1);


            // Expanding swaps the plus icon for the minus icon and shows rel2; the minus listener
            // below is its exact inverse.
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
    public DnsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dns, parent, false);
        return new DnsViewHolder(view);
    }

    /**
     * Plays a centered scale from zero to full size only for positions beyond
     * lastAnimatedPosition, so scrolling back up does not replay it. The duration is random from 0
     * to 500 ms inclusive; for example, nextInt(501) returning 320 gives a 320 ms grow.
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
    public void onBindViewHolder(@NonNull final DnsViewHolder holder, final int position) {
        // A missing or mistyped key throws JSONException, which skips the rest of the try, but
        // animateItem at the end still runs for the row.
        final JSONObject item = items.get(position);

        try {
            // Cleared first, so a record that lacks a key below does not keep the old row's actions.
            holder.deleteBtn.setOnClickListener(null);
            holder.updateBtn.setOnClickListener(null);
            String name = c.getString(R.string.dns);
            // Passes when the name contains the dns string immediately followed by 1, 2, 3, 4 or
            // 5. With dns text D, a name containing D3 is shown, while one containing only D6 or a
            // bare D is hidden.
            if (item.getString("name").contains(name +"1") || item.getString("name").contains(name +"2") || item.getString("name").contains(name +"3") || item.getString("name").contains(name +"4") || item.getString("name").contains(name +"5")) {
                holder.itemView.setVisibility(View.VISIBLE);
                // Full width and wrap height are set again here because the hidden branch replaces
                // the layout params with 0 by 0.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.updateBtn.setVisibility(View.VISIBLE);
                holder.nameTextView.setText(item.getString("name"));
                holder.recordTextView.setText(item.getString("type"));

                if (item.getBoolean("proxied")) {
                    holder.proxiedTextView.setText("Proxied");
                } else
                    holder.proxiedTextView.setText("DNS only");

                // A ttl of 1 is shown as automatic. Any other value is treated as seconds and
                // divided by 60 with integer division, so 300 shows "5 min TTL" and 90 shows "1
                // min TTL".
                if (item.getInt("ttl") == 1) {
                    holder.ttlTextView.setText("auto TTL");
                } else
                    holder.ttlTextView.setText((item.getInt("ttl") / 60) + " min TTL");

                holder.uidText.setText(item.getString("id"));
                holder.dnsIpText.setText(item.getString("content"));

                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The match here is on the record content rather than the id; the
                            // action always uses this bind's item, and the loop stops at the first
                            // match, so the dialog opens once even when rows share the content.
                            for (int i = 0; i < items.size(); i++) {
                                if (holder.dnsIpText.getText().toString().equals(items.get(i).getString("content"))) {
                                    JSONObject current = items.get(i);
                                    String id = item.getString("id");
                                    item.getString("name");
                                    item.getString("content");
                                    DnsActivity.showDeleteDialog(c, id);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Opens the update dialog with the bound record's id, name and content, using the
                // same content match and first-match stop as the delete handler.
                holder.updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            for (int i = 0; i < items.size(); i++) {
                                if (holder.dnsIpText.getText().toString().equals(items.get(i).getString("content"))) {
                                    JSONObject current = items.get(i);
                                    String id = item.getString("id");
                                    String name = item.getString("name");
                                    String content = item.getString("content");
                                    DnsActivity.showUpdateDialog(c, id, name, content);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                // Hidden rows get zero size and GONE visibility; the matching branch above
                // restores both when a recycled holder is reused for a matching row.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so hidden rows and rows that failed to parse still advance
        // lastAnimatedPosition.
        animateItem(holder.itemView,position);
    }

    /**
     * Swaps in a new list reference and redraws every row; the previous list is no longer read.
     */
    public void setItems (ArrayList<JSONObject> data) {
        items = data;
        notifyDataSetChanged();
    }

}
