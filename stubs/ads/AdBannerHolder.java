/*
 * Stand-in for a loaded banner of the ad network (see AdManager): it holds no ad view.
 */
package ads;

public class AdBannerHolder {
    public void pause() {
    }

    public void resume() {
    }

    public void remove() {
    }

    public void destroy() {
    }
}
