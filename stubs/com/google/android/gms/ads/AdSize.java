// Stand-in for the ad SDK's AdSize, which no registry serves here: the one size AdmobWrap asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
