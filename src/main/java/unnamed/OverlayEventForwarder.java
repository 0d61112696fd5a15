/*
 * Fans each of four overlay events out to every listener held by the inherited registry, using
 * method references passed to notifyListeners. All four methods synchronize on this instance, so
 * their calls into notifyListeners never overlap.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzo;

import java.util.Set;

public final class OverlayEventForwarder
        extends ListenerRegistry<zzo>
        implements zzo
{
    public OverlayEventForwarder(Set<ValueExecutorPair<zzo>> listeners)
    {
        super(listeners);
    }

    @Override
    public final synchronized void zzsz()
    {
        notifyListeners(zzo::zzsz);
    }

    @Override
    public final synchronized void zzta()
    {
        notifyListeners(zzo::zzta);
    }

    @Override
    public final synchronized void onPause()
    {
        notifyListeners(zzo::onPause);
    }

    @Override
    public final synchronized void onResume()
    {
        notifyListeners(zzo::onResume);
    }
}
