package evmero.amazfitmaster.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import unnamed.PurchaseManager;

/**
 * The pull-to-refresh layout of the chart screens. showMessage tells the user about a limit of the
 * free version in the buy-pro popup.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context) {
        super(context);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void showMessage(Context context, int messageRes) {
        PurchaseManager.showBuyPopup(context, messageRes);
    }
}
