package unnamed;

/**
 * An entry of SpinnerItemAdapter.
 */
public class SpinnerItem {
    public String text;

    public SpinnerItem(String text) {
        this.text = text;
    }
}
