/*
 * Hosts a PlayerFragment full screen under an action bar that has an up arrow and the
 * player_actions menu. The fragment is added only on a fresh start.
 */
package com.selbenia.mware.io.flex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Full-screen host of PlayerFragment; its action bar carries the favourite star.
 */
public class PlayerActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A non-null savedInstanceState means the fragment manager brings back the fragment it
        // already held, so adding another here would stack a second PlayerFragment on top of it.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PlayerFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.player_actions, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
