/*
 * Hosts the settings screen under a white-titled toolbar with a back arrow. Both any toolbar item
 * and the back key send the user up to the parent activity, with the "list" extra carried along.
 */
package com.selbenia.mware.io.flex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class SettingsActivity extends AppCompatActivity
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets vector drawables be loaded from resources, as for the toolbar's arrow drawable.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_settings);
        Toolbar mTopToolbar = findViewById(R.id.app_bar);
        mTopToolbar.setTitleTextColor(Color.WHITE);
        mTopToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable
                .ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The "list" extra is read and put back on the same intent before that intent is used for
        // up navigation, so the parent receives the list it passed in.
        getIntent().putExtra("list", getIntent().getParcelableArrayListExtra
                ("list"));
        // Any toolbar item, not just home, leaves the screen this way.
        NavUtils.navigateUpTo(this, getIntent());
        return true;
    }

    @Override
    public void onBackPressed()
    {
        getIntent().putExtra("list", getIntent().getParcelableArrayListExtra
                ("list"));
        NavUtils.navigateUpTo(this, getIntent());
    }
}
