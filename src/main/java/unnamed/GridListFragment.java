/*
 * onCreateView builds the layout in code: a progress frame, and over it a list frame holding the
 * empty text and a column of title and grid. ensureListView finds these views by id after creation
 * and replays the adapter and empty text stored before the view existed. setListShown switches
 * between the progress frame and the list frame. onDestroyView drops the view references but keeps
 * the adapter and empty text, so the next view gets them again.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * The grid pages' base, after the list fragment: a progress view while loading, and a title line
 * above a grid of items with an empty text. listView and gridView are the same grid.
 */
public abstract class GridListFragment extends BaseFragment {
    /**
     * ensureListView finds the views built in onCreateView by these ids, so each must be unique
     * within this layout.
     */
    public static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    public static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    public static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on a later turn of the main loop. The null check covers a view released before it runs.
     */
    private final Runnable requestFocus = new Runnable() {
        @Override
        public void run() {
            if (gridView != null) {
                gridView.focusableViewAvailable(gridView);
            }
        }
    };

    public ListAdapter adapter;
    public AbsListView listView;
    public GridView gridView;
    public TextView titleView;
    /** Set while the title is the page's own: loader progress does not replace it. */
    public boolean titleFrozen;
    public TextView emptyView;
    public View progressContainer;
    public View listContainer;
    public CharSequence emptyText;
    public boolean listShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final Context context = requireContext();
        FrameLayout root = new FrameLayout(context);

        LinearLayout progress = new LinearLayout(context);
        progress.setId(INTERNAL_PROGRESS_CONTAINER_ID);
        progress.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; ensureListView shows it when there is no adapter yet.
        progress.setVisibility(View.GONE);
        progress.setGravity(Gravity.CENTER);
        progress.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(context);
        lframe.setId(INTERNAL_LIST_CONTAINER_ID);

        TextView empty = new TextView(context);
        empty.setId(INTERNAL_EMPTY_ID);
        empty.setGravity(Gravity.CENTER);
        lframe.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        title.setVisibility(View.GONE);
        int pad = DisplayUtils.dpToPxInt(8);
        // If 8 dp comes to 16 px, the title gets 16 px at the sides and 8 px above and below.
        title.setPadding(pad, pad / 2, pad, pad / 2);
        column.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridView grid = createGridView();
        grid.setId(android.R.id.list);
        grid.setDrawSelectorOnTop(false);
        // A height of 0 with weight 1 gives the grid all the height under the title, whether the
        // title is shown or gone.
        column.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        lframe.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(lframe, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** The grid of the page; a page may give its own kind. */
    public GridView createGridView() {
        return new StickyGridHeadersGridView(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureListView();
    }

    @Override
    public void onDestroyView() {
        // A focus request still pending would otherwise run after the grid is released.
        handler.removeCallbacks(requestFocus);
        // Cleared so the next ensureListView looks the views up again in the new view; adapter and
        // emptyText stay for it to replay.
        listView = null;
        gridView = null;
        titleView = null;
        listShown = false;
        emptyView = null;
        progressContainer = listContainer = null;
        super.onDestroyView();
    }

    public void setTitle(String title) {
        ensureListView();
        // Only the text changes here; the title view starts gone and keeps its visibility.
        titleView.setText(title);
    }

    public void setListAdapter(ListAdapter adapter) {
        // Only a first adapter given while the list is hidden switches from progress to grid.
        // Replacing an adapter leaves the shown state alone.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        // Before the view exists the adapter is only stored, and ensureListView sets it on the
        // grid later.
        if (gridView != null) {
            gridView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                // The list was hidden and had no adapter: it shows now, without animation while
                // the view is being created.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    /** The grid lets go of its adapter. */
    public void releaseListAdapter() {
        adapter = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
    }

    public void setEmptyText(CharSequence text) {
        ensureListView();
        emptyView.setText(text);
        // The grid gets the empty view only on the first text; later calls change just the text.
        if (emptyText == null) {
            gridView.setEmptyView(emptyView);
        }
        emptyText = text;
    }

    public void scrollToPosition(final int position) {
        ensureListView();
        gridView.setSelection(position);
    }

    /** Shows the grid (or the progress view), with a fade when animate. */
    public void setListShown(boolean shown, boolean animate) {
        ensureListView();
        // Returning when nothing changes keeps repeated calls from restarting the fade.
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        Context context = getContext();
        if (shown) {
            // Without a context no animation can be loaded, so the switch happens at once.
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
        // A non-null grid marks the views as found; onDestroyView sets it back to null.
        if (gridView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            // Reached when called before onCreateView has returned or after the view is destroyed.
            throw new IllegalStateException("Content view not yet created");
        }
        emptyView = root.findViewById(INTERNAL_EMPTY_ID);
        // Stays hidden until the grid, once given it as empty view, shows it for an empty adapter.
        emptyView.setVisibility(View.GONE);
        progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
        listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
        titleView = root.findViewById(android.R.id.title);
        gridView = root.findViewById(android.R.id.list);
        listView = gridView;
        if (emptyText != null) {
            emptyView.setText(emptyText);
            gridView.setEmptyView(emptyView);
        }
        // This matches the layout as built, with progress gone and the list frame visible. Because
        // of it, setListShown(false, false) below does switch to progress, while a stored adapter
        // leaves the grid shown.
        listShown = true;
        if (adapter != null) {
            ListAdapter a = adapter;
            // Cleared first so setListAdapter sees no earlier adapter and sets the stored one on
            // the new grid.
            adapter = null;
            setListAdapter(a);
        } else if (progressContainer != null) {
            setListShown(false, false);
        }
        handler.post(requestFocus);
    }
}
