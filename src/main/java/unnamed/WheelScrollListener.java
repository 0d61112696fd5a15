/*
 * Callbacks that report when a wheel view starts and stops scrolling.
 */
package unnamed;

import evmero.amazfitmaster.view.pickerview.wheel.WheelView;

public interface WheelScrollListener {
    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView wheel);
}
