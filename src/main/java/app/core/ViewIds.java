/*
 * Publishes two compile-time int constants for other classes to reference by name.
 */
package app.core;

public final class ViewIds {
	public static final int firstId  = 2131362415;
	public static final int secondId = 2131362667;
}
