package app.core.contract;

import types.Source;

/**
 * Static entry points that delegate to {@link Wrapping}.
 */

public final class Wrappers {
	/**
	 * Delegates directly, so the source goes to Wrapping unchanged.
	 */
	public static final <T> Observer<T> wrapPrimary(Source<T> source
	) { return Wrapping.wrapPrimary(source);
	}

	public static final <T> Observer<T> wrapSecondary(Source<T> source
	) { return Wrapping.wrapSecondary(source);
	}
}
