/*
 * Declares a contract that writes a T value through a Writer and reports its Result source.
 */
package app.core.contract;

import schema.Result;

import codec.Writer;

public interface Sink<T> {
	Result getSource();

	void write(final Writer writer, final T value);
}
