package com.lorsaza.gphone.base.AndroidJob;

import unnamed.JobCreatorToken;
import unnamed.JobFactory;
import unnamed.JobService;

public final class blAddJobCreatorReceiver extends JobFactory.AddReceiver {
	public static volatile JobCreator creator;

	public static final class JobCreator implements JobFactory {
		public JobCreator(JobCreatorToken token) {
		}

		@Override
		public JobService create(String tag) {
			// Every tag yields null, so this factory never supplies a job service.
			return null;
		}
	}
}
