/*
 * Starts sign-in the moment the screen is created and turns NetworkManager's callbacks into UI.
 * State and register messages go to the state label, a connection failure shows the retry button,
 * and a finished request hands the received list to MainActivity and closes this screen. Retry
 * reuses the same NetworkManager and simply calls login again. The click listener reads
 * mNetworkManager only when clicked, so creating the manager after the listener is set does no
 * harm.
 */
package com.selbenia.mware.io.flex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import utilities.NetworkManager;

/**
 * Launcher: signs the device in, shows each state on the way and opens MainActivity with the
 * channel list.
 */
public class SplashActivity extends AppCompatActivity implements NetworkManager.onRequestFinish,
        NetworkManager.onStateChanged, NetworkManager.onRegisterCompleted,
        NetworkManager.onConnectionFail
{
    private TextView mState;
    private Button mRetry;
    private NetworkManager mNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mState = findViewById(R.id.state);
        mRetry = findViewById(R.id.retry);
        mRetry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is hidden before the new attempt, so it comes back only if that
                // attempt fails as well.
                mRetry.setVisibility(View.GONE);
                mNetworkManager.login();
            }
        });
        mNetworkManager = new NetworkManager(this, true);
        mNetworkManager.login();
    }

    @Override
    public void setOnRequestFinish(ArrayList list)
    {
        // The list travels under the key "list", the same key the tests use to start MainActivity
        // with channels.
        startActivity(new Intent(this, MainActivity.class).putParcelableArrayListExtra("list", list));
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // land here again.
        finish();
    }

    @Override
    public void setOnStateChanged(String state)
    {
        mState.setText(state);
    }

    @Override
    public void setOnRegisterCompleted(boolean registered, String message)
    {
        mState.setText(message);
    }

    @Override
    public void setOnConnectionFail()
    {
        mRetry.setVisibility(View.VISIBLE);
    }
}
