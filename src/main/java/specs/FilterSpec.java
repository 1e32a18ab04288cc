package specs;

/** Used by app.ui.filter.FilterCallback. */
public interface FilterSpec {
}
