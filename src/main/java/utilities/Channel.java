/*
 * Holds one channel's server fields, plus two name fields set afterwards, and passes between
 * screens as a Parcelable. Serializable also lets it go into a Serializable extra or stream.
 * Parceling writes and reads all ten fields in one fixed order. The constructor turns the fav flag
 * into a tag string and the dvr number into the status text. The id and region number are set only
 * through setters.
 */
package utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One live channel as the server sends it.
 * Category and region names are filled in later by NetworkManager from the genre and region lists.
 */
public class Channel implements Parcelable, Serializable {

    private String mChannelName;
    private int mChannelNum;
    private String mChannelUri;
    private int mChannelID;
    private int mChannelGenre;
    private int mChannelRegion;
    private String mChannelTag;
    private String mChannelStatues;
    private String cat;
    private String mRegion;

    public Channel(String name, int fav, int dvr, int number, String link, int genreId) {
        mChannelName = name;
        // Only fav 1 gives "Favorite"; any other value, such as 0 or 2, gives "All Channel".
        mChannelTag = fav == 1 ? "Favorite" : "All Channel";
        // The dvr number is kept as text; for example, 1 becomes "1".
        mChannelStatues = String.valueOf(dvr);
        mChannelNum = number;
        mChannelUri = link;
        mChannelGenre = genreId;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. If one side changes and the
     * other does not, every later value shifts, for example a String gets read where an int was
     * written.
     */
    protected Channel(Parcel in) {
        mChannelName = in.readString();
        mChannelNum = in.readInt();
        mChannelUri = in.readString();
        mChannelID = in.readInt();
        mChannelGenre = in.readInt();
        mChannelRegion = in.readInt();
        mChannelTag = in.readString();
        mChannelStatues = in.readString();
        // cat and mRegion stay null until their setters run, and Parcel's writeString/readString
        // carry null across unchanged.
        cat = in.readString();
        mRegion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannelName);
        dest.writeInt(mChannelNum);
        dest.writeString(mChannelUri);
        dest.writeInt(mChannelID);
        dest.writeInt(mChannelGenre);
        dest.writeInt(mChannelRegion);
        dest.writeString(mChannelTag);
        dest.writeString(mChannelStatues);
        dest.writeString(cat);
        dest.writeString(mRegion);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flag is reported.
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static field by name to rebuild channels, for example
     * when MainActivity reads the "list" extra.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /** The adapter's filter matches on this. */
    @Override
    public String toString() {
        return mChannelName;
    }

    public String getmChannelName() {
        return mChannelName;
    }

    public int getmChannelNum() {
        return mChannelNum;
    }

    public String getmChannelUri() {
        return mChannelUri;
    }

    public int getmChannelID() {
        return mChannelID;
    }

    /**
     * The constructor never sets the id, so it stays 0 until this setter runs.
     */
    public void setmChannelID(int id) {
        mChannelID = id;
    }

    public int getmChannelGenre() {
        return mChannelGenre;
    }

    public int getmChannelRegion() {
        return mChannelRegion;
    }

    public void setmChannelRegion(int region) {
        mChannelRegion = region;
    }

    public String getmChannelTag() {
        return mChannelTag;
    }

    public void setmChannelTag(String tag) {
        mChannelTag = tag;
    }

    public String getmChannelStatues() {
        return mChannelStatues;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getmRegion() {
        return mRegion;
    }

    public void setmRegion(String region) {
        mRegion = region;
    }
}
