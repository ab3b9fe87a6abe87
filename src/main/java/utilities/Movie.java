/*
 * Carries one VOD item from the feed to the poster grid and on to the player as a Parcelable. Nine
 * fields travel in a fixed order. mSubLink starts as an empty string, no constructor argument sets
 * it, and it is parcelled with the rest. Only poster, title, category, link and sub link have
 * getters.
 */
package utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the VOD feed.
 */
public class Movie implements Parcelable {

    private String mPoster;
    private String mTitle;
    private String mDescription;
    private String mCategory;
    private double mRating;
    private int mId;
    private int mAge;
    private String mLink;
    // the feed carries no subtitle link
    private String mSubLink = "";

    public Movie(String poster, String title, String description, String category, double rating,
                 int id, int age, String link) {
        mPoster = poster;
        mTitle = title;
        mDescription = description;
        mCategory = category;
        mRating = rating;
        mId = id;
        mAge = age;
        mLink = link;
    }

    /**
     * The read order mirrors writeToParcel field for field, and the rating is read as a double
     * because it is written as one.
     */
    protected Movie(Parcel in) {
        mPoster = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mCategory = in.readString();
        mRating = in.readDouble();
        mId = in.readInt();
        mAge = in.readInt();
        mLink = in.readString();
        mSubLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPoster);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mCategory);
        dest.writeDouble(mRating);
        dest.writeInt(mId);
        dest.writeInt(mAge);
        dest.writeString(mLink);
        dest.writeString(mSubLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Movie when an intent extra is read back, for example getParcelableExtra("movie")
     * on the player intent in the tests.
     */
    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    /** The adapter's filter matches on this. */
    @Override
    public String toString() {
        return mTitle;
    }

    public String getmPoster() {
        return mPoster;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmCategory() {
        return mCategory;
    }

    public String getmLink() {
        return mLink;
    }

    /**
     * Returns "" unless the movie was rebuilt from a parcel that carried another value.
     */
    public String getSubLink() {
        return mSubLink;
    }
}
