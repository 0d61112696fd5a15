/*
 * Keeps registered DataSetObserver instances in a list that is created lazily on first
 * registration; unregistering before any registration does nothing.
 */
package unnamed;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter that keeps the list of registered data set observers.
 */
public abstract class ObservableAdapterBase implements ObservableAdapter {
  /**
   * Stays null until the first register call; duplicates are kept, and remove drops only the first
   * match.
   */
  public List<DataSetObserver> observers;
  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    if (observers == null) {
      observers = new LinkedList<>();
    }
    observers.add(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observers != null) {
      observers.remove(observer);
    }
  }

}
