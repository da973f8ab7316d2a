/*
 * Returns the Context held by a ContextHolder through an untyped provider method and a typed
 * getter. Both read the holder again on every call and null-check it before returning.
 */
package app.core;

import android.content.Context;

public final class ContextSource implements ContextProvider {
	public final ContextHolder holder;
	public ContextSource(ContextHolder holder) {
		this.holder = holder;
	}
	@Override
	public final Object provideContext() {
		Context provideContext = holder.context;
		Validator.checkNotNull(provideContext);
		return provideContext;
	}

	public final Context getContext() {
		Context context = holder.context;
		Validator.checkNotNull(context);
		return context;
	}
}
