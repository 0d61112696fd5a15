/*
 * Watches touches on a host view and hands the rest of the gesture to a popup that subclasses
 * supply, once a drag leaves the view or a long press times out. A down event posts two delayed
 * runnables: one stops the parent from intercepting, the other tries to start forwarding. While
 * forwarding, each event is shifted into the popup content's coordinates and dispatched there.
 * Forwarding ends, and the popup is dismissed, as soon as the popup fails to handle an event or
 * the gesture ends. The forwarding flag and the posted runnables are the state shared across
 * calls.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

	public final View hostView;
	public final int tapTimeout;
	public final int longPressTimeout;
	public final float touchSlop;
	/**
	 * Scratch buffer for getLocationOnScreen, reused by both coordinate conversions.
	 */
	public final int[] location = new int[2];
	public Runnable disallowInterceptRunnable;
	public Runnable longPressRunnable;
	public int activePointerId;
	public boolean forwarding;

	public ForwardingTouchListener(View srcView) {
		hostView = srcView;
		srcView.setLongClickable(true);
		srcView.addOnAttachStateChangeListener(this);

		ViewConfiguration vc = ViewConfiguration.get(srcView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		tapTimeout = ViewConfiguration.getTapTimeout();
		// The long press fires halfway between the tap and long-press timeouts; for example, 100
		// ms and 500 ms give 300 ms.
		longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		forwarding = false;
		// Detaching drops any forwarding in progress, so a reattached view starts idle.
		activePointerId = MotionEvent.INVALID_POINTER_ID;

		if (disallowInterceptRunnable != null) {
			hostView.removeCallbacks(disallowInterceptRunnable);
		}
	}

	public abstract Popup getPopup();

	/**
	 * Works in the view's own coordinates: with width 100 and buffer 8, x counts as inside from -8
	 * up to, but not including, 108.
	 */
	public static boolean isInsideView(View v, float x, float y, float buffer) {
		final float negBuffer = -buffer;
		return ((x >= negBuffer) && (y >= negBuffer) &&
				x < v.getRight() - v.getLeft() + buffer &&
				y < v.getBottom() - v.getTop() + buffer);
	}

	public abstract boolean onForwardingStarted();

	public boolean dismissPopup() {
		Popup popup = getPopup();
		// Always reports success, so onTouch always treats the popup as dismissed once forwarding
		// stops.
		if (popup != null && popup.isShowing()) popup.dismiss();
		return true;
	}

	public final void removeCallbacks() {
		if (longPressRunnable != null)
			hostView.removeCallbacks(longPressRunnable);
		if (disallowInterceptRunnable != null)
			hostView.removeCallbacks(disallowInterceptRunnable);
	}

	public void sendCancelEvent() {
		removeCallbacks();

		View src = hostView;

		// The constructor sets the host long-clickable, so this check returns unless that flag is
		// later cleared.
		if (!src.isEnabled() || src.isLongClickable()) {
			// Ignore long-press.
			return;
		}

		if (!onForwardingStarted()) return;

		// Oh boy, we think this was a long-click!
		src.getParent().requestDisallowInterceptTouchEvent(true);
		long now = SystemClock.uptimeMillis();

		// A synthetic cancel makes the host drop its pressed state and any pending click before
		// events start going to the popup.
		MotionEvent event = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_CANCEL, 0, 0, 0);
		src.onTouchEvent(event);
		event.recycle();

		forwarding = true;
	}

	public final boolean forwardEventToPopup(MotionEvent srcEvent) {
		View src = hostView;
		Popup popup = getPopup();

		if (popup == null || !popup.isShowing()) return false;
		PopupContentView dst = (PopupContentView) popup.getContentView();
		if (dst == null || !dst.isShown()) return false;

		// Up and cancel events are still delivered, but the method then returns false, so
		// forwarding stops after the gesture's last event.
		boolean needToContinueForward = srcEvent.getActionMasked() != MotionEvent.ACTION_UP
				&& srcEvent.getActionMasked() != MotionEvent.ACTION_CANCEL;

		// Convert event to destination-local coordinates.
		MotionEvent dstEvent = MotionEvent.obtainNoHistory(srcEvent);
		// Example: host at screen (10, 200), popup content at (0, 300), touch at (5, 5) gives
		// screen point (15, 205) and then popup point (15, -95).
		toScreenCoords(src, dstEvent);
		toViewCoords(dst, dstEvent);

		// Forward converted event to destination view, then recycle it.
		boolean handled = dst.dispatchTouch(dstEvent, activePointerId);
		dstEvent.recycle();

		return handled && needToContinueForward;
	}

	public final boolean handleActionEvent(MotionEvent ev) {
		final View src = hostView;
		if (!src.isEnabled()) {
			return false;
		}

		final int actionMasked  = ev.getActionMasked();
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				// Only the first pointer is tracked; moves of any other pointer are ignored.
				activePointerId = ev.getPointerId(0);

				if (disallowInterceptRunnable == null) {
					disallowInterceptRunnable = new DisallowInterceptRunnable();
				}
				// Both runnables are created once and reposted on every down event.
				hostView.postDelayed(disallowInterceptRunnable, tapTimeout);

				if (longPressRunnable == null) {
					longPressRunnable = new LongPressRunnable();
				}
				hostView.postDelayed(longPressRunnable, longPressTimeout);

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				removeCallbacks();

				break;
			case MotionEvent.ACTION_MOVE:
				final int activePointerIndex = ev.findPointerIndex(activePointerId);
				// A negative index means the tracked pointer is missing from this event, so
				// nothing happens.
				if (activePointerIndex >= 0) {
					final float x = ev.getX(activePointerIndex);
					final float y = ev.getY(activePointerIndex);

					// Has the pointer moved outside of the view?
					if (!isInsideView(src, x, y, touchSlop)) {
						removeCallbacks();

						// Don't let the parent intercept our events.
						src.getParent().requestDisallowInterceptTouchEvent(true);
						// Returning true here is the only way handleActionEvent lets onTouch go on
						// to call onForwardingStarted.
						return true;
					}
				}
		}

		return false;
	}

	public final boolean toScreenCoords(View v, MotionEvent event) {
		v.getLocationOnScreen(location);
		event.offsetLocation(location[0], location[1]);
		return true;
	}

	public final boolean toViewCoords(View v, MotionEvent event) {
		v.getLocationOnScreen(location);
		event.offsetLocation(-location[0], -location[1]);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean wasForwarding = forwarding;
		boolean actionEventResult;

		if (wasForwarding) {
			boolean forwarded = forwardEventToPopup(event);
			// Since dismissPopup always returns true, the result comes down to whether the popup
			// handled the event; a false result ends forwarding and closes the popup.
			boolean dismissed = forwarded || dismissPopup();

			actionEventResult = forwarded || !dismissed;

		} else {
			actionEventResult = handleActionEvent(event)
					&& onForwardingStarted();

			if (actionEventResult) {
				long now = SystemClock.uptimeMillis();
				MotionEvent e = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_CANCEL, 0, 0, 0);
				hostView.onTouchEvent(e);
				e.recycle();
			}
		}

		forwarding = actionEventResult;
		// The event that ends forwarding is still reported as consumed.
		return actionEventResult || wasForwarding ;
	}

	public class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			sendCancelEvent();
		}
	}

	public class DisallowInterceptRunnable implements Runnable {

		@Override
		public void run() {
			// The parent may be gone if the view was detached before the delay ran out.
			ViewParent parent = hostView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
}
