/*
 * Builds the byte message for music remote control: a transport command plus an optional title,
 * artist, album, duration and app status, encoded by toBytes. Empty strings, a duration of -1 and
 * AppStatus.UNKNOWN are left out of the output, and a leading flag byte records which fields are
 * present. Nested enums map commands, remote keys and app statuses to byte codes, and Android
 * playback states to PlayState.
 */
package unnamed;

import android.media.session.PlaybackState;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class RemoteMessage {
    public TransportCommand command;
    public String title;
    public String artist;
    public String album;
    /**
     * version and position are always written. position is cast to short, so values above 32767
     * wrap.
     */
    public int version = 0;
    public int position = 0;
    /**
     * -1 means no duration. Any other value is sent as a short and sets flag 0x10.
     */
    public int duration = -1;

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int d) {
        duration = d;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void setAppStatus(AppStatus curr_p) {
        appStatus = curr_p;
    }

    /**
     * UNKNOWN means no status, and it is never sent.
     */
    public AppStatus appStatus = AppStatus.UNKNOWN;

    public RemoteMessage(TransportCommand command) {
        this.command = command;
    }

    public void setAlbum(String a) {
        album = a;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            // leading flag byte tells which optional fields follow
            byte flags = 0x01;
            // Layout after the flag byte: command code, version, two position bytes, then each
            // present field in flag order.
            payload.write(command.getCode());
            payload.write(version);
            payload.write(AppUtils.shortToBytes((short) position));
            if (!TextUtils.isEmpty(title)) {
                flags |= 2;
                // Strings use the platform default charset and end with a 0 byte. For example, a
                // title and album without an artist give flags 0x0B, then the title bytes, 0, the
                // album bytes and 0.
                payload.write(title.getBytes(Charset.defaultCharset()));
                payload.write(0);
            }
            if (!TextUtils.isEmpty(artist)) {
                flags |= 4;
                payload.write(artist.getBytes(Charset.defaultCharset()));
                payload.write(0);
            }
            if (!TextUtils.isEmpty(album)) {
                flags |= 8;
                payload.write(album.getBytes(Charset.defaultCharset()));
                payload.write(0);
            }
            if(duration != -1) {
                flags |= 0x10;
                payload.write(AppUtils.shortToBytes((short) duration));
            }
            if(appStatus!= AppStatus.UNKNOWN) {
                flags |= 0x20;
                payload.write(appStatus.getCode());
            }
            // The payload is built first because the flags are known only after every optional
            // field has been checked. It is then copied behind the flag byte.
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(flags);
            message.write(payload.toByteArray());
            return message.toByteArray();
        } catch (Exception ignored) {
            return null;
        }
    }

    public enum TransportCommand {
        PAUSE((byte) 0),
        PLAY((byte) 1),
        REWIND((byte) 2),
        FORWARD((byte) 3);

        public byte code;

        TransportCommand(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }
    }

    public enum RemoteKey {
        PLAY((byte) 0),
        PAUSE((byte) 1),
        TOGGLE((byte) 2),
        NEXT((byte) 3),
        PREV((byte) 4),
        VOL_UP((byte) 5),
        VOL_DOWN((byte) 6),
        REPEAT((byte) 7),
        SHUFFLE((byte) 8),
        SKIP_FORWARD((byte) 9),
        SKIP_BACKWARD((byte) 10),
        LIKE_TRACK((byte) 11),
        DISLIKE_TRACK((byte) 12),
        BOOKMARK_TRACK((byte) 13),
        /**
         * START and STOP use negative codes, which fromCode compares as signed bytes.
         */
        START((byte) -32),
        STOP((byte) -31);

        public byte code;

        RemoteKey(byte code) {
            this.code = code;
        }


        public byte getCode() {
            return code;
        }

        /**
         * A linear search over values(). An unmatched code, such as 20, returns null.
         */
        public static RemoteKey fromCode(byte code) {
            for (RemoteKey i : values()) {
                if (i.getCode() == code) {
                    return i;
                }
            }
            return null;
        }
    }

    public enum AppStatus {
        UNKNOWN((byte) 0),
        APP_READY((byte) 1),
        APP_NONE((byte) 2),
        NO_MUSIC((byte) 3),
        APP_KILL((byte) 4),
        NO_PERMISSION((byte) 5);

        public byte code;

        AppStatus(byte code) {
            this.code = code;
        }


        public byte getCode() {
            return code;
        }
    }

    public enum PlayState {
        STOPPED,
        PAUSED,
        PLAYING,
        BUFFERING, NOTIFICATION_DISABLE, DISABLE;

        /**
         * Any other Android state, such as paused or error, maps to PAUSED. NOTIFICATION_DISABLE
         * and DISABLE are never returned here.
         */
        public static PlayState fromCode(int state) {
            if (state == PlaybackState.STATE_STOPPED) {
                return STOPPED;
            }
            if (state == PlaybackState.STATE_PLAYING) {
                return PLAYING;
            }
            if (state == PlaybackState.STATE_BUFFERING) {
                return BUFFERING;
            }
            return PAUSED;

        }
    }
}
