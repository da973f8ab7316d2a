/*
 * Listener2 extension that reports how many arguments a function takes.
 */
package app.core;

public interface FunctionBase extends Listener2 {
   int getArity();
}
