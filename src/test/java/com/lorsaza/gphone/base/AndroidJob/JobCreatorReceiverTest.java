package com.lorsaza.gphone.base.AndroidJob;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scheduled jobs (backup, export, pending email, most-used apps) run through android-job's
 * JobManager: creating it must reach the manifest's job-creator receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class JobCreatorReceiverTest {

    @Test
    public void creatingTheJobManagerAddsTheReceiversCreatorOnce() {
        JobManager manager = JobManager.create(RuntimeEnvironment.getApplication());
        assertNotNull(blAddJobCreatorReceiver.creator);

        blAddJobCreatorReceiver.JobCreator first = blAddJobCreatorReceiver.creator;
        new blAddJobCreatorReceiver().addJobCreator(RuntimeEnvironment.getApplication(), manager);
        assertSame(first, blAddJobCreatorReceiver.creator);
    }
}
