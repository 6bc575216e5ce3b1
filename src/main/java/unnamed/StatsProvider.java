/*
 * Single-method contract for anything that can supply an ElementContext of stats.
 */
package unnamed;

public interface StatsProvider {

   ElementContext getStats();

}
