/*
 * ResultConsumer whose accept ignores every result it is given.
 */
package unnamed;

public final class ResultDiscarder<T> implements ResultConsumer<T> {
    @Override
    public final void accept(T result) {
    }
}
