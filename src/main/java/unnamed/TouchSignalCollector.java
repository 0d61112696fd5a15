/*
 * Gathers touch statistics from MotionEvents and turns a builder made by a subclass into an
 * encoded signal string. onTouchEvent updates action counters, a running path length, two
 * subclass-derived sums and a bounded list of copied ACTION_UP events. A reset flag set on the
 * view path clears all of this on the next touch. getSignals, getSignalsForView and
 * getSignalsForActivity all end in collectSignal. It asks the subclass for a builder, times each
 * stage for an optional crash reporter, and returns either the encoded result or a short fallback
 * code string. The static sharedService is shared by every instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class TouchSignalCollector implements AdSignalSource {
    /**
     * Shared by all instances and volatile, so a value set on one thread is seen by others; when
     * it is non-null and the timing flag is on, it supplies the crash reporter.
     */
    public static volatile AdRequestParams sharedService = null;
    public MotionEvent lastEvent;
    /**
     * Holds at most six copied ACTION_UP events, oldest first; the collector recycles each one it
     * drops or clears.
     */
    public LinkedList<MotionEvent> recentEvents = new LinkedList<>();
    public DisplayMetrics displayMetrics;
    public long downCount;
    public long historyCount;
    public long upCount;
    public long cancelCount;
    public long lastStackSignal;
    public long touchInfoSum;
    public long touchInfoSumAlt;
    public float downX;
    public float downY;
    public float downRawX;
    public float downRawY;
    public boolean resetPending;
    public boolean hasEvent;
    public double touchDistance;
    public double lastRawX;
    public double lastRawY;

    public TouchSignalCollector(Context context) {
        downCount = 0;
        historyCount = 0;
        upCount = 0;
        cancelCount = 0;
        lastStackSignal = 0;
        touchInfoSum = 0;
        touchInfoSumAlt = 0;
        resetPending = false;
        hasEvent = false;
        // Any Throwable from the flag check, initialisation or resource lookup is swallowed,
        // leaving displayMetrics null, which turns off the alternate sum and makes the synthetic
        // event null.
        try {
            if (FlagStore.getInstance().get(FlagValues.useSignalUtilsInit).booleanValue()) {
                SignalUtils.initialize();
            } else {
                ServiceGuard.check(sharedService);
            }
            this.displayMetrics = context.getResources().getDisplayMetrics();
        } catch (Throwable th) {
        }
    }

    public abstract long getStackSignal(StackTraceElement[] stackTrace) throws SignalException;

    public abstract AdLoaderModule.Builder createViewSignal(Context context, View view, Activity activity);

    public abstract AdLoaderModule.Builder createBufferSignal(Context context, AdContext adContext);

    public abstract TouchInfo buildTouchInfo(MotionEvent event) throws SignalException;

    @Override
    public final void onTouchEvent(MotionEvent event) {
        // A reset requested by collectSignal's view path takes effect here, before the current
        // event is counted, so that event starts a fresh tally.
        if (this.resetPending) {
            cancelCount = 0;
            upCount = 0;
            historyCount = 0;
            downCount = 0;
            lastStackSignal = 0;
            touchInfoSumAlt = 0;
            touchInfoSum = 0;
            Iterator<MotionEvent> it = recentEvents.iterator();
            while (it.hasNext()) {
                ((MotionEvent) it.next()).recycle();
            }
            recentEvents.clear();
            lastEvent = null;
            resetPending = false;

        }
        // The first pass tracks path length: DOWN restarts it, and MOVE or UP adds the
        // straight-line step from the last raw point, e.g. last (0,0) to (3,4) adds 5.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDistance = 0.0d;
                this.lastRawX = (double) event.getRawX();
                this.lastRawY = (double) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                double rawX = (double) event.getRawX();
                double rawY = (double) event.getRawY();
                touchDistance = touchDistance + Math.sqrt(((rawX - this.lastRawX) * (rawX - this.lastRawX)) + ((rawY - this.lastRawY) * (rawY - this.lastRawY)));
                this.lastRawX = rawX;
                this.lastRawY = rawY;
                break;
        }
        // The second pass updates per-action counters; any other action only ends up setting
        // hasEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                cancelCount++;
                break;
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                downCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE can batch earlier samples, so the count adds its history size plus the
                // current sample; 3 historical points add 4.
                historyCount = historyCount + ((long) (event.getHistorySize() + 1));
                try {
                    TouchInfo touchInfo = buildTouchInfo(event);
                    // A null field in the subclass's TouchInfo skips that sum, and a
                    // SignalException skips both sums after historyCount has already been added.
                    if (touchInfo != null && touchInfo.x1 != null && touchInfo.x2 != null) {
                        touchInfoSum = touchInfoSum + ((long) (touchInfo.x1 + touchInfo.x2));
                    }
                    if (displayMetrics != null && touchInfo != null && touchInfo.y1 != null && touchInfo.y2 != null) {
                        touchInfoSumAlt = touchInfoSumAlt + ((long) (touchInfo.y1 + touchInfo.y2));
                    }
                } catch (SignalException e) {
                }
                break;
            case MotionEvent.ACTION_UP:
                // obtain makes a copy because the framework may reuse the dispatched event; the
                // copy also becomes lastEvent.
                this.lastEvent = MotionEvent.obtain(event);
                recentEvents.add(this.lastEvent);
                if (recentEvents.size() > 6) {
                    ((MotionEvent) recentEvents.remove()).recycle();
                }
                upCount++;
                try {
                    // Each UP stores a subclass-derived value from the current call stack; a
                    // SignalException keeps the previous value.
                    lastStackSignal = getStackSignal(new Throwable().getStackTrace());
                    break;
                } catch (SignalException e) {
                    break;
                }
        }
        this.hasEvent = true;
    }

    // Creates a synthetic ACTION_UP event at the given point, scaled by the display density
    @Override
    public final void onDimensionsChanged(int x, int y, int eventTime) {
        if (this.lastEvent != null) {
            this.lastEvent.recycle();
        }
        MotionEvent motionEvent;
        if (this.displayMetrics != null) {
            // Worked example: x=10, y=20 at density 2.0 gives coordinates 20 and 40, with
            // eventTime as the event time and a down time of 0.
            motionEvent = MotionEvent.obtain(0, (long) eventTime, 1, ((float) x) * this.displayMetrics.density, ((float) y) * this.displayMetrics.density, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
        } else {
            motionEvent = null;
        }
        this.lastEvent = motionEvent;
        // hasEvent false marks that no real touch has arrived since this synthetic event.
        this.hasEvent = false;
    }

    @Override
    public final String getSignals(Context context) {
        // Throws on the main thread when the enforcement flag is on; otherwise it takes the buffer
        // path with no value, view or buffer.
        if (ThreadUtils.isMainThread() && FlagStore.getInstance().get(FlagValues.enforceBackgroundThread).booleanValue()) {
            throw new IllegalStateException("The caller must not be called from the UI thread.");
        }
        return collectSignal(context, null, false, null, null, null);
    }

    @Override
    public final String getSignalsForView(Context context, String value, View view) {
        // Delegates with a null activity, so it also takes the view path and schedules a reset.
        return getSignalsForActivity(context, value, view, null);
    }

    @Override
    public final String getSignalsForActivity(Context context, String value, View view, Activity activity) {
        return collectSignal(context, value, true, view, activity, null);
    }

    /**
     * fromView picks the builder source: true calls createViewSignal and requests a reset, false
     * parses the buffer into an AdContext for createBufferSignal.
     */
    public final String collectSignal(Context context, String value, boolean fromView, View view, Activity activity, byte[] buffer) {
        AdLoaderModule.Builder builder = null;
        String num;
        AdContext adContext = null;
        // A null, empty or unparsable buffer leaves adContext null; the three entry points above
        // all pass a null buffer.
        if (buffer != null && buffer.length > 0) {
            try {
                adContext = AdContext.parseFrom(buffer, ParseRegistry.getDefault());
            } catch (MessageParseException e) {
                adContext = null;
            }
        }
        CrashReporter reporter = null;
        // Timings are reported only when sharedService exists and the logging flag is set;
        // otherwise reporter stays null and every log call below is skipped.
        if (sharedService != null) {
            if (FlagStore.getInstance().get(FlagValues.logSignalTimings).booleanValue()) {
                reporter = sharedService.getCrashReporter();
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        try {
            if (fromView) {
                builder = createViewSignal(context, view, activity);
                // resetPending is set only after createViewSignal returns, so an exception there
                // leaves the counters intact.
                resetPending = true;
            } else {
                builder = createBufferSignal(context, adContext);
            }
            if (reporter != null) {
                // Each stage logs its own code for success or failure, picked by fromView,
                // together with the elapsed milliseconds.
                reporter.logEvent(fromView ? 1002 : 1000, -1, System.currentTimeMillis() - currentTimeMillis);
            }
        } catch (Exception e) {
            if (reporter != null) {
                reporter.logEventDetails(fromView ? 1003 : 1001, -1, System.currentTimeMillis() - currentTimeMillis, e);
            }
        }
        long currentTimeMillis2 = System.currentTimeMillis();
        try {
            // build() runs twice, once for the size check and once for encoding; a null or empty
            // result returns "5" without encoding.
            if (builder != null && ((AdLoaderModule) builder.build()).size() != 0) {
                num = SignalUtils.encode((AdLoaderModule) builder.build(), value);
                if (reporter != null) {
                    reporter.logEvent(fromView ? 1006 : 1004, -1, System.currentTimeMillis() - currentTimeMillis2);
                }
            } else {
                num = Integer.toString(5);
            }
        } catch (Exception e) {
            // Any exception while building or encoding returns "7" instead of propagating.
            num = Integer.toString(7);
            if (reporter != null) {
                reporter.logEventDetails(fromView ? 1007 : 1005, -1, System.currentTimeMillis() - currentTimeMillis2, e);
            }
        }
        return num;
    }
}
