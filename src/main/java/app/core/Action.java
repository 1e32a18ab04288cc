package app.core;

/** One step that an {@link ActionList} runs. */
public interface Action {
	void run();
}
