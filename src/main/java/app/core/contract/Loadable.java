/*
 * Declares a contract for building a T from a Request and reporting its Result source.
 */
package app.core.contract;

import schema.Result;

import codec.Request;

public interface Loadable<T> {
	T load(final Request request);

	Result getSource();

}
