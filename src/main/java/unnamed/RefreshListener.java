package unnamed;

/**
 * Single callback for a refresh request.
 */
public interface RefreshListener {
	void onRefresh();
}
