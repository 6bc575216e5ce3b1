/*
 * Builds its own view tree in code: a progress frame and a list frame with an empty text, each
 * found again by a fixed id. ensureListView binds those views to the fields, and it must run
 * before the list is used. The adapter and empty text stay on the fragment across view rebuilds
 * and are applied again on the next bind. setListShown swaps which frame is visible.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The list pages' base, after the list fragment: a progress view (a vertical LinearLayout, so
 * pages can add a line of text under the spinner) while loading, and the list with an empty text.
 * createListView makes the list.
 */
public class BaseListFragment extends Fragment {
    /**
     * These ids are set on the views built in onCreateView, and ensureListView finds those views
     * by them.
     */
    public static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    public static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    public static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * ensureListView posts this on the main looper, and onDestroyView removes it; the null check
     * covers a run after the view's fields were cleared.
     */
    private final Runnable requestFocus = new Runnable() {
        @Override
        public void run() {
            if (listView != null) {
                listView.focusableViewAvailable(listView);
            }
        }
    };
    /**
     * This listener is only set on listView, so the cast of parent to ListView holds.
     */
    private final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    public ListAdapter adapter;
    public ListView listView;
    public TextView standardEmptyView;
    public View progressContainer;
    public View listContainer;
    public CharSequence emptyText;
    /**
     * True while the list frame is visible; it must track the real visibility because setListShown
     * does nothing when asked for the current state.
     */
    public boolean listShown;

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * A subclass can override this to supply its own list; onCreateView then gives it the
     * android.R.id.list id, which ensureListView uses to find it.
     */
    public ListView createListView() {
        return new ListView(getHostActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        FrameLayout root = new FrameLayout(context);

        // The progress frame starts GONE, and the list frame starts visible; ensureListView
        // switches to progress when no adapter is set yet.
        LinearLayout pframe = new LinearLayout(context);
        pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);
        pframe.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(INTERNAL_LIST_CONTAINER_ID);
        TextView tv = new TextView(context);
        tv.setId(INTERNAL_EMPTY_ID);
        tv.setGravity(Gravity.CENTER);
        lframe.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView lv = createListView();
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(false);
        lframe.addView(lv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields as soon as the view exists, so the setters below can be used from then
        // on.
        ensureListView();
    }

    @Override
    public void onDestroyView() {
        // Only the view references are dropped; adapter and emptyText remain, so the next
        // ensureListView reapplies them to the new view.
        handler.removeCallbacks(requestFocus);
        listView = null;
        listShown = false;
        progressContainer = listContainer = null;
        standardEmptyView = null;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        // Only the first adapter hides the progress view; replacing an adapter leaves the current
        // visibility alone.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                // getView is non-null here, because listView is only set between ensureListView
                // and onDestroyView; the fade runs only once the view is attached to a window.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public void setSelection(int position) {
        // Throws IllegalStateException when called before the view exists.
        ensureListView();
        listView.setSelection(position);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public void setEmptyText(CharSequence text) {
        ensureListView();
        standardEmptyView.setText(text);
        // The empty view is attached only for the first text; later calls just change its text.
        if (emptyText == null) {
            listView.setEmptyView(standardEmptyView);
        }
        emptyText = text;
    }

    /** Shows the list (or the progress view), with a fade when animate. */
    public void setListShown(boolean shown, boolean animate) {
        ensureListView();
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        Context context = getContext();
        if (shown) {
            // getContext is null once the fragment is detached; then the swap happens without a
            // fade.
            if (animate && context != null) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate && context != null) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    public void ensureListView() {
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        standardEmptyView = root.findViewById(INTERNAL_EMPTY_ID);
        standardEmptyView.setVisibility(View.GONE);
        progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
        listView = root.findViewById(android.R.id.list);
        if (emptyText != null) {
            standardEmptyView.setText(emptyText);
            listView.setEmptyView(standardEmptyView);
        }
        // This matches the initial layout, where the list frame is visible; the
        // setListShown(false, false) below then really flips to the progress view.
        listShown = true;
        listView.setOnItemClickListener(onClickListener);
        if (adapter != null) {
            // The adapter is cleared first, so setListAdapter sees no previous adapter and shows
            // the list.
            ListAdapter a = adapter;
            adapter = null;
            setListAdapter(a);
        } else if (progressContainer != null) {
            setListShown(false, false);
        }
        // The focus request is posted rather than made here, so it runs after the current layout
        // pass.
        handler.post(requestFocus);
    }
}
