package unnamed;

import android.text.TextUtils;

/**
 * What MusicControl last read from the chosen media session: track, times in ms and play state.
 * MusicSyncTask sends a copy to the band and keeps it as the cache to compare against.
 */
public class MediaInfo implements Cloneable
{
    public String title;
    public String artist;
    public String album;
    public long duration;
    public long position;
    public RemoteMessage.PlayState playState = RemoteMessage.PlayState.STOPPED;

    /**
     * True when other is null or any field differs.
     */
    public boolean differsFrom(MediaInfo other)
    {
        return other == null
                || !TextUtils.equals(title, other.title)
                || !TextUtils.equals(artist, other.artist)
                || !TextUtils.equals(album, other.album)
                || duration != other.duration
                || position != other.position
                || playState != other.playState;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String toString()
    {
        return "title=" + title + ", artist=" + artist + ", album=" + album + ", duration=" + duration
                + ", position=" + position + ", playState=" + playState;
    }
}
