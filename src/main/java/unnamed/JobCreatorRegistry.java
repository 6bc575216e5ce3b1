/*
 * Asks each registered JobCreator, in list order, for a job by tag and returns the first non-null
 * one. It returns null when no creator accepts the tag, and also when the list is empty, in which
 * case it logs "no JobCreator added". The copy-on-write list lets creators be added while
 * createJob iterates.
 */
package unnamed;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobCreatorRegistry {
    public static final AppLogger logger = new AppLogger("JobCreatorHolder", false);
    public final List<JobCreator> creators = new CopyOnWriteArrayList();

    public Job createJob(String str) {
        boolean z = false;
        Job jobService = null;
        for (JobCreator createJob : this.creators) {
            z = true;
            jobService = createJob.create(str);
            if (jobService != null) {
                break;
            }
        }
        if (!z) {
            AppLogger appLogger = logger;
            appLogger.log(5, appLogger.tag, "no JobCreator added", null);
        }
        return jobService;
    }
}
