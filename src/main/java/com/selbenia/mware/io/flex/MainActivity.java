/*
 * Main screen that shows channel categories, or movie categories, as ViewPager pages chosen from a
 * bottom navigation bar. On create it applies the saved language and builds Categories from the
 * channel list passed in the intent. It then binds one CategoryPagerAdapter that serves both
 * modes, switched by calling setCategories and setting the adapter again. Movie categories are
 * fetched through NetworkManager the first time the VOD tab opens with none loaded, and arrive in
 * setOnGetMovies. A local broadcast with msg blocked sends the user back to the splash screen.
 */
package com.selbenia.mware.io.flex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Locale;

import utilities.Channel;
import utilities.Movie;
import utilities.NetworkManager;
import utilities.OnSwipeTouchListener;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NetworkManager.onGetMovies {
    /**
     * Full channel list from the intent extra list; it is replaced by lists returned from child
     * activities and passed on to the player and settings screens.
     */
    public ArrayList<Channel> mChannelList;
    public BottomNavigationView mainNavigation;
    private GestureDetectorCompat mDetector;
    public ArrayList<String> Categories;
    public ArrayList<String> moviesCategories;
    /**
     * Set to false in onCreate and not changed in this class, so the branches guarded by !twoPan
     * run.
     */
    public boolean twoPan;
    ViewPager mViewPager;
    CategoryPagerAdapter categoryPagerAdapter;
    private VideoView playerView;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
     * stopped are not received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            if (intent.getStringExtra("msg") != null) {
                if (intent.getStringExtra("msg").equals("blocked")) {
                    startActivity(new Intent(MainActivity.this, SplashActivity.class));
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the first languages_key entry when no language is saved; the configuration
        // is updated before setContentView so the layout loads in that locale.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.lang_key),getResources().getStringArray(R.array.languages_key)[0]);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        twoPan = false;
        if (!twoPan) {
            Toolbar toolbar = findViewById(R.id.app_bar);
            toolbar.setLogo(R.mipmap.ic_launcher_round);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);
            mChannelList = new ArrayList<>();
            mChannelList = getIntent().getParcelableArrayListExtra("list");
            Categories = new ArrayList<>();
            moviesCategories = new ArrayList<>();
            createCategoriesList();
            mViewPager = findViewById(R.id.pager);
            playerView = findViewById(R.id.exoPlayer);
            categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            // The count comes from the same list, so getCount and getPageTitle stay within range.
            categoryPagerAdapter.setCategories(Categories, Categories.size(),false);
            mViewPager.setAdapter(categoryPagerAdapter);
            PagerTabStrip pagerTabStrip = findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.colorAccent));
            final FloatingFrame floatingFrame = findViewById(R.id.subplayer);
            floatingFrame.setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeLeft() {
                    // Slides the floating frame 1000 pixels to the left over 400 ms, then hides it
                    // when the animation ends.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(floatingFrame, "translationX", -1000);
                    animator.setDuration(400);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            floatingFrame.setVisibility(View.GONE);
                        }
                    });
                }
            });
            floatingFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player with the full channel list but, unlike a list tap, without
                    // a chosen channel or index.
                    startActivity(new Intent(MainActivity.this,PlayerActivity.class).putExtra("list", mChannelList));
                }
            });
            mainNavigation = findViewById(R.id.navigation);
            mainNavigation.setOnNavigationItemSelectedListener(this);
        }
    }

    /**
     * Appends All Channels, Favorites, each distinct channel category in first-seen order, then
     * each distinct non-null region. Example: categories News, Sport, News with regions null, East
     * give All Channels, Favorites, News, Sport, East. A region equal to a category name appears
     * twice, because the second pass starts from an empty list. Callers clear Categories first
     * when rebuilding.
     */
    private void createCategoriesList() {
        ArrayList<String> nonDuplicate = new ArrayList<>();
        nonDuplicate.add("All Channels");
        nonDuplicate.add("Favorites");
        for (Channel chan : mChannelList) {
            if (!nonDuplicate.contains(chan.getCat())) {
                nonDuplicate.add(chan.getCat());
            }
        }
        for (int i = 0; i < nonDuplicate.size(); i++) {
            Categories.add(nonDuplicate.get(i));
        }
        nonDuplicate.clear();
        for (Channel chan : mChannelList) {
            if (chan.getmRegion() != null) {
                if (!nonDuplicate.contains(chan.getmRegion())) {
                    nonDuplicate.add(chan.getmRegion());
                }
            }
        }
        for (int i = 0; i < nonDuplicate.size(); i++) {
            Categories.add(nonDuplicate.get(i));
        }
    }

    @Override
    protected void onResume() {
        // Reapplies the saved language on every resume, so a language chosen elsewhere takes
        // effect on return.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.lang_key), getResources().getStringArray(R.array.languages_key)[0]);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        if (!twoPan) {
            findViewById(R.id.main).getRootView().invalidate();
            // Selecting the TV tab triggers onNavigationItemSelected, which rebinds the channel
            // pages.
            mainNavigation.setSelectedItemId(R.id.action_tv);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!twoPan) {
            getMenuInflater().inflate(R.menu.bar_actions, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch ((item.getItemId())) {
            case R.id.action_tv:
                categoryPagerAdapter.setCategories(Categories, Categories.size(),false);
                mViewPager.setAdapter(categoryPagerAdapter);
                mViewPager.invalidate();
                break;
            case R.id.action_vod:
                // get the movies categories and movies data
                categoryPagerAdapter.setCategories(moviesCategories, moviesCategories.size(), true);
                // Fetches only when nothing is loaded; later visits reuse the stored categories
                // and the adapter's static movie list.
                if(moviesCategories.isEmpty()){
                    findViewById(R.id.movie_progress).setVisibility(View.VISIBLE);
                    NetworkManager networkManager = new NetworkManager(this);
                    networkManager.getMovies();
                }
                mViewPager.setAdapter(categoryPagerAdapter);
                mViewPager.invalidate();
                break;
            case R.id.action_setting:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class).putExtra("list", mChannelList));
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("mwareMsg"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void setOnGetMovies(ArrayList<Movie> movies, ArrayList<String> catList) {
        findViewById(R.id.movie_progress).setVisibility(View.GONE);
        moviesCategories.clear();
        moviesCategories.add("All");
        moviesCategories.addAll(catList);
        categoryPagerAdapter.setCategories(moviesCategories, moviesCategories.size(), true);
        categoryPagerAdapter.setMoviesList(movies);
        mViewPager.setAdapter(categoryPagerAdapter);
        mViewPager.invalidate();
        categoryPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying data is applied. Its list replaces mChannelList and is written
        // back into the intent, so fragments reading the intent's list see the new one.
        if (data != null) {
            mainNavigation.setSelectedItemId(R.id.action_tv);
            super.onActivityResult(requestCode, resultCode, data);
            mChannelList = data.getParcelableArrayListExtra("list");
            getIntent().putExtra("list", mChannelList);
            // Cleared before rebuilding, because createCategoriesList only appends.
            Categories.clear();
            createCategoriesList();
            mainNavigation.setSelectedItemId(R.id.action_tv);
            categoryPagerAdapter.setCategories(Categories, Categories.size(),false);
            categoryPagerAdapter.notifyDataSetChanged();
            mViewPager.setAdapter(categoryPagerAdapter);
            mViewPager.invalidate();
            Log.i("dat", data.getParcelableArrayListExtra("list").toString());
        }
    }
}
