/*
 * Callback interface that is told, on each scroll, which WheelView scrolled, together with an int
 * value.
 */
package unnamed;

import evmero.amazfitmaster.view.pickerview.wheel.WheelView;

public interface OnWheelChangedListener {
    void onWheelScrolled(WheelView wheelView, int i);
}
