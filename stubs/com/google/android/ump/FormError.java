// Stand-in for Google UMP's FormError: why a consent form could not be loaded or shown.
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
