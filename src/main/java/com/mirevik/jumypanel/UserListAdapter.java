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

    public ArrayList<DnsRecord> items;
    public Context context;
    public SharedPreferences prefs;
    public int lastAnimatedPosition = -1;

    public UserListAdapter(ArrayList<DnsRecord> items, AppCompatActivity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_client, parent, false);
        return new UserViewHolder(v);
    }

    public final void runAnimation(View itemView, int position) {
        if (position > lastAnimatedPosition) {
            ScaleAnimation animation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,.5f, Animation.RELATIVE_TO_SELF,.5f);
            animation.setDuration(new Random().nextInt(501));//to make duration random number
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        DnsRecord item = items.get(position);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();

        holder.plusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.nameText.getText().toString().equals(items.get(i).getCode())) {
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
                for (int i = 0; i < items.size(); i++) {
                    if (holder.nameText.getText().toString().equals(items.get(i).getCode())) {
                        holder.negativeImage.setVisibility(View.GONE);
                        holder.plusImage.setVisibility(View.VISIBLE);
                        holder.expandLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Render item
        if (item.getTtl().equals("0 Days 0 Hours 0 Minutes") && item.getUsedBy().equals("0 Days 0 Hours 0 Minutes")) {
            holder.nameText.setTextColor(Color.RED);
        } else {
            holder.nameText.setTextColor(Color.GRAY);
        }
        holder.nameText.setText(item.getCode());
        holder.dnsIpText.setText(item.getTtl());
        holder.vipDurationText.setText(item.getUsedBy());

        if (item.getStatus().equals("Normal")) holder.userIacText.setText("None");
        else holder.userIacText.setText(item.getContent());

        if (item.getTtl().startsWith("0 Days")) {
            holder.dnsIpText.setTextColor(Color.RED);
        } else if (item.getExtra().equals("yes")) {
            holder.dnsIpText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.dnsIpText.setTextColor(Color.BLACK);
        }

        if (item.getUsedBy().startsWith("0 Days")) {
            holder.vipDurationText.setTextColor(Color.RED);
        } else if (item.getExtra().equals("yes")) {
            holder.vipDurationText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.vipDurationText.setTextColor(Color.BLACK);
        }

        if (item.getContent().startsWith("0 Days") || item.getContent().startsWith("None")) {
            holder.userIacText.setTextColor(Color.RED);
        } else if (item.getExtra().equals("yes")) {
            holder.userIacText.setTextColor(ContextCompat.getColor(context, R.color.freeze));
        } else {
            holder.userIacText.setTextColor(Color.BLACK);
        }

        holder.roleText.setText(item.getStatus());
        holder.uidText.setText(item.getLabel());

        if(holder.uidText.getText().toString().equals("1")) {
            holder.creditsText.setText("Unlimited");
        } else {
            holder.creditsText.setText(item.getDetail());
        }

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getLabel())) {
                        String uid = items.get(i).getLabel();
                        String username = items.get(i).getCode();
                        String password = items.get(i).getDuration();
                        String duration = items.get(i).getName();
                        String dnsip = items.get(i).getTtl();
                        String vip = items.get(i).getUsedBy();
                        String special = items.get(i).getProxied();
                        String user = items.get(i).getType();
                        String iac = items.get(i).getExtra();
                        String id = items.get(i).getId();
                        try {
                            UserActivity.showUserDetailsDialog(uid,username,password,dnsip,vip,duration,special,user,iac,id);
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
                    if (holder.uidText.getText().toString().equals(items.get(i).getLabel())) {
                        String username = items.get(i).getCode();
                        String password = items.get(i).getDuration();
                        UserActivity.copyToClipboard("Username:\n"+username+"\nPassword\n"+password);
                    }
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getLabel())) {
                        String uid = items.get(i).getLabel();
                        String username = items.get(i).getCode();
                        String password = items.get(i).getDuration();
                        String iac = items.get(i).getExtra();
                        String duration = items.get(i).getDetail();
                        String bank = items.get(i).getStatus();
                        String dnsip = items.get(i).getTtl();
                        String vip = items.get(i).getUsedBy();
                        String special = items.get(i).getContent();
                        String user = items.get(i).getType();
                        UserActivity.showAccountActionDialog(context, uid, username, password,iac, duration, bank, dnsip, vip, special,user);
                    }
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (holder.uidText.getText().toString().equals(items.get(i).getLabel())) {
                        String uid = items.get(i).getLabel();
                        String username = items.get(i).getCode();
                        String iac = items.get(i).getExtra();
                        String duration = items.get(i).getDetail();
                        String bank = items.get(i).getStatus();
                        String dnsip = items.get(i).getTtl();
                        UserActivity.showEditInfoDialog(context, uid, username, items.get(i).getDuration(), bank, items.get(i).getType());
                    }
                }
            }
        });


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
        public TextView dnsIpText;
        public TextView vipDurationText;
        public TextView userIacText;
        public RelativeLayout expandLayout;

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
            dnsIpText= (TextView) itemView.findViewById(R.id.dns_ip);
            vipDurationText= (TextView) itemView.findViewById(R.id.vip_duration);
            userIacText= (TextView) itemView.findViewById(R.id.user_iac);
            expandLayout = (RelativeLayout) itemView.findViewById(R.id.rel2);
            RelativeLayout rel1 = (RelativeLayout) itemView.findViewById(R.id.rel1);
        }

    }

    public void setItems(ArrayList<DnsRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
