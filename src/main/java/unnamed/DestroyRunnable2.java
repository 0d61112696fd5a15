/*
 * Runnable whose run() calls destroy() on the DeviceLink given at construction; create() returns
 * it typed as a plain Runnable.
 */
package unnamed;

public final class DestroyRunnable2 implements Runnable {
    public final DeviceLink target;

    public DestroyRunnable2(DeviceLink deviceLink) {
        this.target = deviceLink;
    }

    public static Runnable create(DeviceLink deviceLink) {
        return new DestroyRunnable2(deviceLink);
    }

    @Override
    public final void run() {
        this.target.destroy();
    }
}
