/*
 * Shows the app list from an activity-scoped view model in a RecyclerView and lets the user check
 * apps and assign each a user category through a chooser dialog. The category can be set for one
 * tapped app or for every checked app. Each appsLiveData delivery replaces `apps`, drops
 * selections no longer listed and rebinds the inner adapter. The adapter draws rows from `apps`
 * and writes checkbox changes into `selectedPackages`. The chooser result reaches onSelected,
 * which reloads the category of the chosen packages on an IO thread and then refreshes the rows.
 * The selection is kept as package names, saved in instance state and restored in
 * onActivityCreated, and a host activity that implements AppCountListener is told the list size
 * and the selection count.
 */
package com.lorsaza.gphone.uninstaller.cat.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.ArraySet
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lorsaza.gphone.base.gab.widget.blLinearLayoutManager
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd
import com.lorsaza.gphone.uninstaller.AppList.AppObj
import com.lorsaza.gphone.uninstaller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppContext2
import unnamed.BaseFragment
import unnamed.BarUtils
import unnamed.ButtonColorDialogFragment
import unnamed.CategoryAppsViewModel
import unnamed.ChooserDialogFragment
import unnamed.CommonUtils
import unnamed.EventHolder
import unnamed.IconCache
import unnamed.UsageDao
import unnamed.WidgetCatalog

class CategoryAppsListFrg : BaseFragment(),
    ChooserDialogFragment.OnPackagesSelectedListener {
    companion object {
        @JvmField
        val TAG: String = CategoryAppsListFrg::class.java.name
        /**
         * Bundle key for the selected package names, written in onSaveInstanceState and read back
         * in onActivityCreated.
         */
        private val STATE_SELECTED: String = "${CategoryAppsListFrg::class.java.name}.s"

        /**
         * Called from the coroutine in onSelected; it needs the adapter, so it is only valid after
         * onCreateView has run.
         */
        private fun refreshApps(frg: CategoryAppsListFrg) {
            frg.notifyAdapter()
        }
    }

    internal class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = CommonUtils.requireViewById(view, R.id.icon) as ImageView
        val title: TextView = CommonUtils.requireViewById(view, R.id.title) as TextView
        val categoryText: TextView = CommonUtils.requireViewById(view, R.id.category_text) as TextView
        val checkBox: CheckBox = CommonUtils.requireViewById(view, R.id.checkbox) as CheckBox

        init {
            CommonUtils.delayedLayoutUpdate(checkBox, Gravity.CENTER_VERTICAL)
        }
    }

    /**
     * Package to scroll to on the next list delivery; that delivery clears it whether or not the
     * package is found.
     */
    var pendingScrollPackage: String? = null
    private val viewModel: CategoryAppsViewModel by activityViewModels()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategoryAppsListAdapter
    private lateinit var emptyView: TextView
    private lateinit var progressBar: ProgressBar
    private val apps = ArrayList<AppObj>()
    /**
     * Maps category ids to display labels in onBindViewHolder.
     */
    private val categoryNames = WidgetCatalog.InstanceHolder.INSTANCE
    // track packages instead of AppObj because the loader
    // may discard AppObj when it's outdated (i.e. new app list arrived)
    private val selectedPackages = ArraySet<String>(0)

    /**
     * Invalidating the menu makes onPrepareOptionsMenu recompute item visibility from the
     * selection size. When the fragment is detached, activity is null and neither step runs.
     */
    private fun updateMenuAndTitle() {
        val ctx = activity
        ctx?.invalidateOptionsMenu()
        if (ctx is AppCountListener) {
            ctx.onSelectedCountChanged(selectedPackages.size)
        }
    }

    /**
     * Full rebind; stable ids from getItemId let RecyclerView keep rows matched by package.
     */
    private fun notifyAdapter() = adapter.notifyDataSetChanged()

    // @param pkg if NULL then the menu command for multiple selected items is assumed
    fun showCategoryDialog(pkg: String?) {
        // With pkg null this iterates the live selection set itself; a single package is wrapped
        // in a new one-item list.
        val pkgArr = if (pkg == null) {
            selectedPackages
        } else {
            ArrayList<String>().also {
                it.add(pkg)
            }
        }
        // Int.MIN_VALUE means "no common sort order". Packages missing from `apps` are skipped.
        // Example: sort orders 3 and 3 give 3, and 3 and 5 give MIN_VALUE. If no package is found
        // the value stays MIN_VALUE.
        var sortOrder = Int.MIN_VALUE
        for (cn in pkgArr) {
            val appObj = indexOfPackage(cn).let { idx ->
                if (idx < 0) null else apps[idx]
            }
            appObj ?: continue
            val order = appObj.sortOrder
            if (sortOrder == Int.MIN_VALUE) {
                sortOrder = order
            } else if (sortOrder != order) {
                sortOrder = Int.MIN_VALUE
                break
            }
        }
        // An empty selection opens no dialog.
        if (pkgArr.isNotEmpty()) {
            val fm = parentFragmentManager
            // Skips showing a second chooser while one with the same tag is already attached.
            if (null == fm.findFragmentByTag(ChooserDialogFragment.TAG)) {
                val ctx: FragmentActivity? = activity
                if (blBaseGgFrgWnd.IsWndInvalid(ctx)) return
                val args = Bundle().also {
                    it.putStringArray("pn", pkgArr.toTypedArray())
                    it.putInt("sc", sortOrder)
                }
                val dialog = ChooserDialogFragment()
                dialog.arguments = args
                @Suppress("DEPRECATION")
                dialog.setTargetFragment(this, 0) // for ChooserDialogFragment.OnPackagesSelectedListener

                ButtonColorDialogFragment.showDialogSafely(
                    ctx,
                    dialog,
                    fm,
                    ChooserDialogFragment.TAG
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The ArraySet is copied into an ArrayList because the Bundle stores string lists in that
        // form.
        outState.putStringArrayList(STATE_SELECTED, ArrayList(selectedPackages))
    }

    /**
     * Linear scan comparing packageName; returns the first matching index or -1.
     * showCategoryDialog calls it once per package.
     */
    fun indexOfPackage(pkg: String): Int {
        apps.forEachIndexed { i, _ ->
            if (pkg == apps[i].packageName) {
                return i
            }
        }
        return -1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val ctx = requireContext()

        val v = inflater.inflate(R.layout.fmt_categories, container, false)

        val recyclerView = CommonUtils.requireViewById(v, R.id.recyclerView) as RecyclerView
        recyclerView.setHasFixedSize(true)
        val layoutManager = blLinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        this.recyclerView = recyclerView

        val adapter = CategoryAppsListAdapter(ctx)
        recyclerView.adapter = adapter
        this.adapter = adapter
        emptyView = CommonUtils.requireViewById(v, R.id.empty_view) as TextView
        progressBar = CommonUtils.requireViewById(v, R.id.progress) as ProgressBar

        // Starting state until the first appsLiveData delivery: list hidden, empty view gone,
        // progress visible.
        recyclerView.visibility = View.INVISIBLE
        emptyView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        return v
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mn_categories, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The two items are mutually exclusive: the ignore item shows only with nothing selected,
        // the categories item only with at least one selection.
        menu.findItem(R.id.mn_category_ignore)?.isVisible = (selectedPackages.size == 0)
        menu.findItem(R.id.mn_categories)?.isVisible = (selectedPackages.size > 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns false (not consumed) when the fragment is detached.
        val ctx: FragmentActivity = activity ?: return false

        when (item.itemId) {
            R.id.mn_select_all -> {
                setAllSelected(true)
            }
            R.id.mn_select_none -> {
                setAllSelected(false)
            }
            R.id.mn_category_ignore -> {
                ManageCategoryWnd.launch(ctx)
            }
            R.id.mn_categories -> {
                showCategoryDialog(null)
            }
            else -> {
                // Unknown ids are reported as not handled so other menu handlers can take them.
                return false
            }
        }
        return true
    }

    /**
     * Selecting adds every package currently in `apps`. Deselecting clears the whole set.
     */
    fun setAllSelected(toBeSelected: Boolean) {
        if (toBeSelected) {
            apps.forEach {
                selectedPackages.add(it.packageName)
            }
        } else {
            selectedPackages.clear()
        }
        // update menu and title
        updateMenuAndTitle()

        notifyAdapter()
    }

    private inner class CategoryAppsListAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private val packageManager: PackageManager = context.packageManager
        private val iconLoader: IconCache = IconCache.Holder.instance
        /**
         * Set around the programmatic isChecked in onBindViewHolder so that rebinding a recycled
         * row is not taken as a user toggle.
         */
        private var ignoreCheckEvents = false // true to ignore check state changed events

        init {
            setHasStableIds(true)
            // `lifecycle` is the enclosing fragment's, so icon loading is paused while the
            // fragment is not resumed.
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    iconLoader.setPaused(false)
                }

                override fun onPause(owner: LifecycleOwner) {
                    iconLoader.setPaused(true)
                }
            })
        }

        fun getAppAt(pos: Int): AppObj? {
            // Returns null for out-of-range positions, such as a stale position after the list
            // shrank.
            return if (pos in 0..<apps.size) {
                apps[pos]
            } else {
                null
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as AppViewHolder
            val appObj = getAppAt(position) ?: return
            iconLoader.load(appObj.packageName, holder.icon, packageManager)
            holder.title.text = appObj.label
            // category text
            holder.categoryText.let {
                // A sortOrder of -1 means no user-assigned category, so the app's own category is
                // shown in parentheses. Example: sortOrder 4 shows label 4. With sortOrder -1 and
                // category 2, it shows "(label 2)".
                var id = appObj.sortOrder
                val isCustomValue = (id != -1)
                if (!isCustomValue) {
                    id = appObj.category
                }
                val catTxt = categoryNames.getLabel(id)
                it.text = if (isCustomValue) {
                    catTxt
                } else {
                    "($catTxt)"
                }
            }
            val packageName = appObj.packageName
            val isSelected = selectedPackages.contains(packageName)
            ignoreCheckEvents = true
            holder.checkBox.isChecked = isSelected
            ignoreCheckEvents = false
        }

        override fun getItemCount(): Int {
            return apps.size
        }

        /**
         * The id is derived from the package name, so the same app keeps its id across list
         * reloads. A missing position, or a null or empty package, gives 0.
         */
        override fun getItemId(position: Int): Long {
            val appObj = getAppAt(position)
            ?: return 0

            return appObj.packageName?.takeIf { it.isNotEmpty() }?.let {
                // Same scheme as String.hashCode but with a 64-bit seed; overflow wraps. Example
                // for "a" (code 97): 31 × 1125899906842597 + 97 = 34902897112120604.
                var h = 1125899906842597L // prime
                val len = it.length
                for (i in 0 until len) {
                    h = 31 * h + it[i].code
                }
                h
            } ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.app_list_item_category, parent, false)
            val holder = AppViewHolder(view)
            // One adapter instance listens for every row. The app is resolved from the view at
            // event time because holders are recycled between positions.
            holder.itemView.setOnClickListener(this)
            holder.checkBox.setOnCheckedChangeListener(this)

            return holder
        }

        fun getAppForView(view: View): AppObj? {
            // adapterPosition is -1 when the view has no holder or its position is pending an
            // update; both cases yield null.
            val pos = recyclerView.findContainingViewHolder(view)?.adapterPosition ?: -1
            if (pos < 0) return null

            return getAppAt(pos)
        }

        override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
            if (ignoreCheckEvents) return

            val appObj = compoundButton?.let {
                getAppForView(it)
            }
            appObj ?: return

            val pkg = appObj.packageName
            // check/uncheck item
            if (checked) {
                // ArraySet ignores a duplicate add, and removing an absent package changes
                // nothing; the menu and count are refreshed either way.
                selectedPackages.add(pkg)
                updateMenuAndTitle()
            } else {
                selectedPackages.remove(pkg)
                updateMenuAndTitle()
            }
        }

        override fun onClick(v: View) {
            val appObj = getAppForView(v) ?: return

            // A row tap opens the chooser for that single app, independent of the checked set.
            showCategoryDialog(appObj.packageName)
        }
    }

    override fun onSelected(packages: Array<out String>) {
        // The block is suspended until the view lifecycle is resumed and cancelled when it is
        // destroyed, so the refresh only touches a live adapter.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Copied into a set for constant-time membership checks in the loop below.
            val newlySelected = ArraySet<String>(0).also {
                it.addAll(packages)
            }
            // Database reads run on an IO thread. The lock on `apps` is the same one the observer
            // holds while replacing the list contents.
            withContext(Dispatchers.IO) {
                synchronized(apps) {
                    apps.forEach { app ->
                        if (newlySelected.contains(app.packageName)) {
                            app.sortOrder = UsageDao.getUserCategory(AppContext2.getInstance(), app.packageName)
                        }
                    }
                }
            }
            EventHolder.register()
            // refresh new items
            refreshApps(this@CategoryAppsListFrg)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Progress follows the loading flag; the appsLiveData observer also hides it on every
        // delivery.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            val vis = if (isLoading) View.VISIBLE else View.GONE
            progressBar.visibility = vis
        }
        viewModel.appsLiveData.observe(viewLifecycleOwner) { list ->
            progressBar.visibility = View.GONE

            // A null or empty list hides the RecyclerView (INVISIBLE keeps its layout) and shows
            // the empty view.
            if (list.isNullOrEmpty()) {
                recyclerView.visibility = View.INVISIBLE
                emptyView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
            synchronized(apps) {
                apps.clear()
                list?.let {
                    apps.addAll(it)
                }
            }
            adapter.notifyDataSetChanged()
            // remove from selected apps list
            // those packages which are not in displaying app list
            if (selectedPackages.size != 0) {
                val removedPkg = ArraySet<String>(selectedPackages)
                apps.forEach {
                    removedPkg.remove(it.packageName)
                }
                // do action with items to be removed
                if (removedPkg.size > 0) {
                    removedPkg.forEach {
                        selectedPackages.remove(it)
                    }
                    // update UI
                    updateMenuAndTitle()
                    notifyAdapter()
                }
            }

            ((activity as? AppCountListener)?.onAppCountChanged(list?.size ?: 0))
            // The scroll request is used by the first delivery only. A package not in the list is
            // dropped, not retried on later deliveries.
            val pendingPkg = pendingScrollPackage
            if (pendingPkg != null) {
                val idx = indexOfPackage(pendingPkg)
                if (idx >= 0) {
                    pendingScrollPackage = null
                    recyclerView.scrollToPosition(idx)
                } else {
                    pendingScrollPackage = null
                }
            }
        }

        // When the host window draws under a transparent navigation bar, the list gets bottom
        // padding equal to that bar's height.
        activity.let {
            if ((it is blBaseGgFrgWnd) && it.HasTransparentNavigationBar()) {
                val navBarHeight = BarUtils.getNavigationBarHeight(it)
                CommonUtils.addPadding(recyclerView, 0, 0, 0, navBarHeight)
            }
        }

        // forEach returns Unit, so the following let runs only when a non-empty saved list was
        // restored. LiveData delivers values only once the view is started, after this method, so
        // the first delivery prunes restored packages that are no longer listed.
        savedInstanceState
            ?.getStringArrayList(STATE_SELECTED)
            ?.takeIf { it.isNotEmpty() }
            ?.forEach { pkg ->
                selectedPackages.add(pkg)
            }?.let {
                updateMenuAndTitle()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Optional callbacks for the host activity; each call site checks the activity's type first,
     * so the host need not implement this.
     */
    interface AppCountListener {
        fun onAppCountChanged(count: Int)

        fun onSelectedCountChanged(count: Int)
    }
}
