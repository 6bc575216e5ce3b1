/*
 * Stores the job built from the block and this holder at construction, and cancel() passes that
 * same stored job and this holder back to the helper.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.UtcDates;

public final class CoroutineJobHolder extends CoroutineJobBase {

	public final ResultCallback<Unit> job;

	public CoroutineJobHolder(@NonNull ElementContext context, @NonNull Function2<? super StatsProvider, ? super ResultCallback<? super Unit>, ? extends Object> block) {
		super(context, false);

		this.job = UtcDates.齃(block, this, this);
	}

	@Override
	public void cancel() {
		UtcDates.齃(job, this);
	}

}
