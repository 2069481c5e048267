/*
 * Stand-in for the ad network's native ads (see AdManager): only the style a screen passes in.
 */
package ads;

public class NativeAds {
    public static class BannerStyle {
        public int titleColor;
        public String titleFont;
        public int buttonColor;
        public String buttonFont;
        public int accentColor;
        public int bodyColor;
    }
}
