package app.core;

import java.util.ArrayList;

/**
 * One data series of lib3c_multi_graph_view: its key, title, colour and values per graph mode.
 * Net statistics fill values, which the view reads in the network mode as ioValues.
 */
public class GraphSeries {
	public int key;
	public int kind;
	public int color;
	public String title;
	public final ArrayList<Integer> values = new ArrayList<>();
	public final ArrayList<Integer> ioValues = values;
	public final ArrayList<Integer> cpuValues = new ArrayList<>();
	public final ArrayList<Integer> ramValues = new ArrayList<>();
}
