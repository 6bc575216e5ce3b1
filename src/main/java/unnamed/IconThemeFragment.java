/*
 * Fragment whose round button, tinted with the app's accent colour, opens the icon theme picker
 * window. The button is looked up once in onCreateView and kept in a field.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaza.gphone.uninstaller.mua.icon.PickMUAIconThemeWnd;
import com.lorsaza.gphone.uninstaller.widget.CircleButton;

/**
 * A simple {@link Fragment} subclass.
 */
public final class IconThemeFragment extends BaseFragment {
    public CircleButton themeButton;

    //region Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fmt_icon_packs_muas, container, false);

        themeButton = (CircleButton) CommonUtils.findViewByIdSafe(rootView, R.id.themeButton);
        // The colour is read once at creation, so a new accent shows only after the view is
        // rebuilt.
        themeButton.setColor(AppThemeUtils.getAccentColor(getContext()));
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started with the fragment's context at the time of the click.
                PickMUAIconThemeWnd.start(getContext());
            }
        });

        return rootView;
    }
    //endregion
}
