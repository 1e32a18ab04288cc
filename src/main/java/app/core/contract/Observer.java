/*
 * Joins Sink and Loadable; the getSource both declare becomes one method here.
 */
package app.core.contract;

import schema.Result;

public interface Observer<T> extends Sink<T>, Loadable<T> {
	@Override
	Result getSource();
}
