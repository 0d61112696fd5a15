package unnamed;

/**
 * One level band of a body value (WeightFragment, WeightParam): its colour, its label and the
 * upper limit of the band (values below it fall in this band).
 */
public class ChartEntry {
    public int color;
    public String label;
    public float limit;

    public ChartEntry(int color, String label) {
        this.color = color;
        this.label = label;
    }
}
