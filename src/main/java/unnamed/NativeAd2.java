/*
 * Interface for a native ad as the rest of the code uses it. It covers releasing and refreshing
 * the ad and checking whether it is loaded or expired, attaching it to a container and to its
 * clickable views, and loading its cover, media and icon images into ImageViews. It also reads the
 * ad's text fields, rating, store, price and video state.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public interface NativeAd2 {
    public abstract void Destroy();

    public abstract void registerView(View container, List<View> clicks);

    public abstract void registerContainer(ViewGroup container);

    public abstract void loadCoverImage(ImageView coverMedia);
    public abstract void loadMedia(ImageView mediaView);
    public abstract void loadIcon  (ImageView appIcon);

    public abstract String getHeadline();
    public abstract Double getStarRating();
    public abstract String getStore(Context ctx);
    public abstract String getAdvertiser();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract String getPrice();
    public abstract void setMuted(boolean muted);
    public abstract boolean hasVideo();
    public abstract boolean isOverridden();
    public abstract String getMediaLabel();
    public abstract boolean isLoaded();
    public abstract boolean isExpired();
    public abstract void refresh();
}
