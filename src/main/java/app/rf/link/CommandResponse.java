/*
 * Carries the outcome of one radio command: either response bytes or an error code and message.
 * Only setError marks it failed, so callers check isFailed before they read the data.
 */
package app.rf.link;

public class CommandResponse {
	private byte[] responseData;
	private boolean failed = false;
	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setError(int errorCode, String errorMessage) {
		this.failed = true;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

}
