/*
 * Android 8.0 variant of the job scheduler proxy for the evernote job library. It extends the
 * JobProxy24 behaviour: a pending job counts as scheduled when its id matches the request. The
 * base JobInfo builder also gets the battery-not-low and storage-not-low requirements. One network
 * type is mapped to a metered network, and the request's transient extras are put on the builder.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.Context;
import android.os.Build;

import com.evernote.android.job.JobRequest;

@TargetApi(Build.VERSION_CODES.O)
public class JobProxyApi26 extends JobProxy24 {
    public JobProxyApi26(Context context) {
        // Passes "JobProxy26" as the name to the parent.
        super(context, "JobProxy26");
    }

    @Override
    public boolean isJobInfoScheduled(JobInfo pendingJob, JobRequest request) {
        // Only the job id is compared, so any pending job with that id counts as scheduled.
        return pendingJob != null && pendingJob.getId() == request.getJobId();
    }

    @Override
    public JobInfo.Builder createBaseBuilder(JobRequest request, boolean exact) {
        final JobInfo.Builder builder = super.createBaseBuilder(request, exact)
                .setRequiresBatteryNotLow(request.requiresBatteryNotLow())
                .setRequiresStorageNotLow(request.requiresStorageNotLow());
        return builder;
    }

    @Override
    public int convertNetworkType(JobRequest.NetworkType networkType) {
        // The network type at ordinal 4 maps to the metered job network type
        switch (networkType.ordinal()) {
            case 4:
                if (Build.VERSION.SDK_INT >= 28) {
                        
                }
                return JobInfo.NETWORK_TYPE_METERED;
            default:
                // Every other network type is mapped by JobProxy24.
                return super.convertNetworkType(networkType);
        }
    }

    @Override
    public JobInfo.Builder setTransientBundle(JobRequest request, JobInfo.Builder builder) {
        return builder
                .setTransientExtras(request.getTransientExtras());
    }
}
