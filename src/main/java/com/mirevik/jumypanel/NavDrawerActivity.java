/*
 * Hosts a navigation drawer whose menu items open the panel's screens and whose logout item
 * returns to the login screen. onCreate inflates activity_drawer, ties an ActionBarDrawerToggle to
 * the DrawerLayout, and installs the item listener and the showme button that opens the drawer. It
 * then calls updateMenuVisibility to show only the items the stored user_level allows. User level,
 * theme and login state are all read from or written to SecurePrefs.
 */
package com.mirevik.jumypanel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mirevik.jumypanel.CreditsLogs.CreditsLogsActivity;
import com.mirevik.jumypanel.DeletedUsers.DeletedUsersActivity;
import com.mirevik.jumypanel.DurationLogs.VoucherLogsActivity;
import com.mirevik.jumypanel.ExpiredUsers.ExpiredUsersActivity;
import com.mirevik.jumypanel.FreezeUsers.UserFreezeActivity;
import com.mirevik.jumypanel.Users.UserActivity;

public class NavDrawerActivity extends AppCompatActivity {

    /**
     * Built in onCreate; onOptionsItemSelected and onPostCreate call it, so they rely on onCreate
     * having run.
     */
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ImageView showButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every findViewById below looks up views in this layout.
        setContentView(R.layout.activity_drawer);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two string resources are the accessibility descriptions announced when the drawer
        // opens and closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.nav_open, R.string.nav_close);
        // Registering the toggle as drawer listener lets its indicator follow the drawer as it
        // slides.
        drawerLayout.setDrawerListener(drawerToggle);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every screen case builds an explicit intent, starts it without a transition and
                // closes the drawer; this activity itself is not finished.
                switch (item.getItemId()){
                    case R.id.dashboard:
                        Intent dashboardActivity = new Intent(getApplicationContext(), MainActivity.class);
                        // setFlags replaces any flags the intent had rather than adding to them.
                        dashboardActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(dashboardActivity);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.manage:
                        Intent manageActivity = new Intent(getApplicationContext(), UserActivity.class);
                        manageActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(manageActivity);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.freezeUser:
                        Intent freezeIntent = new Intent(getApplicationContext(), UserFreezeActivity.class);
                        freezeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(freezeIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.expiredUser:
                        Intent expiredIntent = new Intent(getApplicationContext(), ExpiredUsersActivity.class);
                        expiredIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(expiredIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.deletedUser:
                        Intent deletedIntent = new Intent(getApplicationContext(), DeletedUsersActivity.class);
                        deletedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(deletedIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.voucher_logs:
                        Intent voucherLogIntent = new Intent(getApplicationContext(), VoucherLogsActivity.class);
                        voucherLogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(voucherLogIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.credits_logs:
                        Intent creditsLogIntent = new Intent(getApplicationContext(), CreditsLogsActivity.class);
                        creditsLogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(creditsLogIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.access:
                        Intent adminIntent = new Intent(getApplicationContext(), AdminActivity.class);
                        adminIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(adminIntent);
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.logout:
                        // Logout finishes this activity, so the drawer is not closed first.
                        logout(NavDrawerActivity.this);
                        break;
                }
                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });

        showButton = (ImageView) findViewById(R.id.showme);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.START is the left edge in left-to-right layouts and the right edge in
                // right-to-left ones.
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Runs last, once the navigation view exists, and reads the user level afresh on each
        // creation.
        updateMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press by opening or closing the drawer; other items
        // fall through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }


    /**
     * Takes a View so it can serve as a click handler; it opens the drawer and shows a short
     * "click" toast.
     */
    public void show(View view) {
        drawerLayout.openDrawer(Gravity.START);
        Toast.makeText(NavDrawerActivity.this, "click", Toast.LENGTH_SHORT).show();
    }

    /**
     * Static entry used from the navigation listener; it only forwards to performLogout on the
     * given activity.
     */
    public static void logout(NavDrawerActivity activity){
        activity.performLogout();
    }

    /**
     * After it runs, isLogin reads false and default_theme reads empty. The login screen is
     * started before these writes, and this activity is finished so it leaves the stack.
     */
    public final void performLogout(){
        SecurePrefs prefs;
        prefs = new SecurePrefs(NavDrawerActivity.this);

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        prefs.putString("default_theme", "");
        prefs.putBoolean("isLogin", false);
        finish();
        Toast.makeText(NavDrawerActivity.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the stored user_level to menu items: "Normal" sees only dashboard; "Admin", "Subadmin",
     * "Reseller" and "Subreseller" see everything except access; "Superadmin" sees all. Matching
     * is exact and case-sensitive, so "admin" counts as unknown. An unknown level returns early,
     * leaving the menu as the XML defines it and skipping the logout line.
     */
    public final void updateMenuVisibility() {
        NavigationView navigationView;
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        final Menu menu = navigationView.getMenu();
        SecurePrefs prf = new SecurePrefs(this);

        if(prf.getString("user_level").equals("Normal")){
            // hide menu for normal
            menu.findItem(R.id.dashboard).setVisible(true);
            menu.findItem(R.id.manage).setVisible(false);
            menu.findItem(R.id.freezeUser).setVisible(false);
            menu.findItem(R.id.expiredUser).setVisible(false);
            menu.findItem(R.id.deletedUser).setVisible(false);
            menu.findItem(R.id.voucher_logs).setVisible(false);
            menu.findItem(R.id.credits_logs).setVisible(false);
            menu.findItem(R.id.access).setVisible(false);

        }else if(prf.getString("user_level").equals("Admin") ||
                 prf.getString("user_level").equals("Subadmin") ||
                 prf.getString("user_level").equals("Reseller") ||
                 prf.getString("user_level").equals("Subreseller")){

            // hide access control menu for admin, subadmin, reseller and subreseller
            menu.findItem(R.id.dashboard).setVisible(true);
            menu.findItem(R.id.manage).setVisible(true);
            menu.findItem(R.id.freezeUser).setVisible(true);
            menu.findItem(R.id.expiredUser).setVisible(true);
            menu.findItem(R.id.deletedUser).setVisible(true);
            menu.findItem(R.id.voucher_logs).setVisible(true);
            menu.findItem(R.id.credits_logs).setVisible(true);
            // Access is the only item hidden from these four levels.
            menu.findItem(R.id.access).setVisible(false);

        }else if(prf.getString("user_level").equals("Superadmin")) {

            // show all menu for superadmin
            menu.findItem(R.id.dashboard).setVisible(true);
            menu.findItem(R.id.manage).setVisible(true);
            menu.findItem(R.id.freezeUser).setVisible(true);
            menu.findItem(R.id.expiredUser).setVisible(true);
            menu.findItem(R.id.deletedUser).setVisible(true);
            menu.findItem(R.id.voucher_logs).setVisible(true);
            menu.findItem(R.id.credits_logs).setVisible(true);
            menu.findItem(R.id.access).setVisible(true);

        }else{
            // unknown user level: leave the menu as it is
            return;
        }


        // every known user level is able to log off
        menu.findItem(R.id.logout).setVisible(true);

    }
}
