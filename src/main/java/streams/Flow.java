package streams;

/** A stream of values, used by app.ui.filter.FilterCallback. */
public interface Flow<T> {
}
