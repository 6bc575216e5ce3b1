package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class ModeSelectView extends BaseAdLoader {

	public ModeSelectView(Context ctx, boolean hasAdRemoved) {
		super(ctx,null , hasAdRemoved, 0, null);

		ArrayList<Integer> unsupportedModes = new ArrayList<>();
		// The list is local and always ends up holding 5, so loadNext always runs.
		if (unsupportedModes.indexOf(5) < 0) {
			unsupportedModes.add(5);
		}
		boolean arrived = false;
		for (Integer i : unsupportedModes) {
			if (i == 5) {
				arrived = true;
				break;
			}
		}
		if (arrived) {
			getCache().fillIfNeeded();
		}
	}


	/** It has no ad unit of its own: nothing is requested for it. */
	@Override
	public String resolveUnitId(Context context, Class<?> clazz, int type) {
		return null;
	}
}
