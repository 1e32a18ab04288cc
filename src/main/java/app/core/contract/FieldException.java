package app.core.contract;

/** A field of a contract that cannot be handled. */
public class FieldException extends RuntimeException {
	public FieldException(final String message) {
		super(message);
	}
}
