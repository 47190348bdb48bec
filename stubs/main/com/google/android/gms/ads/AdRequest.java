// Stand-in for the ads SDK's request: carries nothing, the stand-in AdView serves one placeholder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
