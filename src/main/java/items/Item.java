package items;

/** Used by app.ui.filter.FilterCallback. */
public interface Item {
}
