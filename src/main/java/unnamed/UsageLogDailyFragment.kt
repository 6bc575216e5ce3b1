/*
 * Shows a daily usage summary: a two-value circular progress view comparing today's use time with
 * a limit, the use time as text, and two counts. show() adds the fragment only when none is found
 * under its tag. onCreateView binds the views, and the observer set up in onCreate redraws them
 * from each TodayUsageViewModel value, animating the ring from its current progress. Two listener
 * classes keep the view's stored animator in step with the one that is running.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.lorsaza.gphone.uninstaller.R
import com.lorsaza.gphone.uninstaller.widget.CircleTwoProgressView
import com.lorsaza.gphone.uninstaller.wnd.UsageLogDailyWnd

class UsageLogDailyFragment : BaseFragment(), View.OnClickListener {
    private lateinit var progressHolder: ProgressHolder
    private lateinit var totalText: TextView
    private lateinit var averageText: TextView

    companion object {
        val TAG = UsageLogDailyFragment::class.java.name

        @JvmStatic
        fun show(
                activity: FragmentActivity,
                containerViewId: Int,
                setTime: Long
        ): UsageLogDailyFragment {
            val fragmentManager = activity.supportFragmentManager
            // A fragment already found under TAG is returned as is, so a second call neither adds
            // another copy nor changes its time argument.
            var fmt = fragmentManager.findFragmentByTag(TAG)
            if (null == fmt) {
                fmt = UsageLogDailyFragment().apply {
                    // The chosen time is passed in the arguments bundle under TIME_KEY.
                    arguments = bundleOf(TodayUsageViewModel.TIME_KEY to setTime)
                }
                with(fragmentManager.beginTransaction()) {
                    add(containerViewId, fmt, TAG)
                    PermissionUtils.commitTransactionSafely(activity, this)
                }
            }
            return fmt as UsageLogDailyFragment
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The tutorial target is tried only at depth 0 when the activity is a DismissCallback. The
     * result is 3 if TapTargetHelper.show returns true, 2 if it returns false, and 1 in every
     * other case. This reads progressHolder, so it needs onCreateView to have run.
     */
    override fun getMaxDepth(from: Int, fwd: Boolean): Int {
        val activity = requireActivity()
        if (activity is TapTargetHelper.DismissCallback) {
            return if (0 == from) {
                if (TapTargetHelper.show(
                                activity,
                                fwd,
                                "db_today_usage",
                                progressHolder.root,
                                getString(R.string.db_today_usage),
                                getString(R.string.db_today_usage_desc),
                                activity
                        )
                ) {
                    3
                } else {
                    2
                }
            } else {
                1
            }
        }

        return 1
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.usage_log_daily_frag, container, false)
                .apply {
                    findViewById<View>(R.id.more_btn)!!.setOnClickListener(this@UsageLogDailyFragment)
                    findViewById<ImageView>(R.id.group_image)!!.visibility = View.GONE
                    // Assigned here; the observer registered in onCreate and getMaxDepth read these
                    // views, so they must not run before onCreateView.
                    progressHolder = ProgressHolder(this as ViewGroup, R.id.progress_container)
                    totalText = findViewById(R.id.total_count_text)!!
                    findViewById<TextView>(R.id.total_count_title_text)!!.text =
                            requireContext().resources.getStringArray(R.array.info_rows)[2]
                    averageText = findViewById(R.id.average_count_text)!!
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TodayUsageViewModel.FACTORY.observe(this, Observer {
            it?.apply {
                var limitTime = highUsageTime
                // Fall back to one hour when no limit is known.
                if (limitTime <= 0L) {
                    limitTime = 3600000L
                }
                // The ring is scaled to the larger of use time and limit, so neither fraction
                // exceeds 1. For example, 90 min used against a 60 min limit gives a maximum of 90
                // min, a secondary progress of 0.67 and a target progress of 1.0.
                val maxTime = Math.max(useTime, limitTime).toFloat()
                val progressView: CircleTwoProgressView = progressHolder.progressView
                progressView.secondaryProgress = limitTime / maxTime
                // A running animation is cancelled and dropped first, so the new one starts from
                // wherever the ring stopped.
                progressView.animator?.let { running ->
                    running.cancel()
                    progressView.animator = null
                }
                val animator = ValueAnimator.ofFloat(progressView.progress, useTime / maxTime)
                        .setDuration(progressView.animDuration.toLong())
                progressView.animator = animator
                animator.addUpdateListener(ProgressAnimUpdateListener(progressView))
                animator.addListener(ProgressAnimListener(progressView))
                animator.start()
                val timeText = progressHolder.percentText
                // Spaces in the duration text become line breaks, so each part sits on its own
                // line.
                val timeLabel = DateHelper.formatDuration(timeText.context, useTime, 1, 2)
                        .replace(' ', '\n')
                timeText.setText(timeLabel, TextView.BufferType.SPANNABLE)
                AppThemeUtils.highlightNumbers(timeText, false)
                totalText.text = AppThemeUtils.formatHashId(accessCount)
                averageText.text = AppThemeUtils.formatHashId(phoneCheckCount)
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, so it never matches more_btn.
        if (R.id.more_btn == v?.id) {
            UsageLogDailyWnd.launch(context)
        }
    }
}

/** Moves the circle's progress along with the animator. */
class ProgressAnimUpdateListener(private val view: CircleTwoProgressView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is a Float because the animator is built with ValueAnimator.ofFloat.
        view.progress = animation.animatedValue as Float
        view.invalidate()
    }
}

/** Lets go of the view's animator once it has ended or was cancelled. */
class ProgressAnimListener(private val view: CircleTwoProgressView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The identity check stops the end of an older, replaced animator from clearing the newer
        // one that the observer stored.
        if (view.animator === animation) {
            view.animator = null
        }
    }
}
