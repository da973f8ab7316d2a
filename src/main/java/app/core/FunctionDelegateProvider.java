/*
 * Interface for types that hand out a function delegate on request.
 */
package app.core;

public interface FunctionDelegateProvider {
    BaseMarker getFunctionDelegate();
}
