/*
 * Lets the rows of a list be dragged into a new order. A long click hands an adapter id to
 * onItemLongClicked, which finds the visible row, draws it into a bitmap hover cell, hides the
 * real row and sets dragging. While dragging, onInterceptTouchEvent keeps the gesture, and
 * onTouchEvent moves the hover cell by the finger's travel since ACTION_DOWN. Each move then swaps
 * items in the backing array via handleCellSwitch and scrolls at the edges via handleScroll.
 * Lifting the finger calls endDrag, which restores the rows and runs the end-swap runnable. List
 * positions have to equal indexes in the array given to setArray.
 */
package evmero.amazfitmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows can be dragged to a new place. A row's long click calls onItemLongClicked with
 * its id; the row then follows the finger and the items of the array given to setArray are swapped
 * as it passes its neighbours. When the finger is lifted the end-swap runnable runs.
 */
public class DynamicRecyclingView extends ListView {
    /**
     * Swapped in place by handleCellSwitch, so it must be the same list the adapter reads from.
     */
    public ArrayList<?> array;
    public Runnable onEndSwapRunnable;

    /**
     * Drawn over the rows in dispatchDraw; it is null whenever no drag is running.
     */
    public BitmapDrawable hoverCell;
    /**
     * Original bounds are the row's rectangle when the drag began; current bounds are that
     * rectangle moved by the finger's vertical travel.
     */
    public Rect hoverCellOriginalBounds;
    public Rect hoverCellCurrentBounds;
    /**
     * The adapter position of the dragged item; it follows the item through every swap.
     */
    public int mobilePosition = INVALID_POSITION;
    /**
     * The Y of the touch that started the gesture, with -1 meaning none is recorded; moves are
     * measured from it.
     */
    public int downY = -1;
    public int lastEventY = -1;
    public boolean dragging;

    public DynamicRecyclingView(Context context) {
        super(context);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The list the adapter shows; its items are reordered in place by a drag. */
    public void setArray(ArrayList<?> array) {
        this.array = array;
    }

    public void setOnEndSwapRunnable(Runnable runnable) {
        this.onEndSwapRunnable = runnable;
    }

    /** Starts dragging the visible row whose adapter id is itemId. */
    public void onItemLongClicked(long itemId) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int position = INVALID_POSITION;
        // Searches only the visible rows. An id that is not on screen leaves INVALID_POSITION,
        // getViewForPosition then returns null, and no drag starts.
        for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition() && i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                position = i;
                break;
            }
        }
        View view = getViewForPosition(position);
        if (view == null) {
            return;
        }
        mobilePosition = position;
        hoverCell = createHoverCell(view);
        // The real row is hidden so only the snapshot is seen moving.
        view.setVisibility(INVISIBLE);
        dragging = true;
        // If no ACTION_DOWN was recorded, the row's middle stands in as the start, and finger
        // travel is measured from there.
        if (downY == -1) {
            downY = view.getTop() + view.getHeight() / 2;
            lastEventY = downY;
        }
        if (getParent() != null) {
            // Stops a parent from taking the gesture, for example a scrolling container, while the
            // row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    public View getViewForPosition(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // Positions are converted to child indexes relative to the first visible row; a position
        // off screen yields no view.
        return getChildAt(position - getFirstVisiblePosition());
    }

    public BitmapDrawable createHoverCell(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        hoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverCellCurrentBounds = new Rect(hoverCellOriginalBounds);
        drawable.setBounds(hoverCellCurrentBounds);
        return drawable;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the hover cell appears on top of them.
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = (int) event.getY();
            lastEventY = downY;
        }
        // While dragging, every event is intercepted, so move and up events reach onTouchEvent
        // instead of the rows.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                lastEventY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && hoverCell != null) {
                    lastEventY = (int) event.getY();
                    // the hover cell follows the finger from where the drag started
                    hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left, hoverCellOriginalBounds.top + lastEventY - downY);
                    hoverCell.setBounds(hoverCellCurrentBounds);
                    invalidate();
                    handleCellSwitch();
                    handleScroll();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    return true;
                }
                // When no drag is running, the start is forgotten, so a later long click without a
                // fresh down uses the row's middle.
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Swaps the dragged item with the neighbour whose middle the hover cell has passed. */
    public void handleCellSwitch() {
        View mobileView = getViewForPosition(mobilePosition);
        View aboveView = getViewForPosition(mobilePosition - 1);
        View belowView = getViewForPosition(mobilePosition + 1);
        int hoverMiddle = hoverCellCurrentBounds.centerY();
        int target = INVALID_POSITION;
        // For example, a row below with top 240 and height 60 has its middle at 270, so the swap
        // happens once the hover middle reaches 271.
        if (belowView != null && hoverMiddle > belowView.getTop() + belowView.getHeight() / 2) {
            target = mobilePosition + 1;
        } else if (aboveView != null && hoverMiddle < aboveView.getTop() + aboveView.getHeight() / 2) {
            target = mobilePosition - 1;
        }
        // Nothing happens when no middle was passed, no array is set, the dragged row is off
        // screen, or the target lies past the array's end.
        if (target == INVALID_POSITION || array == null || mobileView == null || target >= array.size()) {
            return;
        }
        // After the swap, the rows show the swapped items at their new places.
        Collections.swap(array, mobilePosition, target);
        // the rows now show the swapped items, so the hidden row moves to the target
        mobilePosition = target;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        // Posted so it runs after the list has rebound its rows for the changed data; applied at
        // once, it would set visibility on the old layout.
        post(new Runnable() {
            @Override
            public void run() {
                hideMobileView();
            }
        });
    }

    public void hideMobileView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // While dragging, only the row at mobilePosition stays invisible; after endDrag every
            // row becomes visible again.
            child.setVisibility(getFirstVisiblePosition() + i == mobilePosition && dragging ? INVISIBLE : VISIBLE);
        }
    }

    /** Scrolls the list while the hover cell is at its top or bottom edge. */
    public void handleScroll() {
        int height = getHeight();
        int extent = hoverCellCurrentBounds.height();
        // Near the top, the list scrolls back by half the cell height while it is not already at
        // the top; near the bottom it scrolls forward while more content remains below.
        if (hoverCellCurrentBounds.top <= 0 && computeVerticalScrollOffset() > 0) {
            smoothScrollBy(-extent / 2, 0);
        } else if (hoverCellCurrentBounds.bottom >= height
                && computeVerticalScrollOffset() + computeVerticalScrollExtent() < computeVerticalScrollRange()) {
            smoothScrollBy(extent / 2, 0);
        }
    }

    public void endDrag() {
        // dragging is cleared before hideMobileView so every row is shown again. The runnable runs
        // last, so it sees the array in its final order.
        dragging = false;
        hoverCell = null;
        mobilePosition = INVALID_POSITION;
        downY = -1;
        hideMobileView();
        invalidate();
        if (onEndSwapRunnable != null) {
            onEndSwapRunnable.run();
        }
    }
}
