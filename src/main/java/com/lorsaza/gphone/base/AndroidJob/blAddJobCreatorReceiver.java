/*
 * Registers a job creator with the JobManager when this receiver is called. The creator is built
 * once into a shared static field and reused on every later call. Its create method returns null
 * for every tag, so it supplies no jobs.
 */
package com.lorsaza.gphone.base.AndroidJob;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;

import unnamed.JobCreatorToken;

public final class blAddJobCreatorReceiver extends com.evernote.android.job.JobCreator.AddJobCreatorReceiver {
	public static volatile JobCreator creator;

	/**
	 * Called when the JobManager is created: adds this receiver's creator, made once.
	 */
	@Override
	protected void addJobCreator(Context context, JobManager manager) {
		if (null == creator) {
			creator = new JobCreator(null);
		}
		manager.addJobCreator(creator);
	}

	public static final class JobCreator implements com.evernote.android.job.JobCreator {
		public JobCreator(JobCreatorToken token) {
		}

		@Override
		public Job create(String tag) {
			return null;
		}
	}
}
