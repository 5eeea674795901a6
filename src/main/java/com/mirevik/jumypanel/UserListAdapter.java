/*
 * Shows UserRecord entries as expandable item_client rows in a RecyclerView. Each bind fills the
 * name, role, uid, credits and three duration fields and colours them by expiry and freeze state.
 * It also wires the plus/minus toggles and four buttons. At click time these find the matching
 * record again by the displayed username or uid, then hand its fields to static UserActivity
 * dialogs or to the clipboard. Rows scale in the first time a higher position is bound.
 */
package com.mirevik.jumypanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.Users.UserActivity;

import java.util.ArrayList;
import java.util.Random;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    /**
     * The list is shared with the caller, not copied, and positions index into it directly.
     */
    public ArrayList<UserRecord> items;
    /**
     * The activity given to the constructor, used for colour lookups and passed to the action and
     * edit dialogs.
     */
    public Context context;
    public SharedPreferences prefs;
    /**
     * Highest position animated so far; starting at −1 lets position 0 animate.
     */
    public int lastAnimatedPosition = -1;

    public UserListAdapter(ArrayList<UserRecord> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client, parent, false);
        return new UserViewHolder(v);
    }

    public final void runAnimation(View itemView, int position) {
        // Only positions above the highest one seen animate, so scrolling back up shows rows
        // without animation. setItems does not reset this counter.
        if (position > lastAnimatedPosition) {
            // Scales from zero to full size on both axes around the row's centre.
            ScaleAnimation animation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF,.5f);
            // Durations range from 0 to 500 ms, so some rows appear with no visible animation.
            animation.setDuration(new Random().nextInt(501));//to make duration random number
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserRecord item = items.get(position);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Listeners are replaced on every bind and read the holder's current text when clicked, so
        // a recycled holder acts on the row it now shows.
        holder.plusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state lives only in the view visibilities and is not reset on bind, so
                // a recycled holder keeps its previous row's state. A duplicate username just
                // repeats the same three changes.
                for (int i = 0; i < items.size(); i++) {
                    if (holder.nameText.getText().toString().equals(items.get(i).getUsername())) {
                        holder.plusImage.setVisibility(View.GONE);
                        holder.negativeImage.setVisibility(View.VISIBLE);
                        holder.expandLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        holder.negativeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the plus handler: hides the minus icon and the detail section, and shows
                // plus again.
                for (int i = 0; i < items.size(); i++) {
                    if (holder.nameText.getText().toString().equals(items.get(i).getUsername())) {
                        holder.negativeImage.setVisibility(View.GONE);
                        holder.plusImage.setVisibility(View.VISIBLE);
                        holder.expandLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Render item
        if (item.getDuration().equals("0 Days 0 Hours 0 Minutes") && item.getVipDuration().equals("0 Days 0 Hours 0 Minutes")) {
            // Red only when both durations equal the exact zero string; "0 Days 5 Hours 0 Minutes"
            // still gives gray.
            holder.nameText.setTextColor(Color.RED);
        } else {
            holder.nameText.setTextColor(Color.GRAY);
        }
        holder.nameText.setText(item.getUsername());
        holder.durationText.setText(item.getDuration());
        holder.vipDurationText.setText(item.getVipDuration());

        // Normal users show None in the iac field. The colour chosen below still follows the
        // record's own iac value, not this text.
        if (item.getUserLevel().equals("Normal")) holder.userIacText.setText("None");
        else holder.userIacText.setText(item.getIacDuration());

        // The order of checks matters: a "0 Days" prefix shows red even when the user is frozen.
        // The freeze colour needs freeze to be exactly "yes".
        if (item.getDuration().startsWith("0 Days")) {
            holder.durationText.setTextColor(Color.RED);
        } else if (item.getFreeze().equals("yes")) {
            holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.durationText.setTextColor(Color.BLACK);
        }

        if (item.getVipDuration().startsWith("0 Days")) {
            holder.vipDurationText.setTextColor(Color.RED);
        } else if (item.getFreeze().equals("yes")) {
            holder.vipDurationText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.vipDurationText.setTextColor(Color.BLACK);
        }

        // "None" counts as expired here, so the iac field turns red for it as well as for "0
        // Days".
        if (item.getIacDuration().startsWith("0 Days") || item.getIacDuration().startsWith("None")) {
            holder.userIacText.setTextColor(Color.RED);
        } else if (item.getFreeze().equals("yes")) {
            holder.userIacText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.userIacText.setTextColor(Color.BLACK);
        }

        holder.roleText.setText(item.getUserLevel());
        holder.uidText.setText(item.getUserId());

        // Checks the uid just written to the view, so uid 1 always shows Unlimited instead of its
        // credit count.
        if(holder.uidText.getText().toString().equals("1")) {
            holder.creditsText.setText("Unlimited");
        } else {
            holder.creditsText.setText(item.getCredits());
        }

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches by uid text rather than by position, and the loop does not stop at the
                // first hit, so records sharing a uid each open a dialog.
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getUserId())) {
                        String uid = items.get(i).getUserId();
                        String username = items.get(i).getUsername();
                        String password = items.get(i).getPassword();
                        String loginStatus = items.get(i).getLoginStatus();
                        String duration = items.get(i).getDuration();
                        String vipDuration = items.get(i).getVipDuration();
                        String expiry = items.get(i).getExpiry();
                        String upline = items.get(i).getUpline();
                        String freeze = items.get(i).getFreeze();
                        String deviceId = items.get(i).getDeviceId();
                        try {
                            // Argument order differs from the read order: duration and vipDuration
                            // come before loginStatus. Any exception from the dialog is shown as a
                            // short toast.
                            UserActivity.showUserDetailsDialog(uid,username,password,duration,vipDuration,loginStatus,expiry,upline,freeze,deviceId);
                        } catch (Exception e) {
                            Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getUserId())) {
                        String username = items.get(i).getUsername();
                        String password = items.get(i).getPassword();
                        // Writes labels and values on separate lines, e.g. uid with username u1
                        // and password p1 gives "Username:\nu1\nPassword\np1".
                        UserActivity.copyToClipboard("Username:\n"+username+"\nPassword\n"+password);
                    }
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getUserId())) {
                        String uid = items.get(i).getUserId();
                        String username = items.get(i).getUsername();
                        String password = items.get(i).getPassword();
                        String freeze = items.get(i).getFreeze();
                        String credits = items.get(i).getCredits();
                        String role = items.get(i).getUserLevel();
                        String duration = items.get(i).getDuration();
                        String vipDuration = items.get(i).getVipDuration();
                        String iacDuration = items.get(i).getIacDuration();
                        String upline = items.get(i).getUpline();
                        // This dialog, unlike the details dialog, receives the adapter's context.
                        UserActivity.showAccountActionDialog(context, uid, username, password,freeze, credits, role, duration, vipDuration, iacDuration,upline);
                    }
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getUserId())) {
                        String uid = items.get(i).getUserId();
                        String username = items.get(i).getUsername();
                        String role = items.get(i).getUserLevel();
                        // Passes only identity, role, password and upline; durations and credits
                        // are left to the action dialog.
                        UserActivity.showEditInfoDialog(context, uid, username, items.get(i).getPassword(), role, items.get(i).getUpline());
                    }
                }
            }
        });


        // Runs last, so the animation scales the fully filled row.
        runAnimation(holder.itemView, position);
    }

    // View holder
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public ImageView negativeImage;
        public LinearLayout actionButton;
        public LinearLayout detailsButton;
        public LinearLayout copyButton;
        public LinearLayout editButton;
        // Textview
        public TextView nameText;
        public TextView roleText;
        public TextView creditsText;
        public TextView uidText;
        public TextView durationText;
        public TextView vipDurationText;
        public TextView userIacText;
        public RelativeLayout expandLayout;

        /**
         * Resolves each child view once per holder so binds avoid repeated lookups; durationText
         * comes from R.id.dns_ip.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            plusImage = (ImageView) itemView.findViewById(R.id.imgPlus);
            negativeImage = (ImageView) itemView.findViewById(R.id.imgNegative);
            actionButton = (LinearLayout) itemView.findViewById(R.id.action_btn);
            detailsButton = (LinearLayout) itemView.findViewById(R.id.details_btn);
            copyButton = (LinearLayout) itemView.findViewById(R.id.copy_btn);
            editButton = (LinearLayout) itemView.findViewById(R.id.edit_btn);
            roleText = (TextView) itemView.findViewById(R.id.role);
            creditsText = (TextView) itemView.findViewById(R.id.user_credits);
            uidText = (TextView) itemView.findViewById(R.id.uid);
            nameText = (TextView) itemView.findViewById(R.id.name);
            durationText= (TextView) itemView.findViewById(R.id.dns_ip);
            vipDurationText= (TextView) itemView.findViewById(R.id.vip_duration);
            userIacText= (TextView) itemView.findViewById(R.id.user_iac);
            // rel2 is the detail section that the plus and minus icons show and hide.
            expandLayout = (RelativeLayout) itemView.findViewById(R.id.rel2);
            RelativeLayout rel1 = (RelativeLayout) itemView.findViewById(R.id.rel1);
        }

    }

    public void setItems(ArrayList<UserRecord> items) {
        // Replaces the reference without copying, then redraws every row; the caller's later edits
        // to this list need another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

}
