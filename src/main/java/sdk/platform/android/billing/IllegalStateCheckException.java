/*
 * Checked exception that carries only a message, handed to the Exception constructor.
 */
package sdk.platform.android.billing;

@SuppressWarnings("serial")
public class IllegalStateCheckException extends Exception {
	public IllegalStateCheckException(String msg) {
		super(msg);
	}
}
