package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import java.lang.ref.WeakReference;

/**
 * Dashboard card with the text the user set for the high-usage reminder. Its menu hides the card
 * (the reminder settings open) or edits the text (DialogShowTask).
 */
public final class MenuOwner extends BaseFragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = MenuOwner.class.getName();
    public static final String dialogTag = FRAGMENT_TAG + ".edit";

    public TextView quoteText;
    public PopupMenu menu;

    public static final class Helper {
        /** The card is shown while the reminder text is switched on and not empty. */
        public static boolean shouldShow(Context context) {
            return PrefWnd.isHighUsageQuoteEnabled(context)
                    && !TextUtils.isEmpty(PrefWnd.getHighUsageQuoteText(context));
        }
    }

    /** action_hide opens the reminder settings, action_edit edits the text. */
    public static void handleMenuItem(MenuOwner owner, int itemId) {
        final Context context = owner.getContext();
        if (context == null) {
            return;
        }
        if (itemId == R.id.action_hide) {
            PrefWnd.openWndStep3(context);
        } else if (itemId == R.id.action_edit) {
            new DialogShowTask(new WeakReference<>(owner)).run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quote_card, container, false);
        quoteText = (TextView) CommonUtils.findRequiredView(view, R.id.text);
        CommonUtils.findRequiredView(view, R.id.button_options).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context context = requireContext();
        quoteText.setText(PrefWnd.getHighUsageQuoteText(context));
        getView().setVisibility(Helper.shouldShow(context) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (menu == null) {
            menu = new PopupMenu(v.getContext(), v, Gravity.END);
            menu.getMenuInflater().inflate(R.menu.quote_card, menu.getMenu());
            menu.setOnMenuItemClickListener(new MenuClickListener(this));
        }
        menu.show();
    }
}
