/*
 * A JobScheduler proxy for API 24 and up that keeps the JobProxy21 behaviour but changes three
 * things: it looks up a scheduled job by id with getPendingJob, passes flex directly to
 * setPeriodic, and maps one network type differently.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.JobProxy21;

@TargetApi(Build.VERSION_CODES.N)
public class JobProxy24 extends JobProxy21 {

  public JobProxy24(Context context) {
    super(context, "JobProxy24");
  }

  public JobProxy24(Context context, String tag) {
    super(context, tag);
  }

  @Override
  public boolean isPlatformJobScheduled(JobRequest request) {
    try {
      return isJobInfoScheduled(getJobScheduler().getPendingJob(request.getJobId()), request);
    } catch (Exception e) {
      mCat.e(e);
    }
    return false;
  }

  @Override
  public JobInfo.Builder createBuilderPeriodic(JobInfo.Builder jobInfoBuilder, long intervalMs, long flexMs) {
    return jobInfoBuilder.setPeriodic(intervalMs, flexMs);
  }

  @Override
  public void plantPeriodicFlexSupport(JobRequest request) {
    // Logs a warning, then still falls back to the parent's handling.
    mCat.log(Log.WARN, "JobProxy24", "plantPeriodicFlexSupport called although flex is supported", null);
    super.plantPeriodicFlexSupport(request);
  }

  @Override
  public int convertNetworkType(JobRequest.NetworkType networkType) {
    // Only the type at ordinal 3 is mapped here, so this depends on the enum's declared order.
    if (networkType.ordinal() != 3) {
      return super.convertNetworkType(networkType);
    }
    return JobInfo.NETWORK_TYPE_NOT_ROAMING;
  }

}
