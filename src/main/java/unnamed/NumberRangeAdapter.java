/*
 * Adapter that lists the integers from start to end inclusive as text. Each number is shaped by an
 * optional format and then given an optional suffix.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class NumberRangeAdapter extends RangeAdapter {
    public int start;
    public int end;
    public String format;
    public String suffix;

    public NumberRangeAdapter(Context context, int start, int end, String format, String suffix) {
        super(context);
        this.start = start;
        this.end = end;
        this.format = format;
        this.suffix = suffix;
    }

    @Override
    public int getCount() {
        // Inclusive range: start 1 and end 12 give 12 items. If end is less than start, the count
        // is zero or negative.
        return end - start + 1;
    }

    @Override
    public CharSequence getItem(int position) {
        // A position outside 0 to count minus 1 yields null rather than a number outside the
        // range.
        if (position >= 0 && position < getCount()) {
            int value = start + position;

            String string;

            // For example, format "%02d" with suffix " h" turns position 0 of start 1 into "01 h".
            // With no format and no suffix the result is just "1".
            if (!TextUtils.isEmpty(format)) {
                string = String.format(format, value);
            } else
                string = Integer.toString(value);

            if (!TextUtils.isEmpty(suffix))
                string = string + suffix;

            return string;
        }
        return null;
    }
}
