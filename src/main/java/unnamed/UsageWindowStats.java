/*
 * Holds usage statistics for three windows at the same timestamp. They are filled by running
 * PercentFormat.Stats.compute with window values 7, 30 and 90 and copying each result into its own
 * group of fields. All values are fixed once the constructor returns.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public final class UsageWindowStats extends PercentFormat {
    public final long shortStart;
    public final long shortEnd;
    public final int shortCount;
    public final int shortTotal;
    public final long midStart;
    public final long midEnd;
    public final int midCount;
    public final int midTotal;
    public final long longStart;
    public final long longEnd;
    public final int longCount;
    public final int longTotal;

    public UsageWindowStats(Context context, long ts) {
        super(context, ts, 7, 10);
        Calendar calendar = DateHelper.createCalendar();
        // One Stats and one Calendar are reused for all three windows. Each compute overwrites
        // them, so each result is copied out before the next compute.
        PercentFormat.Stats counts = new PercentFormat.Stats();

        PercentFormat.Stats.compute(counts, context, ts, 7, calendar);
        // The mapping is the same for every window: first gives the start, second the end, third
        // the count and fourth the total.
        this.shortStart = counts.first;
        this.shortEnd = counts.second;
        this.shortCount = counts.third;
        this.shortTotal = counts.fourth;
        PercentFormat.Stats.compute(counts, context, ts, 30, calendar);
        this.midStart = counts.first;
        this.midEnd = counts.second;
        this.midCount = counts.third;
        this.midTotal = counts.fourth;
        PercentFormat.Stats.compute(counts, context, ts, 90, calendar);
        this.longStart = counts.first;
        this.longEnd = counts.second;
        this.longCount = counts.third;
        this.longTotal = counts.fourth;
    }
}
