package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads drawables for image views in the background.
 *
 * <p>Loaded drawables are kept in a cache. Loading can be paused, resumed and
 * cancelled. The ImageView is held through a WeakReference so that a pending
 * load does not keep it alive.</p>
 */
public class AsyncImageLoader {

	/** Synchronization lock for pause/resume coordination. */
	public final Object lock = new Object();

	/** Cache of loaded drawables. */
	public final BitmapSizeCache cache;

	/** When set, finished loads are discarded. */
	public boolean cancelled;

	/** Pause flag for suspending loading operations. */
	public boolean paused;

	/**
	 * Bitmap shown while loading.
	 */
	public Bitmap fallbackBitmap;

	/**
	 * Bitmap shown when a load yields no drawable; if unset, {@link #fallbackBitmap} is used.
	 */
	public Bitmap placeholderBitmap;

	public AsyncImageLoader(BitmapSizeCache cache) {
		this.cache = cache;
		this.cancelled = false;
		this.paused = false;
	}

	/**
	 * Sets the pause state and notifies waiting tasks when resuming.
	 *
	 * @param paused true to pause, false to resume
	 */
	public void setPaused(boolean paused) {
		// notifyAll must run while holding lock, the same monitor loadInBackground waits on.
		synchronized (lock) {
			this.paused = paused;
			if (!paused) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Loads an image from the cache or starts an async load task.
	 *
	 * <p>A cached drawable is set right away. Otherwise a background task is
	 * started, showing the fallback bitmap while loading.</p>
	 *
	 * @param key         the image key (e.g., package name)
	 * @param imageView   the ImageView to load the image into
	 * @param packageMgr  the PackageManager handed to the loading task
	 */
	public void load(String key, ImageView imageView, PackageManager packageMgr) {
		if (imageView == null) {
			return;
		}

		// Try to get drawable from cache first
		Drawable drawable = null;
		try {
			// Reads lock the cache object, matching the put in loadInBackground.
			synchronized (cache) {
				drawable = (Drawable) cache.get(key);
			}
		} catch (ClassCastException e) {
			// If cached entry is not a Drawable, treat as no cache
			drawable = null;
		}

		if (drawable != null) {
			// Cache hit: cancel any existing task and set the image directly
			final BitmapLoadTask task = getTask(imageView);
			// A cache hit cancels any in-flight task so it cannot later overwrite this drawable.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			imageView.setImageDrawable(drawable);
		} else {
			// Cache miss: check if we need to start a new task
			boolean shouldStartNewTask = true;
			final BitmapLoadTask task = getTask(imageView);

			if (task != null && !task.isCancelled()) {
				final String taskKey = task.key;
				// A running task for the same key is left alone, so repeated binds of one view do
				// not restart it.
				if (taskKey != null && taskKey.equals(key)) {
					// Same key is already loading: skip
					shouldStartNewTask = false;
				} else {
					// Different key: cancel existing task
					task.cancel(true);
				}
			}

			if (shouldStartNewTask) {
				// Show fallback while loading
				if (fallbackBitmap != null) {
					try {
						imageView.setImageBitmap(fallbackBitmap);
					} catch (Exception ignored) {
					}
				}

				// Start new async load task
				final BitmapLoadTask newTask = new BitmapLoadTask(imageView, packageMgr);
				final String[] keys = {key};
				newTask.delegate.execute(keys);
			}
		}
	}

	/**
	 * Sets the cancellation flag and clears the pause state.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		// Clearing the pause wakes waiting tasks, so a set cancel flag is seen at once.
		setPaused(false);
	}

	/**
	 * Extracts the BitmapLoadTask from an ImageView's tag.
	 *
	 * @param imageView the ImageView to get the task from
	 * @return the associated BitmapLoadTask, or null if none exists
	 */
	public static BitmapLoadTask getTask(ImageView imageView) {
		final Object tag = imageView.getTag();
		if (tag != null) {
			@SuppressWarnings("unchecked")
			final WeakReference<BitmapLoadTask> taskRef = (WeakReference<BitmapLoadTask>) tag;
			return taskRef.get();
		}
		return null;
	}

	/**
	 * Background task loading one drawable.
	 *
	 * <p>Respects the pause and cancel states and caches the result.</p>
	 */
	public final class BitmapLoadTask extends DelegatingTask {

		/** WeakReference to the ImageView to prevent memory leaks. */
		public WeakReference<ImageView> imageViewRef;

		/** Cache key currently being loaded. */
		public String key;

		/** PackageManager passed to {@link #loadDrawable(PackageManager, String)}. */
		public PackageManager packageMgr;

		public BitmapLoadTask(ImageView imageView, PackageManager packageMgr) {
			// The tag links the view to this task
			imageView.setTag(new WeakReference<BitmapLoadTask>(this));
			// WeakReference: allows GC if ImageView is destroyed
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.packageMgr = packageMgr;
		}

		@Override
		public void onCancelled() {
			// Clear all references when cancelled
			if (imageViewRef != null) {
				imageViewRef.clear();
			}
			imageViewRef = null;
			key = null;
			packageMgr = null;
		}

		@Override
		public Object doInBackground(Object... params) {
			return loadInBackground((String[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			Drawable drawable = (Drawable) result;

			// Check cancellation flags
			if (isCancelled() || cancelled) {
				drawable = null;
			}

			// Try to get ImageView from WeakReference
			ImageView imageView = imageViewRef.get();
			if (imageView != null) {
				// Verify this task is still associated with this ImageView
				final BitmapLoadTask task = getTask(imageView);
				// A view reused for another key holds a newer task in its tag, so this stale
				// result must not be applied.
				if (this != task) {
					imageView = null;
				}
			}

			// Set the result on ImageView
			if (imageView != null) {
				imageView.setTag(null);
				if (drawable != null) {
					imageView.setImageDrawable(drawable);
				} else {
					// Fallback to placeholder or fallback bitmap
					try {
						if (placeholderBitmap != null) {
							imageView.setImageBitmap(placeholderBitmap);
						} else {
							imageView.setImageBitmap(fallbackBitmap);
						}
					} catch (Exception ignored) {
					}
				}
			}

			// Clean up references
			if (imageViewRef != null) {
				// Cleared so the finished task holds neither the view nor the PackageManager.
				imageViewRef.clear();
			}
			imageViewRef = null;
			key = null;
			packageMgr = null;
		}

		/**
		 * Performs the actual image loading in the background.
		 *
		 * <p>This method:
		 * <ol>
		 *   <li>Checks for null key</li>
		 *   <li>Waits while paused</li>
		 *   <li>Checks cancellation flags</li>
		 *   <li>Loads the drawable via {@link #loadDrawable(PackageManager, String)}</li>
		 *   <li>Caches the result</li>
		 * </ol></p>
		 *
		 * @param params the keys to load; only the first is used
		 * @return the loaded Drawable, or null if loading failed or was cancelled
		 */
		public Drawable loadInBackground(String... params) {
			final String key = params[0];
			// Stored for the same-key check in load.
			this.key = key;
			if (key == null) {
				return null;
			}

			// Wait while paused (using synchronized block for thread safety)
			synchronized (lock) {
				while (paused) {
					// A cancelled task leaves the wait without needing a resume. Interrupts are
					// swallowed, and the loop rechecks the pause flag.
					if (isCancelled()) {
						break;
					}
					try {
						lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
			}

			// Check cancellation after waking up
			if (isCancelled() || cancelled) {
				return null;
			}

			var drawable = loadDrawable(packageMgr, key);
			if (drawable != null) {
				// Cache the loaded drawable
				final BitmapSizeCache c = cache;
				synchronized (c) {
					try {
						// A failed put is ignored, and the drawable is still returned.
						cache.put(key, drawable);
					} catch (Exception ignored) {
					}
				}
			}
			return drawable;
		}
	}

	public Drawable loadDrawable(PackageManager packageMgr, String key) {
		throw null;
	}

}
