package edu.duke.dukemobile3;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Base of the app's screens: an action bar whose home button opens and closes the navigation drawer
 * (the layout's DrawerLayout {@code drawer_layout}, which holds the main menu list and its alert counter).
 */
public class BaseActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer is looked up after the subclass has set its content view.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        // Screens without a drawer or action bar keep the default home button. Home then falls
        // through to super in onOptionsItemSelected.
        if (mDrawerLayout != null && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The drawer-arrow icon is built from the action bar's themed context so it matches
            // its colors.
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(actionBar.getThemedContext()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed only when a drawer exists.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                closeMenu();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the navigation drawer.
     */
    public void closeMenu() {
        if (mDrawerLayout != null) {
            // Closes every open drawer, not only the START one.
            mDrawerLayout.closeDrawers();
        }
    }
}
