package unnamed

import android.database.ContentObserver
import android.net.Uri
import android.util.SparseIntArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorsaza.gphone.uninstaller.AppList.AppObj
import java.text.Collator
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps a cached app list, loads it off the main thread and republishes it whenever the package
 * content URI changes.
 */
class CategoryAppsViewModel(private val handle: SavedStateHandle) : ViewModel() {

    private var apps: ArrayList<AppObj>? = null
    val loading = AtomicBoolean()
    var isLoading = MutableLiveData<Boolean>()
    /**
     * The category whose apps are shown; Int.MIN_VALUE (also when the saved state holds no
     * value) shows every app.
     */
    var activeCategory: Int
        get() = handle.get<Int>(KEY_ACTIVE_CATEGORY) ?: Int.MIN_VALUE
        set(value) = handle.set(KEY_ACTIVE_CATEGORY, value)
    val appsLiveData = MutableLiveData<ArrayList<AppObj>>()
    val countsLiveData = MutableLiveData<SparseIntArray>()

    private val reloadTask = object: Action() {
        override fun run() {
            reloadAsync(true)
        }
    }
    private val observer: ContentObserver

    init {
        observer = object: SimpleContentObserver() {
            override fun onChange(self: Boolean) {
                onChange(self, null)
            }

            override fun onChange(self: Boolean, uri: Uri?) {
                // Cancelling and reposting coalesces a burst of change notifications into one
                // forced reload, 200 ms after the last one.
                MainThreadPoster.instance.removeCallbacks(
                    reloadTask
                )
                MainThreadPoster.instance.postDelayed(reloadTask, 200L)
            }
        }
        run {
            AppContext2.getContext().contentResolver.registerContentObserver(
                PackageContract.CONTENT_URI, false, observer
            )
        }
        reloadAsync(true)
    }

    /**
     * Unregistering stops change callbacks from reaching a cleared ViewModel.
     */
    override fun onCleared() {
        AppContext2.getContext().contentResolver.unregisterContentObserver(
            observer
        )
    }

    fun reloadAsync(force: Boolean): Boolean {
        // Polls every 500 ms while another load holds the flag, then tries once; it gives up if
        // the scope is cancelled.
        viewModelScope.launch(Dispatchers.Unconfined) {
            // wait for a running load to finish first
            while (loading.get() && isActive) {
                delay(500L)
            }
            if (isActive) {
                reload(this, force)
            }
        }
        return true
    }

    suspend fun reload(scope: CoroutineScope, force: Boolean) : Boolean {
        // Only one reload runs at a time; a caller that loses this race returns false and
        // publishes nothing.
        if (!loading.compareAndSet(false, true)) {
            return false
        }
        loading.set(true)
        isLoading.value = true
        var apps = this.apps
        // The cached list is reused unless the caller forces a reload or nothing has been loaded
        // yet.
        if (force || apps == null) {
            apps = withContext(Dispatchers.IO) {
                loadApps()
            }
            this.apps = apps
        }
        // Results are published only while the caller's scope is still active. The list comes
        // back on a worker thread (the launch is unconfined), so it is posted to the main thread.
        if (scope.isActive) {
            appsLiveData.postValue(withContext(Dispatchers.Default) {
                filterAppsByCategory(
                    this@CategoryAppsViewModel,
                    apps
                )
            })
        }
        if (scope.isActive) {
            countsLiveData.value = withContext(Dispatchers.Main) {
                countAppsPerCategory(apps)
            }
        }
        loading.set(false)
        isLoading.value = false
        return true
    }

    companion object {
        private const val KEY_ACTIVE_CATEGORY = "cat"

        /** The installed apps of the package table with both categories, by name. */
        fun loadApps(): ArrayList<AppObj> {
            val list = ArrayList<AppObj>()
            val c = UsageDao.queryUserPackages(AppContext2.getContext()) ?: return list
            do {
                // DEFAULT_PROJECTION: 1 pkg, 2 name, 8 cat, 9 ucat.
                val pkg = c.getString(1)
                if (pkg != null) {
                    list.add(AppObj(pkg, c.getString(2) ?: pkg, 0, 0L, c.getInt(8), c.getInt(9)))
                }
            } while (c.moveToNext())
            c.close()
            val collator = Collator.getInstance()
            list.sortWith { a, b -> collator.compare(a.label, b.label) }
            return list
        }

        /** The user's category of the app, or its own when the user chose none (-1). */
        fun categoryOf(app: AppObj): Int = if (app.sortOrder != -1) app.sortOrder else app.category

        /** The apps of the active category, or all of them for Int.MIN_VALUE. */
        fun filterAppsByCategory(vm: CategoryAppsViewModel, apps: ArrayList<AppObj>): ArrayList<AppObj> {
            val category = vm.activeCategory
            if (category == Int.MIN_VALUE) {
                return ArrayList(apps)
            }
            return apps.filterTo(ArrayList()) { categoryOf(it) == category }
        }

        /** The number of apps of each category, with the total under Int.MIN_VALUE. */
        fun countAppsPerCategory(apps: ArrayList<AppObj>): SparseIntArray {
            val counts = SparseIntArray()
            for (app in apps) {
                val category = categoryOf(app)
                counts.put(category, counts.get(category) + 1)
            }
            counts.put(Int.MIN_VALUE, apps.size)
            return counts
        }
    }
}
