// Stand-in for Google UMP's ConsentRequestParameters: the parameters of a consent info
// update (the game sets none).
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
