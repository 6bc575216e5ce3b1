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
        // One Counts and one Calendar are reused for all three windows. Each fill overwrites them,
        // so each result is copied out before the next fill.
        PercentFormat.Counts counts = new PercentFormat.Counts();

        // Windows of 7, 30 and 90 around ts, filled in that order into the short, mid and long
        // fields.
        PercentFormat.Counts.fill(counts, context, ts, 7, calendar);
        this.shortStart = counts.start;
        this.shortEnd = counts.end;
        this.shortCount = counts.count;
        this.shortTotal = counts.total;
        PercentFormat.Counts.fill(counts, context, ts, 30, calendar);
        this.midStart = counts.start;
        this.midEnd = counts.end;
        this.midCount = counts.count;
        this.midTotal = counts.total;
        PercentFormat.Counts.fill(counts, context, ts, 90, calendar);
        this.longStart = counts.start;
        this.longEnd = counts.end;
        this.longCount = counts.count;
        this.longTotal = counts.total;
    }
}
