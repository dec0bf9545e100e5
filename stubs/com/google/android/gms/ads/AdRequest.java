// Stand-in for the ad service's request, which no reachable registry serves and which is not
// rebuilt here. It carries nothing: the stand-in AdView loads no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
