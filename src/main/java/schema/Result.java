/*
 * Two tags, one for each wrapping call, that an observer reports through getSource.
 */
package schema;

/** Which wrapping made an observer (see app.core.contract.Wrappers). */
public enum Result {
	PRIMARY,
	SECONDARY
}
