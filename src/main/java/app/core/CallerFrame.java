/*
 * Interface whose getCallerFrame returns another CallerFrame, so frames can be linked into a
 * chain.
 */
package app.core;

public interface CallerFrame {

    public CallerFrame getCallerFrame();

}
