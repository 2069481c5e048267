/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: an ad that can be
 * loaded and destroyed.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
