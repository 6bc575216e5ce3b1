/*
 * Copies each visited power record whose time falls in the half-open range [lo, hi) into the
 * sink's parallel timestamp, value and flag lists.
 */
package unnamed;

public class RangeCollector implements PowerHistory.RecordVisitor {
    public final ChartFillView sink;
    public final long lo;
    public final long hi;
    public RangeCollector(ChartFillView sink, long lo, long hi) {
        this.sink = sink; this.lo = lo; this.hi = hi;
    }
    @Override
    public void visit(PowerHistory.Record r) {
        if (r.time < lo || r.time >= hi) return;
        sink.timestamps.add(r.time);
        sink.values.add(r.level);
        sink.flags.add(r.flag);
    }
}
