package app.core.contract;

import codec.Request;
import codec.Writer;
import schema.Result;
import types.Source;

/** Makes an {@link Observer} that loads and writes through a {@link Source}. */
final class Wrapping {
	private Wrapping() {
	}

	static <T> Observer<T> wrapPrimary(Source<T> source) {
		return wrap(source, Result.PRIMARY);
	}

	static <T> Observer<T> wrapSecondary(Source<T> source) {
		return wrap(source, Result.SECONDARY);
	}

	private static <T> Observer<T> wrap(final Source<T> source, final Result result) {
		return new Observer<T>() {
			@Override
			public Result getSource() {
				return result;
			}

			@Override
			public T load(Request request) {
				return source.load(request);
			}

			@Override
			public void write(Writer writer, T value) {
				source.write(writer, value);
			}
		};
	}
}
