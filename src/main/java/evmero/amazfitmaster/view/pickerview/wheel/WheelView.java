/*
 * Draws the adapter's texts as rows stacked around a centre row and moves them by touch. Drags
 * reach scrollBy through the gesture detector. Flings and settling run on the Scroller, whose
 * steps computeScroll feeds into scrollBy, and when a scroll ends justify starts one more short
 * scroll onto the nearest row. scrollBy turns whole rows of scrollingOffset into a new currentItem
 * through setCurrentItem, which wraps or clamps the index and tells the listeners. onDraw reads
 * currentItem and scrollingOffset to place each row.
 */
package evmero.amazfitmaster.view.pickerview.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import evmero.amazfitmaster.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ObservableAdapter;
import unnamed.OnWheelChangedListener;

/**
 * A vertical wheel of texts: drag or fling it, and it settles on the item nearest the centre line,
 * which is the current item.
 */
public class WheelView extends View {
    /**
     * Rows shown at once: getItemHeight divides the view height by it, and onMeasure asks for this
     * many rows of twice the text size.
     */
    public static final int VISIBLE_ITEMS = 5;

    public ObservableAdapter adapter;
    public int currentItem;
    public boolean cyclic;
    /** How far, in pixels, the wheel is moved from the current item (positive: towards the next). */
    public float scrollingOffset;
    /**
     * Scroller position already passed to scrollBy. Fling and justify reset it to 0 because both
     * start their scroll at 0, so computeScroll only feeds the change since the last frame.
     */
    public int lastScrollY;

    public Paint textPaint;
    public Paint linePaint;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    public List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /**
     * If the list shrank below the current row, the wheel moves to the new last row. With no items
     * left, setCurrentItem returns at once and currentItem keeps its value.
     */
    public DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            if (currentItem >= count) {
                setCurrentItem(Math.max(count - 1, 0));
            }
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settling scroll, so the finger takes over from
                // where the wheel is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so dragging up gives a positive
                // value and advances towards the next items, which are drawn below the centre and
                // move up.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The velocity is negated to match a drag: an upward fling has negative velocityY
                // and so gives rising scroller values. The bounds are as wide as int allows, so
                // only scrollBy stops the wheel at the ends of a non-cyclic list.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postInvalidate();
                return true;
            }
        });
    }

    public void setAdapter(ObservableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves the wheel to the item and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps both ways: with 10 items, -1 gives (-1 % 10 + 10) % 10 = 9, and 12 gives 2.
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // The offset is cleared even when the index is unchanged; scrollBy saves and restores it
        // around this call.
        scrollingOffset = 0;
        if (index != currentItem) {
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelScrolled(this, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getItemHeight() {
        int height = getHeight() / VISIBLE_ITEMS;
        // Before layout the height is 0, so the row height falls back to twice the text size, the
        // same row height onMeasure requests.
        return height > 0 ? height : (int) (textPaint.getTextSize() * 2);
    }

    /** Moves the wheel by the pixels, passing whole items to the current item. */
    public void scrollBy(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollingOffset = 0;
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // The cast truncates towards zero: with 40-pixel rows an offset of 95 gives 2 rows and -95
        // gives -2, leaving 15 or -15 as the part-row offset.
        int items = (int) (scrollingOffset / itemHeight);
        int position = currentItem + items;
        if (cyclic) {
            position = (position % count + count) % count;
        } else if (position < 0) {
            items = -currentItem;
            position = 0;
        } else if (position >= count) {
            items = count - 1 - currentItem;
            position = count - 1;
        }
        scrollingOffset -= items * itemHeight;
        if (!cyclic) {
            // the ends cannot be passed
            if (position == 0 && scrollingOffset < 0) {
                scrollingOffset = 0;
            } else if (position == count - 1 && scrollingOffset > 0) {
                scrollingOffset = 0;
            }
        }
        if (position != currentItem) {
            // setCurrentItem clears the offset, so the part-row remainder is kept here and put
            // back afterwards.
            float offset = scrollingOffset;
            setCurrentItem(position);
            scrollingOffset = offset;
        }
        invalidate();
    }

    /** Settles the wheel on the item nearest the centre. */
    public void justify() {
        int itemHeight = getItemHeight();
        int target;
        // Past half a row the wheel goes on to the neighbouring row; otherwise it returns. With
        // 40-pixel rows an offset of 25 gives a target of 40 - 25 = 15, carrying scrollBy across
        // to the next row with offset 0, while an offset of 10 gives -10, back to the current row.
        if (scrollingOffset > itemHeight / 2f) {
            target = Math.round(itemHeight - scrollingOffset);
        } else if (scrollingOffset < -itemHeight / 2f) {
            target = Math.round(-itemHeight - scrollingOffset);
        } else {
            target = Math.round(-scrollingOffset);
        }
        if (target == 0) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, target, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                // after a fling the wheel is settled; after settling this finishes the scroll
                if (Math.abs(scrollingOffset) < 1) {
                    // An offset between half a pixel and one would round to a 1-pixel target in
                    // justify and start another scroll; clearing it ends the settling.
                    scrollingOffset = 0;
                }
                justify();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or without an adapter the touch is still consumed, so it does not pass to
        // views below, but the wheel does not move.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // On release the wheel settles here only when the detector did not handle the up as a
        // fling; after a fling, computeScroll settles it when the scroller finishes.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or smaller parent size win over the five text rows plus
        // padding.
        int height = (int) (textPaint.getTextSize() * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        linePaint.setColor(MainActivity.colorLine);
        // The two lines bound the centre row, one row height tall around the middle of the view.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // ascent is negative, so this is the distance from baseline to text middle; subtracting it
        // centres each text on its row y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        // Three rows each side of the current one, one more than the two visible, so a row sliding
        // in while the wheel moves is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Row i sits i rows from the centre, shifted up by the offset: with 40-pixel rows and
            // offset 15, the next row's text is centred at centerY + 25.
            float y = centerY + i * itemHeight - scrollingOffset;
            boolean selected = i == 0;
            textPaint.setColor(selected ? MainActivity.textColor : MainActivity.labelColor);
            textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(text.toString(), centerX, y - textOffset, textPaint);
        }
    }
}
