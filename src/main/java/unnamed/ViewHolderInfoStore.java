/*
 * Records per-ViewHolder animation state for a RecyclerView layout pass and later turns it into
 * appear, disappear, persist or change callbacks. The record methods OR bits into a pooled
 * HolderInfo. popPreInfo and popPostInfo read it back one flag at a time, and processAll drains
 * it, picking one ItemChangeProcessor callback per holder from its flag mix. A second map keeps
 * holders by item id. Records go back to a shared static pool when they are removed, so callers
 * must not keep a HolderInfo after it leaves the map.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public class ViewHolderInfoStore {

  /**
   * Keyed by the holder object, with one record per holder, created on first use by any record
   * method.
   */
  public final IntMap<RecyclerView.ViewHolder, HolderInfo> viewHolderInfos = new IntMap<>();

  /**
   * Lookup of holders by item id; it is separate from the flag records and is emptied along with
   * them by clear.
   */
  public final LongMap<RecyclerView.ViewHolder> holdersById = new LongMap<>();

  public interface ItemChangeProcessor {
    void processPersistent(RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                              RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    void processDisappeared(RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                           RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    void processAppeared(RecyclerView.ViewHolder viewHolder);
    void processChanged(RecyclerView.ViewHolder oldViewHolder,
                              RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                              RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
  }

  public void clear() {
    viewHolderInfos.clear();
    holdersById.clear();
  }

  public void addItemId(long id, RecyclerView.ViewHolder vh) {
    holdersById.put(id, vh);
  }

  public RecyclerView.ViewHolder getHolderById(long id) {
    return holdersById.get(id);
  }

  public void recordAppear(RecyclerView.ViewHolder vh) {
    HolderInfo info = viewHolderInfos.get(vh);
    if (info == null) {
      info = HolderInfo.obtain();
      viewHolderInfos.put(vh, info);
    }
    info.flags |= HolderInfo.FLAG_APPEAR;
  }

  public void recordPreInfo(RecyclerView.ViewHolder vh, RecyclerView.ItemAnimator.ItemHolderInfo info) {
    HolderInfo holderInfo = viewHolderInfos.get(vh);
    if (holderInfo == null) {
      holderInfo = HolderInfo.obtain();
      viewHolderInfos.put(vh, holderInfo);
    }
    holderInfo.preInfo = info;
    holderInfo.flags |= HolderInfo.FLAG_PRE;
  }

  public void recordPostInfo(RecyclerView.ViewHolder vh, RecyclerView.ItemAnimator.ItemHolderInfo info) {
    HolderInfo holderInfo = viewHolderInfos.get(vh);
    if (holderInfo == null) {
      holderInfo = HolderInfo.obtain();
      viewHolderInfos.put(vh, holderInfo);
    }
    holderInfo.postInfo = info;
    holderInfo.flags |= HolderInfo.FLAG_POST;
  }

  public void recordPersistent(RecyclerView.ViewHolder vh, RecyclerView.ItemAnimator.ItemHolderInfo info) {
    HolderInfo holderInfo = viewHolderInfos.get(vh);
    if (holderInfo == null) {
      holderInfo = HolderInfo.obtain();
      viewHolderInfos.put(vh, holderInfo);
    }
    holderInfo.flags |= HolderInfo.FLAG_PERSISTENT;
    // Persistent info shares the preInfo slot, so a later recordPreInfo on the same holder
    // overwrites it.
    holderInfo.preInfo = info;
  }

  public boolean isAppearing(RecyclerView.ViewHolder vh) {
    HolderInfo info = viewHolderInfos.get(vh);
    return (info != null && (info.flags & HolderInfo.FLAG_APPEAR) != 0);
  }

  public boolean hasPreInfo(RecyclerView.ViewHolder vh) {
    HolderInfo info = viewHolderInfos.get(vh);
    return (info != null && (info.flags & HolderInfo.FLAG_PRE) != 0);
  }

  public void clearPools() {
    HolderInfo.clearPool();
  }

  public void removeAppear(
                            RecyclerView.ViewHolder holder) {
    clearAppear(holder);
  }

  public void clearAppear(RecyclerView.ViewHolder vh) {
    final HolderInfo info = viewHolderInfos.get(vh);
    if (info == null) {
      return;
    }
    info.flags &= ~HolderInfo.FLAG_APPEAR;
  }

  /**
   * Returns null when the holder has no record or the flag is not set; otherwise it clears the
   * flag and returns the matching info. A flag other than PRE or POST throws only when that flag
   * was set.
   */
  public final RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder vh, int flag) {
    final int index = viewHolderInfos.indexOfKey(vh);
    if (index < 0) {
      return null;
    }
    final HolderInfo info = viewHolderInfos.valueAt(index);
    if (info != null && (info.flags & flag) != 0) {
      info.flags &= ~flag;
      final RecyclerView.ItemAnimator.ItemHolderInfo record;
      if (flag == HolderInfo.FLAG_PRE) {
        record = info.preInfo;
      } else if (flag == HolderInfo.FLAG_POST) {
        record = info.postInfo;
      } else {
        throw new IllegalArgumentException("Must provide flag PRE or POST");
      }
      // if no pre or post flag is left, clear.
      if ((info.flags & (HolderInfo.FLAG_PRE | HolderInfo.FLAG_POST)) == 0) {
        // The record is dropped even while APPEAR or PERSISTENT is still set: flags 13 (APPEAR,
        // PRE, POST) become 9 after a PRE pop and 1 after a POST pop, and at 1 the record is
        // removed.
        viewHolderInfos.removeAt(index);
        HolderInfo.recycle(info);
      }
      return record;
    }
    return null;
  }

  public RecyclerView.ItemAnimator.ItemHolderInfo popPreInfo(RecyclerView.ViewHolder vh) {
    return popInfo(vh, HolderInfo.FLAG_PRE);
  }

  public RecyclerView.ItemAnimator.ItemHolderInfo popPostInfo(RecyclerView.ViewHolder vh) {
    return popInfo(vh, HolderInfo.FLAG_POST);
  }

  public void removeViewHolder(RecyclerView.ViewHolder vh) {
    // Scans ids from the end and stops at the first entry holding this holder, so at most one id
    // mapping is removed.
    for (int i = holdersById.size() - 1; i >= 0; i--) {
      if (vh == holdersById.valueAt(i)) {
        holdersById.removeAt(i);
        break;
      }
    }
    HolderInfo info = viewHolderInfos.remove(vh);
    if (info != null) {
      HolderInfo.recycle(info);
    }
  }

  public void processAll(ItemChangeProcessor unprocessed) {
    // Every entry is removed and its record recycled, so the map is empty when this returns.
    for (int index = viewHolderInfos.size() - 1; index >= 0; index --) {
      final RecyclerView.ViewHolder viewHolder = viewHolderInfos.keyAt(index);
      final HolderInfo record = viewHolderInfos.removeAt(index);
      // Branches are tested in order and only the first match fires. Appear together with
      // persistent counts as appeared; appear alone counts as appeared only when there is no
      // preInfo.
      if ((record.flags & (HolderInfo.FLAG_APPEAR | HolderInfo.FLAG_PERSISTENT)) == (HolderInfo.FLAG_APPEAR | HolderInfo.FLAG_PERSISTENT)) {
        unprocessed.processAppeared(viewHolder);
      } else if ((record.flags & HolderInfo.FLAG_APPEAR) != 0) {
        if (record.preInfo == null) {
          unprocessed.processAppeared(viewHolder);
        } else {
          unprocessed.processDisappeared(viewHolder, record.preInfo, record.postInfo);
        }
      } else if ((record.flags & (HolderInfo.FLAG_PERSISTENT | HolderInfo.FLAG_PRE_AND_POST)) == (HolderInfo.FLAG_PERSISTENT | HolderInfo.FLAG_PRE_AND_POST)) {
        // Persistent with both pre and post (flags 14) is reported as changed, while pre and post
        // without persistent (12) is reported as persistent.
        unprocessed.processChanged(viewHolder, record.preInfo, record.postInfo);
      } else if ((record.flags & HolderInfo.FLAG_PRE_AND_POST) == HolderInfo.FLAG_PRE_AND_POST) {
        unprocessed.processPersistent(viewHolder, record.preInfo, record.postInfo);
      } else if ((record.flags & HolderInfo.FLAG_PRE) != 0) {
        unprocessed.processDisappeared(viewHolder, record.preInfo, null);
      } else if ((record.flags & HolderInfo.FLAG_POST) != 0) {
        // Example: recordPersistent then recordPostInfo gives flags 10, which reaches this branch
        // and passes the persistent info as preInfo. A record with flags 2 alone matches no branch
        // and is simply recycled.
        unprocessed.processChanged(viewHolder, record.preInfo, record.postInfo);
      }
      HolderInfo.recycle(record);
    }
  }

  public static class HolderInfo {
    static final int FLAG_APPEAR = 1;
    static final int FLAG_PRE = 4;
    static final int FLAG_POST = 8;
    static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
    static final int FLAG_PERSISTENT = 2;
    public int flags;
    public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
    public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;
    /**
     * Shared by every store; obtain falls back to a new record when the pool yields none.
     */
    public static Pool<HolderInfo> pool = new FixedSizePool<>(20);
    public static HolderInfo obtain() {
      HolderInfo info = pool.acquire();
      return info == null ? new HolderInfo() : info;
    }
    public static void recycle(HolderInfo info) {
      // Fields are reset before release, so a pooled record starts with no flags and holds no
      // stale infos.
      info.flags = 0;
      info.preInfo = null;
      info.postInfo = null;
      pool.release(info);
    }
    /**
     * Drains the pool by acquiring until it yields null.
     */
    public static void clearPool() {
      while (pool.acquire() != null);
    }
  }
}
