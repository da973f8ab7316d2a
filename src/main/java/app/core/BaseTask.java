package app.core;

/**
 * Async task whose result callback does nothing unless a subclass overrides it.
 */
public abstract class BaseTask extends BaseAsyncTask {
  
  public void onResult(Object[] result, boolean isProgressUpdate) {}
}
