/*
 * Holds one media-store song in public fields. Parcelable writes those fields in a fixed order,
 * and the Parcel constructor reads them back in the same order through the main constructor.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One audio file of the media store. Screens pass it both as a Parcelable and as a Serializable
 * extra, so it is both. duration is in milliseconds.
 */
public class Song implements Parcelable, Serializable {
    public long id;
    public long albumId;
    public String title;
    public String artist;
    public String path;
    /**
     * An int of milliseconds covers about 24 days.
     */
    public int duration;

    public Song(long id, long albumId, String title, String artist, String path, int duration) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
    }

    protected Song(Parcel in) {
        // The reads must follow writeToParcel's order exactly, since a Parcel has no field names.
        this(in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild a Song from a Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
