/*
 * Plain holder for two string arrays; both fields start null.
 */
package app.core;

public final class StringArrayPair {

	public String[] left;
	public String[] right;
}
