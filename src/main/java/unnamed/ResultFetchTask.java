/*
 * Callable that loads a ResultEntry for name, items and tag through its DataLoader. It then wraps
 * the entry with this task in a ResultHandler and passes it to DataLoader.dispatch. It always
 * returns null, so callers get the result only through the dispatched handler.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class ResultFetchTask implements Callable {

    public final DataLoader loader;
    public final String name;
    public final List items;
    public final String tag;
    public final ResultListener2 resultListener;

    public ResultFetchTask(DataLoader loader, String name, List items, String tag, ResultListener2 resultListener) {
        this.loader = loader;
        this.name = name;
        this.items = items;
        this.tag = tag;
        this.resultListener = resultListener;
    }

    @Override
    public final Object call() {
        ResultHolder.ResultEntry entry = loader.load(name, items, tag);
        DataLoader.dispatch(loader, new ResultHandler(this, entry));
        return null;
    }
}
