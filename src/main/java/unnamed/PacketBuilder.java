/*
 * Builds a byte packet from a header byte, a 16-bit flags value and optional fields. Callers set
 * the fields through the setters or the public fields, then call toBytes. setMessage keeps flag
 * bit 3 in step with whether any text is present. Compact mode cuts the packet down to the header
 * and zeroed flags.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class PacketBuilder {

    public int category = 0;
    public int subcategory = 0;
    public boolean compact = false;
    /**
     * Starts with bit 0 set; setCompact(true) and a compact toBytes reset the whole value to 0.
     */
    public int flags = 0x01;

    public Calendar startTime = null;
    public Calendar endTime = null;
    public int alarmIndex = -1;
    public String message = null;
    public String note = null;

    public void setCompact(boolean compact) {
        this.compact = compact;
        if (compact) {
            flags = 0;
        }
    }

    /**
     * ORs the bits in; a negative short sign-extends into the upper int bits, which the short cast
     * in toBytes drops again.
     */
    public void addFlags(short newFlags) {
        flags |= newFlags;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public void setMessage(String message, String note) {
        this.message = message;
        this.note = note;
        // Bit 3 (value 8) is set when the message or the note is non-empty: flags 0x01 with a
        // message become 0x09, and clearing both texts brings them back to 0x01.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(this.note)) {
            flags &= ~(1 << 3);
        } else {
            flags |= 1 << 3;
        }
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Header byte: category in the top two bits and subcategory below them, e.g. category
            // 1 and subcategory 5 give 0x45; write keeps only the low 8 bits of any larger value.
            byteArrayOutputStream.write((category << 6) | subcategory);
            if (compact) {
                flags = 0;
            }
            // The flags go through AppUtils.shortToBytes after a short cast, so only their low 16
            // bits are kept.
            byteArrayOutputStream.write(AppUtils.shortToBytes((short) flags));

            // Compact packets end after the header and flags, so any times, alarm index or text
            // set on the builder are left out.
            if (compact) {
                return byteArrayOutputStream.toByteArray();
            }

            // Each time is written as the year as a short, then month (1 to 12, since Calendar
            // months start at 0), day, hour and minute as single bytes.
            if (startTime != null) {
                byteArrayOutputStream.write(AppUtils.shortToBytes((short) startTime.get(Calendar.YEAR)));
                byteArrayOutputStream.write(startTime.get(Calendar.MONTH) + 1);
                byteArrayOutputStream.write(startTime.get(Calendar.DAY_OF_MONTH));
                byteArrayOutputStream.write(startTime.get(Calendar.HOUR_OF_DAY));
                byteArrayOutputStream.write(startTime.get(Calendar.MINUTE));
            }

            if (endTime != null) {
                byteArrayOutputStream.write(AppUtils.shortToBytes((short) endTime.get(Calendar.YEAR)));
                byteArrayOutputStream.write(endTime.get(Calendar.MONTH) + 1);
                byteArrayOutputStream.write(endTime.get(Calendar.DAY_OF_MONTH));
                byteArrayOutputStream.write(endTime.get(Calendar.HOUR_OF_DAY));
                byteArrayOutputStream.write(endTime.get(Calendar.MINUTE));
            }

            // -1 means there is no alarm; any index of 0 or more is written as one byte.
            if (alarmIndex >= 0) {
                byteArrayOutputStream.write(alarmIndex);
            }

            // The message uses the platform charset. A zero byte follows it even when it is empty,
            // and the note is handled the same way, so every non-compact packet ends with two
            // terminator fields.
            if (!TextUtils.isEmpty(message)) {
                byteArrayOutputStream.write(message.getBytes());
            }

            byteArrayOutputStream.write(0x00);

            if (!TextUtils.isEmpty(note)) {
                byteArrayOutputStream.write(note.getBytes());
            }

            byteArrayOutputStream.write(0x00);

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
