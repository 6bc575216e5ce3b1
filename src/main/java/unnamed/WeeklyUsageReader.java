/*
 * Sums daily usage rows from a cursor into weekly totals stored in the inherited durations, counts
 * and hits maps, keyed by the day index of each week's start. It then sets the per-week averages
 * and the first and last week start. The cursor must already sit on a row, because the loop reads
 * before moving. Rows of one week are expected to be consecutive, since a group is flushed
 * whenever the week changes.
 */
package unnamed;

import android.database.Cursor;

import java.util.Calendar;

public final class WeeklyUsageReader extends MonthlySummary {

    @Override
    public void readRecord(Cursor cursor) {
        // These start at the opposite extremes so the first week start replaces both.
        long minWeekStart = Long.MAX_VALUE;
        long maxWeekStart = Long.MIN_VALUE;
        // day indexes of the current week's start and of the next week's start
        long weekStartDay = 0;
        long nextWeekStartDay = 0;
        long groupedTimeByWeeks = 0;
        int groupedLaunchesByWeeks = 0;
        int groupedAccessesByWeeks = 0;
        int recordCount = 0;
        long groupedDatePointer = 0;
        long timeOfAllWeeks = 0;
        long launchesOfAllWeeks = 0;
        long accessesOfAllWeeks = 0;
        final Calendar cal = DateHelper.createCalendar();

        do {
            long dayStartUtc = cursor.getLong(6);
            long usageTime = cursor.getLong(1);
            int launches = cursor.getInt(2);
            int accesses = cursor.getInt(3);

            // Week bounds are recomputed only when the day falls outside the range from
            // weekStartDay up to but not including nextWeekStartDay; with both starting at 0 the
            // first row always recomputes. For example, with bounds 100 and 107, days 100 to 106
            // reuse them.
            if (dayStartUtc < weekStartDay || dayStartUtc >= nextWeekStartDay) {
                final long utcTimeInLocalDate = DateHelper.fromDayIndex(dayStartUtc);
                final long weekDateLocal = DateHelper.startOfWeek(utcTimeInLocalDate);
                cal.setTimeInMillis(weekDateLocal);
                // The next week start is taken by adding 7 days on the local calendar, and its day
                // index becomes the exclusive upper bound.
                cal.add(Calendar.DAY_OF_YEAR, 7);

                weekStartDay = DateHelper.toDayIndex(weekDateLocal);
                nextWeekStartDay = DateHelper.toDayIndex(cal.getTimeInMillis());
            }
            if (minWeekStart > weekStartDay) {
                minWeekStart = weekStartDay;
            }
            if (maxWeekStart < weekStartDay) {
                maxWeekStart = weekStartDay;
            }

            // The first row sets the pointer, so the first comparison does not flush an empty
            // group.
            if (recordCount == 0) {
                groupedDatePointer = weekStartDay;
            }
            // A change of week flushes the finished group into the maps and the overall sums, then
            // starts the new group from zero.
            if (weekStartDay != groupedDatePointer) {
                durations.put(groupedDatePointer, groupedTimeByWeeks);
                counts.put(groupedDatePointer, groupedLaunchesByWeeks);
                hits.put(groupedDatePointer, groupedAccessesByWeeks);

                timeOfAllWeeks += groupedTimeByWeeks;
                launchesOfAllWeeks += groupedLaunchesByWeeks;
                accessesOfAllWeeks += groupedAccessesByWeeks;

                groupedDatePointer = weekStartDay;
                groupedTimeByWeeks = 0;
                groupedLaunchesByWeeks = 0;
                groupedAccessesByWeeks = 0;
            }
            groupedTimeByWeeks += usageTime;
            groupedLaunchesByWeeks += launches;
            groupedAccessesByWeeks += accesses;
            recordCount++;
        } while (cursor.moveToNext());

        // The last group has no later week change to flush it, so it is stored here.
        durations.put(groupedDatePointer, groupedTimeByWeeks);
        counts.put(groupedDatePointer, groupedLaunchesByWeeks);
        hits.put(groupedDatePointer, groupedAccessesByWeeks);

        timeOfAllWeeks += groupedTimeByWeeks;
        launchesOfAllWeeks += groupedLaunchesByWeeks;
        accessesOfAllWeeks += groupedAccessesByWeeks;

        // The count of distinct week keys is at least 1 after one row, so the division is defined;
        // it truncates, for example 301 ms over 2 weeks gives 150.
        final long weeksCount = durations.size();
        avgDuration = timeOfAllWeeks / weeksCount;
        avgCount = (int) (launchesOfAllWeeks / weeksCount);
        avgHits = (int) (accessesOfAllWeeks / weeksCount);
        this.firstDay = minWeekStart;
        this.lastDay = maxWeekStart;
    }

    @Override
    public WeeklyUsageReader clone() {
        // super.clone() returns this class at runtime, so the cast narrows the return type for
        // callers.
        return (WeeklyUsageReader) super.clone();
    }
}
