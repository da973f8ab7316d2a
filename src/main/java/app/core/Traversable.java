/*
 * Interface for types that can hand out an iterator over their elements.
 */
package app.core;

import java.util.Iterator;

public interface Traversable
{
	Iterator iterator();
}
