/* Stand-in for the Supersonic mediation SDK, which is not served: only the members the app calls, no network. */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final int code;
    private final String message;

    public SupersonicError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }
}
