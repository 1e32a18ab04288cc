package results;

/** Used by app.ui.filter.FilterCallback. */
public interface FilterResult {
}
