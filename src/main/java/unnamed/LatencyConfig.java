package unnamed;

/**
 * LE connection parameters in the layout of the band's LE params characteristic: intervals in
 * 1.25 ms units, slave latency, supervision timeout in 10 ms units, and the connection event
 * lengths (-1 when the value read does not carry them).
 */
public class LatencyConfig {
    public int conIntervalMin;
    public int conIntervalMax;
    public int conLatency;
    public int superTimeout;
    public int minCELen;
    public int maxCELen;

    public LatencyConfig(int conIntervalMin, int conIntervalMax, int conLatency, int superTimeout, int minCELen, int maxCELen) {
        this.conIntervalMin = conIntervalMin;
        this.conIntervalMax = conIntervalMax;
        this.conLatency = conLatency;
        this.superTimeout = superTimeout;
        this.minCELen = minCELen;
        this.maxCELen = maxCELen;
    }

    @Override
    public String toString() {
        return "LatencyConfig{conIntervalMin=" + conIntervalMin + ", conIntervalMax=" + conIntervalMax + ", conLatency=" + conLatency
                + ", superTimeout=" + superTimeout + ", minCELen=" + minCELen + ", maxCELen=" + maxCELen + '}';
    }
}
