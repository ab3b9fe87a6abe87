/*
 * getView binds the title and starts a PosterTask only when the poster URL differs from the one
 * stored as the ImageView's tag. That tag is the only state getView and the task share: the task
 * shows its bitmap only if the tag still holds its URL when the download ends. Nothing is cached,
 * so a cell rebound to a different movie downloads its poster again.
 */
package utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenia.mware.io.flex.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Poster grid cells: the poster, loaded off the main thread from the feed's URL, and the title.
 * The inherited filter matches the movie title.
 */
public class MoviesAdabter extends ArrayAdapter<Movie> {

    private int mResource;

    public MoviesAdabter(Context context, int resource, ArrayList<Movie> movies) {
        super(context, resource, movies);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        Movie movie = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(movie.getmTitle());
        ImageView poster = convertView.findViewById(R.id.poster);
        // If this recycled cell already shows this movie's poster, as after rebinding the same
        // row, no new download starts. getmPoster must not be null here, because equals is called
        // on it.
        if (!movie.getmPoster().equals(poster.getTag())) {
            poster.setTag(movie.getmPoster());
            // The image is cleared so the previous movie's poster does not stay visible while the
            // new one loads.
            poster.setImageDrawable(null);
            // execute runs doInBackground on a worker thread and onPostExecute back on the main
            // thread.
            new PosterTask(poster, movie.getmPoster()).execute();
        }
        return convertView;
    }

    /**
     * Being static, the task holds no reference to the adapter, only to the target view and the
     * URL.
     */
    private static class PosterTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView mView;
        private final String mUrl;

        PosterTask(ImageView view, String url) {
            mView = view;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // try-with-resources closes the stream. Any failure, such as a malformed URL, a
            // network error or data that cannot be decoded, ends in null, and the cell stays
            // empty.
            try (InputStream in = new URL(mUrl).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // the cell may have been reused for another movie meanwhile
            if (bitmap != null && mUrl.equals(mView.getTag())) {
                mView.setImageBitmap(bitmap);
            }
        }
    }
}
