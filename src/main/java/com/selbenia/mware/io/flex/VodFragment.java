/*
 * Shows a grid of movie posters for one category and opens the player for the tapped movie.
 * onCreate reads the full movie list and the category name from the fragment arguments, then
 * copies the matching movies into AllList. The adapter is built over AllList. A search box filters
 * the adapter as the user types. A tap packs vodFlag and the movie into the extras that
 * PlayerFragment reads from the activity intent.
 */
package com.selbenia.mware.io.flex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import utilities.Movie;
import utilities.MoviesAdabter;

public class VodFragment extends Fragment
{


    private MoviesAdabter mMoviesAdabter;
    private MoviesAdabter moviesAdabter;
    private GridView movieGrid;
    private View view;
    private ArrayList<Movie> moviesList;
    /**
     * AllList holds the movies of the selected category and is the list given to the adapter;
     * moviesList holds every movie passed in.
     */
    private ArrayList<Movie> AllList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        moviesList = new ArrayList<>();
        AllList = new ArrayList<>();

        Bundle bundle = getArguments();
        // Without arguments AllList stays empty and the grid shows nothing.
        if (bundle != null)
        {
            moviesList = bundle.getParcelableArrayList("movies");
            setCategory(bundle.getString("cat"));


        }
        mMoviesAdabter = new MoviesAdabter(getActivity(), R.layout
                .poster_item, AllList);
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.movies_list_fragment, container,
                false);
        movieGrid = view.findViewById(R.id.movie_grid);
        movieGrid.setAdapter(mMoviesAdabter);
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {


                Bundle bundle = new Bundle();
                // These keys match what PlayerFragment.onCreate reads, where vodFlag true selects
                // movie mode.
                bundle.putBoolean("vodFlag", true);
                // The movie is taken from the adapter at the clicked position, not from AllList.
                bundle.putParcelable("movie", mMoviesAdabter.getItem
                        (position));
                getActivity().startActivity(new Intent
                        (getContext(), PlayerActivity.class).putExtras(bundle));
            }
        });

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        // The search item must already be in the menu; this fragment inflates no menu of its own.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newText)
            {
                // Submitting does nothing more, since the filter already runs on each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Empty text shows every movie of the category again.
                mMoviesAdabter.getFilter().filter(newText);
                return true;
            }
        });
    }

    /**
     * Refills AllList in place, keeping the list object the adapter was given. "All" copies every
     * movie. Any other name keeps only movies whose category equals it exactly, case included. A
     * name that matches nothing leaves the list empty.
     */
    public void setCategory(String category)
    {

        ArrayList<Movie> list = new ArrayList<>();

        if (category.equals("All"))
        {
            AllList.clear();
            AllList.addAll(moviesList);

        } else
        {

            for (Movie movie : moviesList)
            {

                if (movie.getmCategory().equals(category))
                    list.add(movie);
            }

            AllList.clear();
            AllList.addAll(list);


        }

    }
}
