/*
 * Turns a tap on a measurement row into a delete confirmation dialog. It stores the activity and
 * the loaded start and end so that DeleteConfirmListener can reload the same window after
 * deleting. Both buttons share one listener, which acts only on the positive button.
 */
package evmero.amazfitmaster.heartrate;

import android.view.View;
import android.widget.AdapterView;

import evmero.amazfitmaster.R;

import android.support.v7.app.AlertDialog;
import unnamed.IntPair;

public class ItemClickListener implements AdapterView.OnItemClickListener {

    public final ManageHeartrateActivity activity;
    public final int start;
    public final int end;
    
    public ItemClickListener(ManageHeartrateActivity activity, int start, int end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tap position indexes the activity's current measurements list, which must match the
        // adapter bound in loadMeasurements.
        final IntPair item = activity.measurements.get(i);
        DeleteConfirmListener listener = new DeleteConfirmListener(this, item);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.delete_measurement_confirm));
        builder.setPositiveButton(activity.getString(R.string.delete), listener);
        builder.setNegativeButton(activity.getString(R.string.close), listener);
        builder.show();
    }
}
