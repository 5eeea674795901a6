/*
 * Lists deleted user records as expandable rows from item_expired_users, each with buttons that
 * pass the record's user_id to the delete or recover dialog on DeletedUsersActivity. Every bind
 * first clears the texts, click listeners and expansion state of the reused holder, then fills
 * them from the record with getString. The upline line is made visible when the stored session_id
 * equals "1". Rows scale in the first time a position above the highest animated one is bound, and
 * setItems or refresh redraws the list.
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

import com.mirevik.jumypanel.DeletedUsers.DeletedUsersActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletedUsersListAdapter extends RecyclerView.Adapter<DeletedUsersListAdapter.ExpiredUserViewHolder> {

    public ArrayList<JSONObject> items;
    public Context context;
    /**
     * Starts at -1 so that position 0 animates on its first bind; it only ever rises here.
     */
    public int lastAnimatedPosition = -1;

    public DeletedUsersListAdapter(ArrayList<JSONObject> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override

    public int getItemCount() {
        return items.size();
    }

    @Override
    public ExpiredUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_expired_users, parent, false);
        return new ExpiredUserViewHolder(view);
    }

    public final void animateItem(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation animation = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            // Random duration between 0 and 500 ms inclusive, so rows in one screenful grow at
            // uneven speeds.
            animation.setDuration(new Random().nextInt(500 + 1));
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final ExpiredUserViewHolder holder, int position) {
        final JSONObject user = items.get(position);

        // Clearing first matters: if a getString below throws, the row shows blanks and no button
        // acts, instead of keeping the previous record's texts and click targets.
        holder.nameText.setText("");
        holder.uidText.setText("");
        holder.dnsIpText.setText("");
        holder.uplineText.setText("");
        holder.deleteButton.setOnClickListener(null);
        holder.restoreButton.setOnClickListener(null);
        holder.plusIcon.setVisibility(View.VISIBLE);
        holder.negativeIcon.setVisibility(View.GONE);
        holder.detailsLayout.setVisibility(View.GONE);
        // getString throws JSONException for a missing key, which skips every later step in this
        // block, including both button listeners; the row still animates.
        try {
            holder.restoreButton.setVisibility(View.VISIBLE);
            holder.nameText.setText(user.getString("username"));
            holder.uidText.setText(user.getString("user_id"));
            holder.dnsIpText.setText(user.getString("duration"));
            // An upline value of "r1" reads "Upline : r1".
            holder.uplineText.setText("Upline : " + user.getString("upline"));

            // A new SecurePrefs is built on each bind to read session_id.
            SecurePrefs securePrefs = new SecurePrefs(context);
            String sessionId = securePrefs.getString("session_id");

            if(sessionId.equals("1")){
                holder.uplineText.setVisibility(View.VISIBLE);
            }

            // set button listeners
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Scans the whole list and opens the delete dialog once for each record
                        // whose username equals the name shown in this row. Two records sharing a
                        // username open it twice, and no match opens nothing. A record without
                        // username stops the scan with a logged JSONException.
                        for (int i = 0; i < items.size(); i++) {
                            if (holder.nameText.getText().toString().equals(items.get(i).getString("username"))) {
                                // The id comes from the record bound to this row, not from the
                                // matching record items.get(i).
                                String itemId = user.getString("user_id");

                                DeletedUsersActivity.showDeleteDialog(context, itemId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            if (holder.nameText.getText().toString().equals(items.get(i).getString("username"))) {

                                String itemId = user.getString("user_id");

                                // Same scan as delete, each match opening the recover dialog with
                                // this row's user_id.
                                DeletedUsersActivity.showRecoverDialog(context, itemId);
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

        animateItem(holder.itemView, position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<JSONObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ExpiredUserViewHolder extends RecyclerView.ViewHolder {
        public TextView uidText, nameText, uplineText, dnsIpText;
        public RelativeLayout detailsLayout;
        public ImageView plusIcon, negativeIcon;
        public LinearLayout deleteButton;
        public LinearLayout restoreButton;

        public ExpiredUserViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.delete_bttn);
            restoreButton = itemView.findViewById(R.id.restore_bttn);
            plusIcon = itemView.findViewById(R.id.imgPlus);
            negativeIcon = itemView.findViewById(R.id.imgNegative);
            uidText = itemView.findViewById(R.id.uid);
            nameText = itemView.findViewById(R.id.name);
            uplineText = itemView.findViewById(R.id.del_upline);
            dnsIpText = itemView.findViewById(R.id.dns_ip);
            detailsLayout = itemView.findViewById(R.id.rel2);
            RelativeLayout mainLayout = itemView.findViewById(R.id.rel1);

            // set button listeners
            plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling only changes views, so the next bind collapses the row again.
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
