package evmero.amazfitmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainActivity;

import unnamed.SleepPeriod;

/**
 * The home screen's sleep mini chart: one bar split into deep and light sleep of the last sleep
 * period. With no period only the empty track is drawn.
 */
public class SleepChartHome extends View {

    public SleepPeriod sleepPeriod;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SleepChartHome(Context context) {
        super(context);
    }

    public SleepChartHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSleepPeriod(SleepPeriod sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        paint.setColor(MainActivity.colorLine);
        canvas.drawRect(0, 0, width, height, paint);
        if (sleepPeriod == null) return;
        int deep = sleepPeriod.deepMinutes;
        int light = sleepPeriod.lightMinutes;
        if (deep + light <= 0) return;
        // Deep sleep first in the full module colour, then light sleep half transparent.
        float deepWidth = width * deep / (deep + light);
        paint.setColor(MainActivity.moduleSleep);
        canvas.drawRect(0, 0, deepWidth, height, paint);
        paint.setColor(Color.argb(128, Color.red(MainActivity.moduleSleep), Color.green(MainActivity.moduleSleep),
                Color.blue(MainActivity.moduleSleep)));
        canvas.drawRect(deepWidth, 0, width, height, paint);
    }
}
