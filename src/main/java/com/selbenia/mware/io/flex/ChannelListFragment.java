/*
 * Shows the channels of one category in a searchable ListView and opens PlayerActivity for a
 * tapped channel. The full list comes from the host activity's intent extra list into ChannelList.
 * setCategory copies the matching subset into AllList, which backs the adapter. When the player
 * returns a list, it replaces ChannelList and the fragment's own category is filtered again.
 */
package com.selbenia.mware.io.flex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import utilities.Channel;
import utilities.ChannelListAdabter;

public class ChannelListFragment extends Fragment {

    private ListView mChannelList;
    private View view;
    /**
     * ChannelList holds every channel, while AllList is the filtered subset handed to
     * mChannelListAdabter.
     */
    public ArrayList<Channel> ChannelList, AllList;
    public ChannelListAdabter mChannelListAdabter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelList = new ArrayList<>();
        AllList = new ArrayList<>();
        // The list created just above is discarded; this one is the activity's intent extra.
        ChannelList = getActivity().getIntent().getParcelableArrayListExtra("list");
        Bundle args = getArguments();
        if (args != null){
            // Filtering runs before the adapter is built, so the adapter starts with this
            // category's channels.
            setCategory(args.getString("cat"));
        }
        mChannelListAdabter = new ChannelListAdabter(getActivity(), R.layout.channel_item, AllList);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.channel_list_fragment, container, false);
        mChannelList = view.findViewById(R.id.channel_list);
        mChannelList.setAdapter(mChannelListAdabter);
        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putBoolean("vodFlag",false);
                // The item comes from the filtered adapter, but index is its position in the full
                // ChannelList sent to the player; for example, the third visible channel might be
                // index 10 overall, and indexOf gives -1 if it is absent.
                b.putParcelable("channel", mChannelListAdabter.getItem(position));
                b.putParcelableArrayList("list",ChannelList);
                b.putInt("index",ChannelList.indexOf(mChannelListAdabter.getItem(position)));
                Intent i = new Intent(getActivity(), PlayerActivity.class);
                i.putExtras(b);
                // Started through the fragment, so the result returns to this fragment's
                // onActivityResult with request code 1.
                getActivity().startActivityFromFragment(ChannelListFragment.this,i,1);
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reads the search item from the menu inflated by the host activity; this fragment adds no
        // items itself.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is filtered on every keystroke; submitting adds nothing beyond that.
                mChannelListAdabter.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    public void setCategory(String cat) {
        ArrayList<Channel> cList = new ArrayList<>();
        // All Channels and Favorites are reserved names: Favorites keeps channels tagged Favorite,
        // and any other name matches a channel's category or, when set, its region.
        if (cat.equals("All Channels")){
            AllList.clear();
            AllList.addAll(ChannelList);
        }else if (cat.equals("Favorites")){
            for (Channel chan : ChannelList){
                if(chan.getmChannelTag().equals("Favorite")){
                    cList.add(chan);
                }
            }
            AllList.clear();
            AllList.addAll(cList);
        } else {
            for (Channel chan : ChannelList) {
                // Because of the else, a channel matching by category is added only once, even if
                // its region also matches.
                if (chan.getCat().equals(cat)) {
                    cList.add(chan);
                } else if (chan.getmRegion() != null) {
                    if (chan.getmRegion().equals(cat)) {
                        cList.add(chan);
                    }
                }
            }
            // Cleared and refilled rather than reassigned, since the adapter was given this same
            // list object.
            AllList.clear();
            AllList.addAll(cList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data leaves the list unchanged.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data);
            ChannelList = data.getParcelableArrayListExtra("list");
            // Re-runs the filter with this fragment's own category so the contents of the returned
            // list are shown.
            setCategory(getArguments().getString("cat"));
            mChannelListAdabter.notifyDataSetChanged();
            Log.i("dat", data.getParcelableArrayListExtra("list").toString());
        }
    }
}
