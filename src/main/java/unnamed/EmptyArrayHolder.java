/*
 * Lazily makes one shared zero-length EmptyArrayHolder array using double-checked locking on
 * InternalLock.LOCK, and the volatile field lets other threads see the published array.
 */
package unnamed;

public final class EmptyArrayHolder extends ExtendableMessage<EmptyArrayHolder> {
    public static volatile EmptyArrayHolder[] emptyArray;

    public static EmptyArrayHolder[] getEmptyArray() {
        if (emptyArray == null) {
            synchronized (InternalLock.LOCK) {
                if (emptyArray == null) {
                    emptyArray = new EmptyArrayHolder[0];
                }
            }
        }
        return emptyArray;
    }
}
