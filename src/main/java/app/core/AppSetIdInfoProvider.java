package app.core;

/** Responsible for providing the appSet ID. */
public interface AppSetIdInfoProvider {

  /** Returns the app set ID related information. */
  AsyncResult getAppSetIdInfo();
}
