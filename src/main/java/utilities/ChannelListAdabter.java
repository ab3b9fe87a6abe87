/*
 * Binds each channel to a row inflated from the resource id given to the constructor, and reuses
 * recycled rows. ArrayAdapter keeps the list that is passed in, and its filtering compares each
 * item's toString.
 */
package utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbenia.mware.io.flex.R;

import java.util.ArrayList;

/**
 * Channel rows: number and name. The inherited filter matches the channel name.
 */
public class ChannelListAdabter extends ArrayAdapter<Channel> {

    private int mResource;

    public ChannelListAdabter(Context context, int resource, ArrayList<Channel> channels) {
        super(context, resource, channels);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so inflation happens only when convertView is
        // null. attachToRoot false leaves adding the row to the list view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        // The channel number is an int, so it is converted with String.valueOf. Passing the int
        // straight to setText would make it a string resource id.
        Channel channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.channel_number))
                .setText(String.valueOf(channel.getmChannelNum()));
        ((TextView) convertView.findViewById(R.id.channel_name)).setText(channel.getmChannelName());
        return convertView;
    }
}
