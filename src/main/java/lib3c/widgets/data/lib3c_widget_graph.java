package lib3c.widgets.data;

/**
 * One point of a graph widget history: both series' values at a time stamp.
 */
public class lib3c_widget_graph {
    public int value1;
    public int value2;
    public long ts;
}
