package unnamed

import android.database.ContentObserver
import android.net.Uri
import android.util.SparseIntArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorsaza.gphone.uninstaller.AppList.AppObj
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
class CategoryAppsViewModel(handle: SavedStateHandle) : ViewModel() {

    private var apps: ArrayList<AppObj>? = null
    val loading = AtomicBoolean()
    var isLoading = MutableLiveData<Boolean>()
    /**
     * Int.MIN_VALUE is used when the saved state holds no value.
     */
    val m_nActiveCategory: Int by StateHandleProperty<Int>(
        handle, Int.MIN_VALUE
    )
    val appsLiveData = MutableLiveData<ArrayList<AppObj>>()
    val countsLiveData = MutableLiveData<SparseIntArray>()

    private val reloadTask = object: HandlerTask() {
        override fun run() {
            reloadAsync(true)
        }
    }
    private val observer: ContentObserver

    init {
        observer = object: BaseContentObserver() {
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
        // Results are published only while the caller's scope is still active.
        if (scope.isActive) {
            appsLiveData.value = withContext(Dispatchers.Default) {
                filterAppsByCategory(
                    this@CategoryAppsViewModel,
                    apps
                )
            }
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
}
