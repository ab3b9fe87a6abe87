/*
 * Writes a Channel and a Movie to a Parcel and reads them back through their CREATORs, checking
 * that the fields the player uses survive the trip.
 */
package utilities;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is needed; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void channelAndMovieSurviveTheTripToThePlayer() {
        // The second argument 1 comes back as tag Favorite and the third, 24, as the status string
        // 24.
        Channel channel = new Channel("Sport One", 1, 24, 3, "http://cdn.example/sportone/mpegts", 2);
        channel.setmChannelID(13);
        channel.setmChannelRegion(1);
        channel.setCat("Sports");
        channel.setmRegion("Europe");
        Channel back = roundTrip(channel, Channel.CREATOR);
        assertEquals("Sport One", back.getmChannelName());
        assertEquals("Favorite", back.getmChannelTag());
        assertEquals("24", back.getmChannelStatues());
        assertEquals(3, back.getmChannelNum());
        assertEquals("http://cdn.example/sportone/mpegts", back.getmChannelUri());
        assertEquals(2, back.getmChannelGenre());
        assertEquals(13, back.getmChannelID());
        assertEquals(1, back.getmChannelRegion());
        assertEquals("Sports", back.getCat());
        assertEquals("Europe", back.getmRegion());

        Movie movie = roundTrip(new Movie("http://cdn.example/posters/21.png", "Night Chase", "A chase.",
                "Action", 10.8, 21, 8, "http://cdn.example/vod-nightchase/index.m3u8"), Movie.CREATOR);
        assertEquals("http://cdn.example/posters/21.png", movie.getmPoster());
        assertEquals("Night Chase", movie.getmTitle());
        assertEquals("Action", movie.getmCategory());
        assertEquals("http://cdn.example/vod-nightchase/index.m3u8", movie.getmLink());
        // The sub link comes back as an empty string, not null.
        assertEquals("", movie.getSubLink());
    }
}
