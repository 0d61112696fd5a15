// Stand-in for mobi.upod TimeDurationPicker, which no registry serves: only the members this app calls.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A duration typed on a keypad: digits shift in from the right into hh mm ss, as on a kitchen
 * timer. The duration is in milliseconds.
 */
public class TimeDurationPicker extends LinearLayout {
    public static final int MAX_DIGITS = 6;

    private final StringBuilder digits = new StringBuilder();
    private final TextView display;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setTextSize(32);
        display.setPadding(0, 24, 0, 24);
        addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridLayout keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "\u232B"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKey(key);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;
            keypad.addView(button, params);
        }
        addView(keypad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateDisplay();
    }

    private void onKey(String key) {
        if (key.equals("C")) {
            digits.setLength(0);
        } else if (key.equals("\u232B")) {
            if (digits.length() > 0) {
                digits.setLength(digits.length() - 1);
            }
        } else if (digits.length() < MAX_DIGITS && !(digits.length() == 0 && key.equals("0"))) {
            digits.append(key);
        }
        updateDisplay();
    }

    private int part(int index) {
        String padded = String.format(Locale.US, "%6s", digits.toString()).replace(' ', '0');
        return Integer.parseInt(padded.substring(index * 2, index * 2 + 2));
    }

    private void updateDisplay() {
        display.setText(String.format(Locale.US, "%02dh %02dm %02ds", part(0), part(1), part(2)));
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return ((part(0) * 60L + part(1)) * 60L + part(2)) * 1000L;
    }

    public void setDuration(long millis) {
        long seconds = millis / 1000;
        long hours = Math.min(seconds / 3600, 99);
        digits.setLength(0);
        String text = String.format(Locale.US, "%02d%02d%02d", hours, seconds / 60 % 60, seconds % 60);
        int start = 0;
        while (start < text.length() && text.charAt(start) == '0') {
            start++;
        }
        digits.append(text.substring(start));
        updateDisplay();
    }

    public void setDurationDisplayBackgroundColor(int color) {
        display.setBackgroundColor(color);
    }
}
