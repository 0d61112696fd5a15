package unnamed;

import android.content.Context;
import android.database.DataSetObserver;

/**
 * Wheel adapter over a range of values.
 */
public abstract class RangeAdapter extends ObservableAdapterBase {
    public Context context;

    public RangeAdapter(Context context) {
        this.context = context;
    }

    /** Tells the observers that the items changed. */
    public void notifyDataChanged() {
        if (observers != null) {
            for (DataSetObserver observer : observers) {
                observer.onChanged();
            }
        }
    }
}
