/*
 * Shows a promo card with a rate button, a later button and a "don't show" checkbox. The visible
 * flag hides the card and survives recreation through the saved state. A checked, visible box
 * writes "sluh" = false to the "app_config" prefs, which PromoCardHelper.shouldShow reads,
 * together with the usage duration and the ProcessGuard state, to decide whether the card may
 * still appear.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

public final class PromoCardFragment extends BaseFragment implements View.OnClickListener {
    public static final PromoCardHelper helper = null;
    public static final String TAG = PromoCardFragment.class.getName();
    public static final String KEY_STATE = TAG + ".s";
    public static final String FRAGMENT_TAG = TAG;

    /**
     * Starts true, is restored from saved state, and turns false after "later" or when shouldShow
     * says no.
     */
    public boolean visible = true;
    public View cardView;
    public CheckBox dontShowCheckBox;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Rating opens the preference window but leaves the card visible.
        if (id == R.id.rate) {
            PrefWnd.openWndStep10(requireActivity());
        } else if (id == R.id.later) {
            // The box is read while the card still shows. visible is saved in onSaveInstanceState,
            // so the card stays hidden after recreation.
            saveDontShowPref();
            visible = false;
            cardView.setVisibility(View.GONE);
        }
    }

    public final void saveDontShowPref() {
        // isShown is true only when the box and all its ancestors are visible, so nothing is
        // written once the card is hidden.
        if (dontShowCheckBox.isShown() && dontShowCheckBox.isChecked()) {
            final PrefStore.PrefEditor prefEd = PrefsCache.getPrefs(requireContext(), "app_config").edit();
            // Only false is ever written here; nothing in this class sets the key back to true.
            prefEd.putBoolean("sluh", false);
            prefEd.apply();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen with the box checked also stores the choice, not only the "later"
        // button.
        saveDontShowPref();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume; this can only hide the card, never show it again.
        if (visible && !PromoCardHelper.shouldShow(requireContext())) {
            visible = false;
            cardView.setVisibility(View.GONE);
            saveDontShowPref();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_STATE, visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        if (savedInstanceState != null) {
            // A missing key keeps the current value, which starts as true.
            visible = savedInstanceState.getBoolean(KEY_STATE, visible);
        }
        final View view = inflater.inflate(R.layout.disp_promo_card, container, false);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        cardView = view;

        final TextView titleView = CommonUtils.findRequiredView(view, R.id.title);
        titleView.setText(R.string.promo_title);
        titleView.setTextColor(AppThemeUtils.getHighlightColor(context));

        final Button laterButton = CommonUtils.findRequiredView(view, R.id.rate);
        laterButton.setText(R.string.promo_positive);
        laterButton.setOnClickListener(this);

        final Button cancelButton = CommonUtils.findRequiredView(view, R.id.later);
        cancelButton.setText(R.string.promo_negative);
        cancelButton.setOnClickListener(this);
        cancelButton.setTextColor(ThemeUtils.getButtonTextColor(context));

        // The third button in the layout is hidden so the card shows only two actions.
        CommonUtils.<Button>findRequiredView(view, R.id.no).setVisibility(View.GONE);

        final CheckBox cb = CommonUtils.findRequiredView(view, R.id.check);
        cb.setText(R.string.dont_show);
        dontShowCheckBox = cb;

        final ProcessGuard spyGlass = ProcessGuard.getInstance();
        // The checkbox shows only when the process is secondary or ProcessGuard is ready, the same
        // condition under which shouldShow reads the stored pref.
        final boolean hide = !spyGlass.isSecondaryProcess(context) && !spyGlass.isReady;
        dontShowCheckBox.setVisibility(hide ? View.GONE : View.VISIBLE);

        return view;
    }

    public static final class PromoCardHelper {

        public static final boolean shouldShow(Context context) {
            boolean show = false;

            final int usageDuration = PrefWnd.getAppUsageDuration(context);
            // Any duration of 92 or less may show the card, for example 92; 93 and above never do.
            if (usageDuration <= 92) {
                show = true;
                boolean cache = false;
                {
                    final ProcessGuard spyGlass = ProcessGuard.getInstance();
                    cache = spyGlass.isSecondaryProcess(context);
                    if (!cache) {
                        cache = spyGlass.isReady;
                    }
                }
                // The pref is read only when the process is secondary or ProcessGuard is ready;
                // otherwise show stays true. An absent key defaults to true.
                if (cache) {
                    final PrefStore prefStore = PrefsCache.getPrefs(context, "app_config");
                    show = prefStore.getBoolean("sluh", true);
                }
            }
            return show;
        }
    }
}
