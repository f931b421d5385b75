/*
 * A runtime error for missing arguments; requireArgument returns the value or throws when it is
 * null.
 */
package tallario.elements.exceptions

class ArgsException extends RuntimeException {
	ArgsException(String message) { super(message) }

	static requireArgument(Map args, String name) {
		if (args[name] == null) throw new ArgsException("Missing argument '$name'")
		args[name]
	}
}
