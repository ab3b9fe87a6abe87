/*
 * Plays either one on-demand movie or a list of live channels in a VideoView driven by
 * VLCSettings, the mode being chosen in onCreate from the vodFlag extra of the hosting activity's
 * intent. onCreateView wires the view. Taps show the action bar and controls for two seconds.
 * Horizontal swipes step through ChannelList and restart the player. A time-shift seek bar
 * rebuilds the channel URL and restarts playback. Playback state lives in the static
 * VLCSettings.mMediaPlayer, which the buttons query directly while the vlcSettings instance
 * starts, seeks and releases it. onPause releases the player and onResume re-initialises it on the
 * current stream when it reports released; the hosting activity must be a PlayerActivity, since it
 * is cast to one throughout.
 */
package com.selbenia.mware.io.flex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

import utilities.Channel;
import utilities.Movie;
import utilities.NetworkManager;
import utilities.OnSwipeTouchListener;
import utilities.VLCSettings;

public class PlayerFragment extends Fragment
{
    public SeekBar TrackController;
    public LinearLayout mediaController;
    public ImageButton play,
            backward,
            forward,
            enableTimeShift;
    public TextView time,
            statues;
    public VideoView vlcPlayer;
    public ImageView error;
    public ProgressBar buffering;
    public String CategoryTag;
    /**
     * Position of channel in ChannelList; swipes wrap it around both ends of the list.
     */
    public int channelIndex = 0;
    public Menu mainMenu;
    public Handler seekHandler;
    /**
     * When vodFlag is true the fragment is in movie mode: channel and ChannelList stay null,
     * swipes change no channel and the favourite item is removed from the menu.
     */
    public boolean vodFlag = false,
            longClick = false;
    public Channel channel;
    public Movie movie;
    public VLCSettings vlcSettings;
    public ArrayList<Channel> ChannelList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras come from the activity's intent rather than fragment arguments, so the activity
        // must be started with them; VodFragment sends vodFlag and movie this way.
        final Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null)
        {

            // In live mode the whole list plus a start index is read, and channel is then taken
            // from the list itself, so it is the same object as the list entry and later tag
            // changes show up in the list returned from onOptionsItemSelected.
            if (bundle.getBoolean("vodFlag"))
            {
                vodFlag = bundle.getBoolean("vodFlag");
                movie = bundle.getParcelable("movie");

            } else
            {
                ChannelList = new ArrayList<>();
                channel = bundle.getParcelable("channel");
                ChannelList = bundle.getParcelableArrayList("list");
                channelIndex = bundle.getInt("index");
                channel = ChannelList.get(channelIndex);
            }

        } else
        {
            // With no extras at all, playback starts at the first entry of the intent's "list"
            // extra.
            ChannelList = new ArrayList<>();
            ChannelList = getActivity().getIntent().getParcelableArrayListExtra
                    ("list");
            channelIndex = 0;
            channel = ChannelList.get(channelIndex);
        }

        seekHandler = new Handler();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup

            container, Bundle savedInstanceState)
    {
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.player_fragment,
                container, false);
        FloatingFrame floatingFrame = rootView.findViewById(R
                .id.subplayer);

        vlcPlayer = rootView.findViewById(R.id.exoPlayer);
        buffering = rootView.findViewById(R.id.buffering);
        error = rootView.findViewById(R.id.disconnect);

        statues = rootView.findViewById(R.id.Playerstatues);
        play = rootView.findViewById(R.id.play);
        backward = rootView.findViewById(R.id.backward);
        forward = rootView.findViewById(R.id.forward);
        time = rootView.findViewById(R.id.duration);
        mediaController = rootView.findViewById(R.id
                .media_controller);
        TrackController = rootView.findViewById(R.id.track_level);
        // VLCSettings gets the activity, the video view and the tag "TV"; the buffering bar,
        // disconnect icon and status label are handed to it so it can update them during playback.
        vlcSettings = new VLCSettings(getActivity(), vlcPlayer, "TV");

        vlcSettings.setBufferingBar(buffering);
        vlcSettings.setDisconnectSign(error);
        vlcSettings.setState(statues);

        // Movie mode opens the movie with its subtitle link and binds the track seek bar and time
        // text; live mode opens only the channel URI.
        if (vodFlag)
        {
            vlcSettings.Init_Player(Uri.parse(movie.getmLink
                    ()), Uri.parse(movie
                    .getSubLink()));

            vlcSettings.setTime(TrackController);
            time.setText(vlcSettings.formatCurrentPosition() + "/" +
                    vlcSettings.formatDuration());
        } else
        {
            vlcSettings.Init_Player(Uri.parse(channel.getmChannelUri()));
        }

        final SeekBar timeShift = rootView.findViewById(R.id
                .time_shift);

        floatingFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uiVisibility();
            }
        });

        floatingFrame.setOnTouchListener(new OnSwipeTouchListener(getActivity())
        {
            @Override
            public void onSwipeRight()
            {
                // Swiping right steps back one channel, wrapping from the first entry to the last
                // (with 5 channels, index 0 becomes 4); the time-shift bar is hidden because the
                // new channel starts from its plain URI.
                if (!vodFlag)
                {
                    channelIndex--;
                    if (channelIndex < 0)
                        channelIndex = ChannelList.size() - 1;
                    vlcPlayer.setVisibility(VideoView.INVISIBLE);
                    vlcPlayer.setVisibility(VideoView.VISIBLE);
                    channel = ChannelList.get(channelIndex);
                    vlcSettings.Init_Player(Uri.parse(channel.getmChannelUri()));
                    timeShift.setVisibility(View.GONE);
                }
                uiVisibility();
            }

            @Override
            public void onSwipeLeft()
            {
                if (!vodFlag)
                {
                    // Swiping left steps forward one channel, wrapping past the end (with 5
                    // channels, index 4 becomes 0).
                    channelIndex++;
                    if (channelIndex >= ChannelList.size())
                        channelIndex = 0;
                    vlcPlayer.setVisibility(VideoView.INVISIBLE);
                    vlcPlayer.setVisibility(VideoView.VISIBLE);
                    channel = ChannelList.get(channelIndex);
                    vlcSettings.Init_Player(Uri.parse(channel.getmChannelUri()));
                    timeShift.setVisibility(View.GONE);
                }
                uiVisibility();
            }
        });


        // Progress here counts seconds: the title shows progress*1000 ms formatted (90 gives
        // "00:01:30"), and every change, whether from the user or not, restarts the player on a
        // shifted URL.
        timeShift.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                ((PlayerActivity) getActivity()).getSupportActionBar().show();
                ((PlayerActivity) getActivity()).getSupportActionBar().setTitle(formatCurrentPosition(progress * 1000));
                shift(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        enableTimeShift = rootView.findViewById(R.id
                .use_time_shift);
        // The button only reveals the time-shift bar; a channel swipe hides it again.
        enableTimeShift.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                timeShift.setVisibility(View.VISIBLE);
            }
        });

        backward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The seek bar range is reset to the current media length in milliseconds on every
                // press, before the position is set.
                TrackController.setMax((int) VLCSettings.mMediaPlayer.getLength());
                // A hide is scheduled only when the controller is INVISIBLE, the state
                // hideController leaves it in; when uiVisibility has set it GONE, no hide is
                // scheduled here.
                if (mediaController.getVisibility() == View.INVISIBLE)
                    hideController();
                mediaController.setVisibility(View.VISIBLE);
                vlcSettings.seekDown();
                // The position is read after seekDown, so the bar and text show the time after the
                // jump.
                TrackController.setProgress((int) VLCSettings.mMediaPlayer.getTime());
                time.setText(vlcSettings.formatCurrentPosition() + "/" +
                        vlcSettings.formatDuration());
            }
        });
        play.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Pausing swaps the icon to play and keeps the controller shown; resuming swaps it
                // to pause.
                if (VLCSettings.mMediaPlayer.isPlaying())
                {
                    VLCSettings.mMediaPlayer.pause();
                    play.setImageResource(R
                            .drawable.play_ic);
                    mediaController.setVisibility(View.VISIBLE);
                } else
                {
                    VLCSettings.mMediaPlayer.play();
                    play.setImageResource(R
                            .drawable.pause_ic);
                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Unlike backward, the bar and time text are updated before seekUp runs, from the
                // position before the jump.
                TrackController.setMax((int) VLCSettings.mMediaPlayer.getLength());
                mediaController.setVisibility(View.VISIBLE);

                TrackController.setProgress((int) VLCSettings.mMediaPlayer.getTime());
                time.setText(vlcSettings.formatCurrentPosition() + "/" +
                        vlcSettings.formatDuration());

                vlcSettings.seekUp();

            }
        });
        TrackController.setOnSeekBarChangeListener(new SeekBar
                .OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // Dragging only updates the time text; the player seeks once, when the finger
                // lifts.
                time.setText(formatCurrentPosition(progress) + "/" +
                        vlcSettings.formatDuration());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                vlcSettings.seek(seekBar.getProgress());
            }
        });


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        mainMenu = menu;
        // Movie mode drops the favourite item; live mode shows a filled or empty star depending on
        // whether the channel's tag equals "Favorite".
        if (vodFlag)
        {
            menu.removeItem(R.id.action_add_fa);
        } else
        {
            if (channel.getmChannelTag().equals("Favorite"))
            {
                menu.findItem(R.id.action_add_fa).setIcon(getResources()
                        .getDrawable(android.R
                                .drawable.star_big_on));
            } else
            {
                menu.findItem(R.id.action_add_fa).setIcon(getResources()
                        .getDrawable(android.R
                                .drawable.star_big_off));
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The player released by onPause starts again on the same stream.
        if (VLCSettings.mMediaPlayer.isReleased())
        {
            if (vodFlag)
                vlcSettings.Init_Player(Uri.parse(movie.getmLink()), Uri.parse(movie.getSubLink()));
            else
                vlcSettings.Init_Player(Uri.parse(channel.getmChannelUri()));
        }
        // The title reads "number-name" for a channel, or the movie title in movie mode.
        if (vodFlag)
            ((PlayerActivity) getActivity()).getSupportActionBar().setTitle
                    (String
                            .valueOf(movie.getmTitle()));
        else
        {
            ((PlayerActivity) getActivity()).getSupportActionBar()
                    .setTitle(String
                            .valueOf(channel.getmChannelNum()) + "-" + String
                            .valueOf(channel.getmChannelName()));
        }

        uiVisibility();
    }

    @Override
    public void onPause()
    {
        // This release pairs with the re-initialisation in onResume; onDestroy releases again.
        vlcSettings.Release();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        vlcSettings.Release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();
        Intent parentActivityIntent = getActivity().getIntent();
        // The favourite item toggles the tag. "All Channel" becomes "Favorite" and NetworkManager
        // is told true. Any other tag becomes "All Channel" and it is told false.
        if (id == R.id.action_add_fa)
        {
            if (channel.getmChannelTag().equals("All Channel"))
            {
                channel.setmChannelTag("Favorite");
                new NetworkManager(getActivity(), channel, true);
                item.setIcon(getResources().getDrawable(android.R.drawable
                        .star_big_on));
            } else
            {
                channel.setmChannelTag("All Channel");
                new NetworkManager(getActivity(), channel, false);
                item.setIcon(getResources().getDrawable(android.R.drawable
                        .star_big_off));
            }

            Intent tmpIntent = new Intent();
            // The list holds channel itself, so setting it as the activity result hands the
            // updated tag back to the caller.
            tmpIntent.putExtra("list", ChannelList);

            getActivity().setResult(Activity.RESULT_OK, tmpIntent);


        } else
        {
            // Every other item, including home, navigates up using the activity's own intent.
            NavUtils.navigateUpTo(getActivity(), parentActivityIntent);

        }


        return true;

    }

    /**
     * Shows the action bar only if it is hidden, then always starts a two-second timer that hides
     * the bar, the time-shift button and the controller; earlier timers are not cancelled, so the
     * hide comes two seconds after the earliest pending call.
     */
    private void uiVisibility()
    {
        if (getActivity() != null)
        {
            if (!((PlayerActivity) getActivity()).getSupportActionBar()
                    .isShowing())
            {
                if (vodFlag)
                {
                    ((PlayerActivity) getActivity()).getSupportActionBar()
                            .setTitle
                                    (String
                                            .valueOf(movie.getmTitle()));
                    mediaController.setVisibility(View.VISIBLE);
                } else
                {
                    ((PlayerActivity) getActivity()).getSupportActionBar()
                            .setTitle(String
                                    .valueOf(channel.getmChannelNum()) + "-" +
                                    String
                                            .valueOf(channel.getmChannelName()));
                    // The time-shift button appears only for channels whose status string is "24".
                    if (channel.getmChannelStatues().equals("24"))
                        enableTimeShift.setVisibility(View.VISIBLE);
                }
                ((PlayerActivity) getActivity()).getSupportActionBar().show();
            }
            new CountDownTimer(2000, 1000)
            {

                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    // The timer can outlive the fragment's attachment, so the activity is checked
                    // again before use.
                    if (getActivity() != null)
                    {
                        ((PlayerActivity) getActivity()).getSupportActionBar()
                                .hide();
                        enableTimeShift.setVisibility(View.GONE);
                        mediaController.setVisibility(View.GONE);
                    }
                }
            }.start();
            View decorView = getActivity().getWindow().getDecorView();
            // The immersive sticky flags keep the status and navigation bars hidden and need API
            // 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                        .SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping leftover milliseconds: 3725000
     * gives h=1 leaving 125000, m=2 leaving 5000, then 5 seconds, so "01:02:05". %02d pads to two
     * digits but does not cap, so 100 hours prints "100".
     */
    public String formatCurrentPosition(int milliseconds)
    {
        int s = milliseconds / 1000;
        int h = s / 3600;
        milliseconds = milliseconds - (h * 3600 * 1000);
        int m = milliseconds / 1000 / 60;
        milliseconds = milliseconds - (m * 60 * 1000);
        milliseconds = milliseconds / 1000;
        int ms = milliseconds;
        String Mhour = String.format("%02d", h), Mmin = String.format("%02d", m), Msec = String.format("%02d", ms);
        return (Mhour + ":" + Mmin + ":" + Msec);
    }

    // Restarts playback on a time-shifted variant of the current channel stream
    public void shift(int time)
    {
        // Only the first path segment of the channel URI is kept and placed under a fixed scheme
        // and host, so the URI needs at least one path segment.
        Uri uri = Uri.parse(channel.getmChannelUri());
        Uri.Builder ub = new Uri.Builder();
        ub.scheme("http").authority("cdn.example").appendPath(uri.getPathSegments().get(0));
        // Offsets below 10 are raised to 10, so progress 0 still requests a shift of 10.
        if (time < 10)
            time = 10;
        // URIs containing "mpegts", and those matching neither test, get /timeshift_rel/<time>;
        // "index.m3u8" URIs get one segment timeshift_rel-<time>.m3u8. With first segment "ch1"
        // and time 30: .../ch1/timeshift_rel/30?ignore_gaps=true or
        // .../ch1/timeshift_rel-30.m3u8?ignore_gaps=true.
        if (channel.getmChannelUri().contains("mpegts"))
        {

            ub.appendPath("timeshift_rel");
            ub.appendPath(String.valueOf(time));
            ub.appendQueryParameter("ignore_gaps", "true");
        } else if (channel.getmChannelUri().contains("index.m3u8"))
        {

            ub.appendPath("timeshift_rel-" + String.valueOf(time) + ".m3u8");
            ub.appendQueryParameter("ignore_gaps", "true");
        } else
        {
            ub.appendPath("timeshift_rel");
            ub.appendPath(String.valueOf(time));
            ub.appendQueryParameter("ignore_gaps", "true");
        }

        String shifted = ub.build().toString();
        vlcSettings.Init_Player(Uri.parse(shifted));
    }

    /**
     * Sets the controller INVISIBLE after three seconds; the tick callbacks do nothing.
     */
    public void hideController()
    {
        new CountDownTimer(3000, 1000)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                mediaController.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

}
