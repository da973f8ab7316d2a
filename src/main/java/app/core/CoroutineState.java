/*
 * Three states a coroutine result can take: suspended, undecided or resumed.
 */
package app.core;

public enum CoroutineState
{
	COROUTINE_SUSPENDED,
	UNDECIDED,
	RESUMED
}
