/*
 * Deletes a measurement once the user confirms in the dialog built by ItemClickListener. On the
 * positive button it removes the row keyed by the pair's first value, then reloads the listener's
 * original time window in the activity.
 */
package evmero.amazfitmaster.heartrate;

import android.content.DialogInterface;

import unnamed.HeartrateDb;
import unnamed.IntPair;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final ItemClickListener itemClickListener;
    public final IntPair item;

    public DeleteConfirmListener(ItemClickListener itemClickListener, IntPair item) {
        this.itemClickListener = itemClickListener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            HeartrateDb.removeRow(item.first);
            itemClickListener.activity.loadMeasurements(itemClickListener.start, itemClickListener.end);
        }
    }
}
