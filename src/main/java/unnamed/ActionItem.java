package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * A house ad shown where a native ad could not be loaded: it offers one of the app's own actions,
 * with a title and an icon, and a tap on it runs the action.
 */
public abstract class ActionItem implements NativeAd2 {
    public abstract String getTitle();

    public abstract void bindIcon(ImageView icon);

    @Override
    public void Destroy() {
    }

    /** Each clickable view runs the action when the item is also a click listener. */
    @Override
    public void registerView(View container, List<View> clicks) {
        View.OnClickListener listener = this instanceof View.OnClickListener ? (View.OnClickListener) this : null;
        for (View view : clicks) {
            if (view != null) {
                view.setOnClickListener(listener);
                view.setClickable(listener != null);
            }
        }
    }

    @Override
    public void registerContainer(ViewGroup container) {
    }

    @Override
    public void loadCoverImage(ImageView coverMedia) {
    }

    @Override
    public void loadMedia(ImageView mediaView) {
    }

    @Override
    public void loadIcon(ImageView appIcon) {
        bindIcon(appIcon);
    }

    @Override
    public String getHeadline() {
        return null;
    }

    @Override
    public Double getStarRating() {
        return null;
    }

    @Override
    public String getStore(Context ctx) {
        return null;
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    /** The title is what the ad card shows in large. */
    @Override
    public String getCallToAction() {
        return getTitle();
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    public boolean isOverridden() {
        return false;
    }

    @Override
    public String getMediaLabel() {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void refresh() {
    }
}
