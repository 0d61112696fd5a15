/*
 * Draws the sleep phases of one period, or of all periods of a day, as bars along a time axis.
 * setSleepPeriod and setSleepDay each clear the other, and onDraw fills the background and hands
 * each stages string to drawRuns. drawRuns parses the string with SleepAnalysis.parseRuns into
 * tokens whose value counts minutes, lays them end to end from the period's start, and scales the
 * times onto the view's width. The bar height depends on the token type.
 */
package evmero.amazfitmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainActivity;

import java.util.ArrayList;

import unnamed.SleepAnalysis;
import unnamed.SleepDay;
import unnamed.SleepPeriod;
import unnamed.SleepToken;

/**
 * The sleep chart of a list row: the phases of one sleep period, or of every period of a day
 * (noon to noon), as bars along the time axis; deep sleep tallest, then light sleep, then awake.
 */
public class SleepChartExt extends View {

    public SleepPeriod sleepPeriod;
    public SleepDay sleepDay;
    /**
     * Replaces the period's own stages string when set; it is ignored when a whole day is drawn.
     */
    public String stages;
    public int backColor = Color.TRANSPARENT;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SleepChartExt(Context context) {
        super(context);
    }

    public SleepChartExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSleepPeriod(SleepPeriod sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
        this.sleepDay = null;
        invalidate();
    }

    public void setSleepDay(SleepDay sleepDay) {
        this.sleepDay = sleepDay;
        this.sleepPeriod = null;
        invalidate();
    }

    // the phase runs drawn for the period (SleepAnalysis' stages string)
    public void setStages(String stages) {
        this.stages = stages;
        invalidate();
    }

    public void setBackColor(int color) {
        this.backColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backColor);
        if (sleepDay != null) {
            // A day's axis is the 86400 seconds ending at its endTime, and each period is drawn at
            // its own start time on that axis.
            int from = sleepDay.endTime - 86400;
            for (int i = 0; i < sleepDay.periods.size(); i++) {
                SleepPeriod period = sleepDay.periods.get(i);
                drawRuns(canvas, period.stages, period.startTime, from, 86400);
            }
        } else if (sleepPeriod != null) {
            // The stages set with setStages take precedence over the period's own string.
            String runs = stages != null ? stages : sleepPeriod.stages;
            // A single period's axis spans exactly that period, so its bars fill the full width.
            drawRuns(canvas, runs, sleepPeriod.startTime, sleepPeriod.startTime, sleepPeriod.endTime - sleepPeriod.startTime);
        }
    }

    /**
     * Draws the runs starting at time start on an axis of length seconds beginning at from.
     */
    public void drawRuns(Canvas canvas, String runs, int start, int from, int length) {
        // Nothing is drawn for null runs or an axis of zero or negative length, which also keeps
        // the divisions below from dividing by zero.
        if (runs == null || length <= 0)
            return;
        float width = getWidth();
        float height = getHeight();
        ArrayList<SleepToken> tokens = SleepAnalysis.parseRuns(runs);
        int time = start;
        for (int i = 0; i < tokens.size(); i++) {
            SleepToken token = tokens.get(i);
            // Token values are minutes, so they are turned into seconds. For example, with width
            // 300, from 0 and length 3600, a 30-minute token starting at 600 ends at 2400 and
            // spans x from 50 to 200.
            int end = time + token.value * 60;
            float left = width * (time - from) / length;
            float right = width * (end - from) / length;
            float top;
            if (token.type == SleepAnalysis.DEEP) {
                paint.setColor(MainActivity.moduleSleepDark);
                top = 0;
            } else if (token.type == SleepAnalysis.LIGHT) {
                paint.setColor(MainActivity.moduleSleep);
                top = height / 3;
            } else {
                paint.setColor(MainActivity.colorLine);
                top = height * 2 / 3;
            }
            canvas.drawRect(left, top, right, height, paint);
            // The next token starts where this one ended, so the runs form one unbroken sequence
            // from start.
            time = end;
        }
    }
}
