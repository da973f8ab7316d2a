package app.core;

/**
 * A tab holding the recorded network rates in KB/s, sent and received, that BackgroundTask2
 * exports as CSV.
 */
public class NetworkStatsFragment extends TabContent {
    public final GraphSeries sentRates = new GraphSeries();
    public final GraphSeries receivedRates = new GraphSeries();
}
