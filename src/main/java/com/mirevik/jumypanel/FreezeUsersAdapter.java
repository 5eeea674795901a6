/*
 * Lists ClientAccount objects as expandable cards showing username, duration and uid, and routes
 * each card's buttons to static methods of UserFreezeActivity. Each button click scans the whole
 * list for accounts whose uid equals the text in the row's uid view, then passes that account's
 * fields on. The action therefore follows the displayed uid rather than the bound position. The
 * list is replaced through setItems, which rebinds every row, and animateItem plays a scale-in the
 * first time a position is reached while scrolling down.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mirevik.jumypanel.FreezeUsers.UserFreezeActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * Binds ClientAccount objects into cards with details, copy and freeze actions, each found by
 * matching the displayed uid against the list.
 */
public class FreezeUsersAdapter extends RecyclerView.Adapter<FreezeUsersAdapter.FreezeUserViewHolder> {

    public ArrayList<ClientAccount> items;
    public Context context;
    public SharedPreferences prefs;
    /**
     * Starts at -1 so position 0 animates; only positions beyond the highest one already shown
     * animate.
     */
    public int lastAnimatedPosition = -1;

    public FreezeUsersAdapter(ArrayList<ClientAccount> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reads the current list each time, so a list swapped through setItems is counted at once.
        return items.size();
    }

    @Override
    public FreezeUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout of each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_freeze, parent, false);
        return new FreezeUserViewHolder(view);
    }

    public final void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            // Scales the row from nothing to full size around its centre.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // Random length between 0 and 500 ms with both ends included, since the bound given to
            // nextInt is exclusive.
            int timeToAnimation = new Random().nextInt((500) + 1);
            scaleAnimation.setDuration(timeToAnimation);
            view.startAnimation(scaleAnimation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onBindViewHolder(final FreezeUserViewHolder holder, int position) {
        // Get the data from the specific position
        final ClientAccount item = items.get(position);

        // The preferences are fetched on every bind.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Set the data to the views in the ViewHolder
            holder.nameText.setText(item.getUsername());
            holder.durationText.setText(item.getDuration());
            holder.uidText.setText(item.getUid());
            // A recycled holder may have been left expanded, so every bind collapses it back to
            // the plus-image state.
            holder.plusImage.setVisibility(View.VISIBLE);
            holder.negativeImage.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.GONE);

            // Each bind replaces all three click listeners, so a recycled holder never acts for
            // the account it showed before.
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Declared without values; each is assigned only inside a matching
                        // iteration, before use.
                        String uid, username, password, loginStatus, duration, expiry, upline, freeze, deviceId;

                        // The uid matches only the tapped row's account, even where usernames
                        // repeat. Any exception from it surfaces as a short Toast instead of a
                        // crash.
                        for (int i=0; i<items.size(); ++i){
                            if (holder.uidText.getText().toString().equals(items.get(i).getUid())){
                                 uid = items.get(i).getUid();
                                 username = items.get(i).getUsername();
                                 password = items.get(i).getPassword();
                                 loginStatus = items.get(i).getLoginStatus();
                                 duration = items.get(i).getDuration();
                                 expiry = items.get(i).getExpiry();
                                 upline = items.get(i).getUpline();
                                 freeze = items.get(i).getFreeze();
                                 deviceId = items.get(i).getDeviceId();

                                try {
                                    // The arguments pass duration before loginStatus, unlike the
                                    // declaration order above; the callee's parameter order
                                    // decides which value is which.
                                    UserFreezeActivity.showUserDetails(uid, username, password, duration, loginStatus, expiry, upline, freeze, deviceId);
                                }catch (Exception e){
                                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                }
            });

            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // copyToClipboard is called once for each account whose uid matches, in
                        // list order.
                        for (int i=0; i<items.size(); ++i){
                            if (holder.uidText.getText().toString().equals(items.get(i).getUid())){
                                // Uses the account found by matching the uid, so only the tapped
                                // row's account is copied.
                                String exportDetails = "Username:\n"+items.get(i).getUsername() +"\nPassword\n"+items.get(i).getPassword();
                                // For username u1 and password p1, exportDetails is four lines:
                                // Username:, u1, Password, p1.
                                UserFreezeActivity.copyToClipboard(exportDetails);

                            }

                        }

                }
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        for (int i=0; i<items.size(); ++i){
                            if (holder.uidText.getText().toString().equals(items.get(i).getUid())){
                                // Passes the account's current freeze value, with its uid and
                                // username and the adapter's context, to showFreezeDialog.
                                String modifUserId = items.get(i).getUid();
                                String modifName = items.get(i).getUsername();
                                String modifFreeze = items.get(i).getFreeze();
                                UserFreezeActivity.showFreezeDialog(context, modifUserId, modifName, modifFreeze);

                            }

                        }

                }
            });

        // Set animation on the item view
        animateItem(holder.itemView, position);

    }



    // Method to update the data
    public void setItems(ArrayList<ClientAccount> newItems) {
        // Swaps the list reference and rebinds all rows. lastAnimatedPosition is kept, so
        // positions already reached do not animate again.
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Finds the card's views once per inflated layout and wires the plus and minus images to
     * expand and collapse the details section in the view alone.
     */
    public static class FreezeUserViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public ImageView negativeImage;
        public RelativeLayout detailsLayout;
        public LinearLayout actionButton;
        public LinearLayout detailsButton;
        public LinearLayout copyButton;
        public TextView uidText;
        public TextView nameText;
        public TextView durationText;




        public FreezeUserViewHolder(View itemView) {
            super(itemView);
            plusImage =  itemView.findViewById(R.id.imgPlus);
            negativeImage =  itemView.findViewById(R.id.imgNegative);
            actionButton = itemView.findViewById(R.id.action_btn);
            detailsButton = itemView.findViewById(R.id.details_btn);
            copyButton = itemView.findViewById(R.id.copy_btn);
            uidText =  itemView.findViewById(R.id.uid);
            nameText =  itemView.findViewById(R.id.name);
            durationText =  itemView.findViewById(R.id.dns_ip);

            detailsLayout = itemView.findViewById(R.id.rel2);
            RelativeLayout firstView = itemView.findViewById(R.id.rel1);

            plusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding hides plus and shows minus and the details; the minus listener
                    // below reverses all three.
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
