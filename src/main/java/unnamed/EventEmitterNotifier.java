/*
 * Runnable that passes one stored event to the registrar's addListener. Any Throwable is caught,
 * reported through zzk.zzlk().h under the tag "EventEmitter.notify" and logged, so the thread
 * running it is not ended by the failure.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzk;

public final class EventEmitterNotifier implements Runnable {
  public final ListenerRegistrar emitter;
  public final Object event;

  public EventEmitterNotifier(ListenerRegistrar emitter, Object event) {
    this.emitter = emitter;
    this.event = event;
  }

  @Override
  public final void run() {
    ListenerRegistrar emitter = this.emitter;
    Object event = this.event;

    try {
      emitter.addListener(event);
    } catch (Throwable e) {
      zzk.zzlk().h(e, "EventEmitter.notify");
      Logger2.error("Event emitter exception.", e);
    }

  }
}
