/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: the banner sizes.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
