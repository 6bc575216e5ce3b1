/*
 * Scrolls the owner's RecyclerView to position 0 each time it runs; the owner is fixed at
 * construction.
 */
package unnamed;

public class ScrollToTopRunnable implements Runnable {

 public final RecyclerListHost  owner;

    public ScrollToTopRunnable(RecyclerListHost f) {
        this.owner = f;
    }

    @Override
    public void run() {
        owner.recyclerView.scrollToPosition(0);
    }
}
