/*
 * A process-wide handler on the main looper that shows PendingView entries one at a time from a
 * FIFO queue. MSG_WORK inspects the head: a head with no activity or that is cancelled is dropped
 * and the next one checked; otherwise it posts MSG_ATTACH for the head and calls its listener's
 * onAttached. MSG_ATTACH adds the view to its container or to the activity's content and sends an
 * accessibility announcement. MSG_DETACH removes the view, polls the head off the queue and posts
 * MSG_WORK so the next entry is shown. Adding to the queue and posting messages is left to
 * callers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Attaches and detaches queued views on the main thread
 **/
public final class ViewQueueHandler extends Handler {
  private static final int MSG_WORK = 794631;
  private static final int MSG_DETACH = -1040155167;
  private static final int MSG_ATTACH = -1040157475;

  public static ViewQueueHandler instance;

  /**
   * Created on the first call; because of the main looper, messages are always handled on the main
   * thread, whichever thread posts them.
   */
  public static synchronized ViewQueueHandler getInstance() {
    if (instance == null) {
      instance = new ViewQueueHandler();
    }
    return instance;
  }

  /**
   * A LinkedBlockingQueue can be filled from other threads while the main thread peeks and polls
   * it.
   */
  public final Queue<PendingView> queue = new LinkedBlockingQueue<PendingView>();

  public ViewQueueHandler() {
    super(Looper.getMainLooper());
  }

  @Override
  public void handleMessage(Message msg) {
    PendingView pending = (PendingView) msg.obj;
    switch (msg.what) {
      case MSG_DETACH: {
        View v = pending.getView();
        ViewGroup parent = (ViewGroup) v.getParent();
        // Only a view that is still attached causes the head to be polled and the next MSG_WORK to
        // be posted. The polled entry drops its activity and container references. If it is this
        // same entry, its listener is cleared first, so onDetached fires only once.
        if (parent != null) {
          PendingView polled = queue.poll();
          parent.removeView(v);
          if (polled != null) {
            polled.activity = null;
            polled.container = null;
            if (polled.listener != null) {
              polled.listener.onDetached();
            }
            polled.listener = null;
          }
          Message msg2 = this.obtainMessage(MSG_WORK);
          msg2.obj = pending;
          sendMessageDelayed(msg2, 0L);
        }
        if (pending.listener != null) {
          pending.listener.onDetached();
        }
      }
      break;
      case MSG_ATTACH: {
        // Cancelled entries are never shown. A view that already has a parent is not added again,
        // but the announcement is still sent.
        if (!pending.isCancelled()) {
          View v = pending.getView();
          if (v.getParent() == null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp == null) {
              lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (pending.container != null) {
              ViewGroup g = pending.container;
              // A FrameLayout gets the view appended, so it draws on top; other groups get it at
              // index 0.
              if (g instanceof FrameLayout) {
                g.addView(v, lp);
              } else {
                g.addView(v, 0, lp);
              }
            } else {
              Activity a = pending.activity;
              // A missing or finishing activity skips both adding the view and the announcement.
              if (a == null || a.isFinishing()) {
                break;
              }

              boolean noAbStyle = false;
              if (a instanceof AppCompatActivity) {
                blBaseGgFrgWnd acA = (blBaseGgFrgWnd) a;
                noAbStyle = (acA.getSupportActionBar() != null);
              } else {
                noAbStyle = a.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
              }
              // When an action bar is present, the top margin becomes twice its height. This only
              // applies to margin-capable params, so the default WRAP_CONTENT params get no
              // margin.
              if ((noAbStyle)
                  && (lp instanceof ViewGroup.MarginLayoutParams)) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = PermissionUtils
                    .getActionBarHeight((Context) a) * 2;
              }
              a.addContentView(v, lp);
            }
          }
          Context context = v.getContext();
          AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
          // The announcement is sent only while accessibility is on.
          if (manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(null);
            event.setClassName(ViewQueueHandler.class.getName());
            event.setPackageName(context.getPackageName());
            manager.sendAccessibilityEvent(event);
          }
        }
      }
      break;
      case MSG_WORK: {
        if (!queue.isEmpty()) {
          // Peeked, not removed: the head stays queued while shown and is polled when it is
          // detached. A head without an activity or cancelled is dropped, and the next one is
          // worked on.
          PendingView viewQueue = queue.peek();
          if (viewQueue.activity == null || viewQueue.isCancelled()) {
            queue.poll();
            // Each dropped head re-posts MSG_WORK instead of looping here, so the next entry is
            // checked in a later message.
            sendMessage(obtainMessage(MSG_WORK));
            break;
          }

          Message msg2 = this.obtainMessage(MSG_ATTACH);
          msg2.obj = viewQueue;
          this.sendMessage(msg2);
          // onAttached runs right after MSG_ATTACH is posted, before the view is actually added.
          if (viewQueue.listener != null) {
            viewQueue.listener.onAttached();
          }
        }
      }
      break;
      default:
        super.handleMessage(msg);
    }
  }
}
