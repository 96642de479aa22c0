/*
 * Immutable outcome of a billing step, where success means exactly code 0. The message has the
 * code appended: code 0 with "Setup successful." reads "Setup successful. (response: 0)".
 */
package com.garlevex.spanishbible.purcheseUtil;

/**
 * Outcome of a billing operation: a response code (0 = OK) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return mMessage;
    }
}
