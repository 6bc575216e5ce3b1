package com.lorsaza.gphone.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorsaza.gphone.base.content.blAppInitProvider;
import com.lorsaza.gphone.base.gab.preference.blDividerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LayoutIds;

/**
 * The code names resources by fixed numbers (LayoutIds, StringRes); res/values/public.xml pins
 * them. These fail when aapt, the resource package or a pin breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void dividerPreferenceInflatesTheLayoutPinnedAtItsNumber() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("gab_divider", context.getResources().getResourceEntryName(LayoutIds.gab_divider));

        blDividerPreference divider = new blDividerPreference(context);
        View view = divider.onCreateView(new FrameLayout(context));

        // res/layout/gab_divider.xml: a frame around the one-line divider
        assertTrue(view instanceof FrameLayout);
        assertEquals(1, ((ViewGroup) view).getChildCount());
        assertFalse(divider.isEnabled());
    }

    @Test
    public void startupCheckReadsThePinnedString() {
        assertTrue(blAppInitProvider.initialize(RuntimeEnvironment.getApplication(), false));
    }
}
