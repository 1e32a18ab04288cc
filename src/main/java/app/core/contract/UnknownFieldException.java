/*
 * Signals a field that cannot be resolved. It is built from either a field index or a ready
 * message, and both forms reach FieldException through super(message).
 */
package app.core.contract;

public final class UnknownFieldException extends FieldException {
	/*===============================================================================================================*
	 * [ Constructors | ]                                                                                            *
	 *===============================================================================================================*/

	public UnknownFieldException(int index) {
		// The index form delegates to the message form, so index 7 gives "An unknown field for
		// index 7".
		this("An unknown field for index " + index);
	}

	public UnknownFieldException(final String message) {
		super(message);
	}

}
