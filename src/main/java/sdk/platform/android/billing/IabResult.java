package sdk.platform.android.billing;

/** The outcome of a billing operation: the store's response code (0 is success) and a message. */
public class IabResult {
	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message + " (response " + response + ")";
	}

	public boolean isSuccess() {
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return _message;
	}
}
