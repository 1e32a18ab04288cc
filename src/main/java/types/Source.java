/*
 * A two-way contract: load builds a value from a request, and write sends a value to a writer.
 */
package types;

import codec.Request;
import codec.Writer;

/** Loads values from a request and writes them to a writer. */
public interface Source<T> {
	T load(Request request);

	void write(Writer writer, T value);
}
