package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.N)
public class JobProxy24 extends JobProxy {

  public JobProxy24(Context context) {
    super(context, "JobProxy24");
  }

  public JobProxy24(Context context, String tag) {
    super(context, tag);
  }

  @Override
  public boolean 齃(JobRequest request) {
    try {
      // Any failure while looking up the pending job is logged and reported as not pending.
      return isPending(getJobScheduler().getPendingJob(request.params.id), request);
    } catch (Exception e) {
      logger.logError(e);
    }
    return false;
  }

  @Override
  public JobInfo.Builder 軉(JobInfo.Builder jobInfoBuilder, long intervalMs, long flexMs) {
    // Passes the flex window straight to the platform's periodic setting.
    return jobInfoBuilder.setPeriodic(intervalMs, flexMs);
  }

  @Override
  public void plantPeriodicFlexSupport(JobRequest request) {
    // Only logs a warning, then defers to the base behaviour.
    logger.println(Log.WARN, logger.tag, "plantPeriodicFlexSupport called although flex is supported", null);
    super.plantPeriodicFlexSupport(request);
  }

  @Override
  public int 齃(JobRequest.NetworkType networkType) {
    // This depends on enum declaration order: ordinal 3 maps to not-roaming, and every other type
    // uses the base mapping.
    if (networkType.ordinal() != 3) {
      return super.齃(networkType);
    }
    return JobInfo.NETWORK_TYPE_NOT_ROAMING;
  }

}
