/*
 * Wraps a DeviceLink so its destroy() can be passed around as a Runnable; every run calls destroy
 * on the same target.
 */
package unnamed;

public final class DestroyRunnable implements Runnable {

    public final DeviceLink target;

    /**
     * Static factory method.
     */
    public static Runnable create(DeviceLink client) {

        return new DestroyRunnable(client);
    }//create()

    /**
     * Constructor.
     */
    public DestroyRunnable(DeviceLink client) {

        target = client;
    }//constructor()

    @Override
    public final void run() {

        target.destroy();
    }//run()
}
