package com.mirevik.jumypanel;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer listener of NavDrawerActivity: appcompat's drawer toggle.
 */
public class NavDrawerToggle extends ActionBarDrawerToggle {

    public NavDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }
}
