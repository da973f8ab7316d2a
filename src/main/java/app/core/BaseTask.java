/*
 * Abstract BooleanCallback whose onResult hook ignores every result unless a subclass overrides
 * it.
 */
package app.core;

public abstract class BaseTask extends BooleanCallback {
  
  public void onResult(Object[] result, boolean isProgressUpdate) {}
}
