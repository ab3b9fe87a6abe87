/*
 * Supplies one page per category to a ViewPager. Each page is either a VodFragment holding the
 * shared movie list or a ChannelListFragment, and both receive the category name under cat.
 * setCategories must be called before the pager asks for pages, because getCount and getPageTitle
 * read the stored list and count. The movie list is static, so it is shared across all adapter
 * instances.
 */
package com.selbenia.mware.io.flex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;

import utilities.Movie;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> categories;
    /**
     * Returned as the page count as given; callers pass the size of the same categories list to
     * keep positions in range.
     */
    private int categoryCount;
    private static ArrayList<Movie> moviesList;
    private boolean vodFlag;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment listFragment;
        Bundle args = new Bundle();
        if (vodFlag){
            listFragment = new VodFragment();
            Log.i("mo","VOD");
            args.putParcelableArrayList("movies",moviesList);
        }else {
            listFragment = new ChannelListFragment();
        }

        args.putString("cat", categories.get(position));
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public int getCount() {
        return categoryCount;
    }

    @Override
    public @Nullable CharSequence getPageTitle(int position) {
        return categories.get(position);
    }

    public void setCategories(ArrayList<String> categories, int count, boolean vodFlag){
        this.categories = categories;
        this.categoryCount = count;
        this.vodFlag = vodFlag;
    }

    public void setMoviesList(ArrayList<Movie> movies){
        // Copies the elements into a new list, so later changes to the caller's list do not reach
        // pages created afterwards.
        moviesList = new ArrayList<>();
        moviesList.addAll(movies);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
