package com.android.util;

/**
 * The outcome of a billing operation: the billing response code (or one of IabHelper's own codes)
 * and a message telling what happened.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The code is appended to the message, e.g. "Setup successful. (response: 0)".
		mMessage = message + " (response: " + response + ")";
	}

	/**
	 * Any code other than BILLING_OK, the helper's own codes included, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
