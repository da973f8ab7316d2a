/*
 * Interface that turns a split install request into a request handle.
 */
package app.core;

public interface RequestFactory {
    RequestHandle create(SplitInstallRequest splitInstallRequest);
}
