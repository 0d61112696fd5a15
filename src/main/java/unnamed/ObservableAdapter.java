package unnamed;

import android.database.DataSetObserver;

/**
 * Items of a wheel: their count and texts, and the observers told when they change.
 */
public interface ObservableAdapter {
    int getCount();

    CharSequence getItem(int position);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
