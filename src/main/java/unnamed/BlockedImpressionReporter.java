/*
 * Reports a blocked impression. It builds an impression event tagged with this app's package name,
 * with a block reason marked as background and carrying the caller's detail. The event is handed
 * to a new ConnectionManager, which is connected straight away.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class BlockedImpressionReporter {
    public final Context context;
    public final Looper looper;

    public BlockedImpressionReporter(final Context context, final Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    public final void reportBlockedImpression(final String detail) {
        final ImpressionEvent.Builder impressionEvent = ImpressionEvent.newBuilder();
        impressionEvent.setPackageName(context.getPackageName());
        impressionEvent.setType(ImpressionEvent.EventType.BLOCKED_IMPRESSION);
        final BlockReason.Builder blockReason = BlockReason.newBuilder();
        blockReason.setDetail(detail);
        blockReason.setReason(BlockReason.ReasonType.BLOCKED_REASON_BACKGROUND);
        impressionEvent.setReason(blockReason);
        // A new connection manager is created for every report. The stored context and looper are
        // passed through unchanged.
        new ConnectionManager(this.context, this.looper, (ImpressionEvent)(ProtoMessage)impressionEvent.build()).connect();
    }
}
