/*
 * Runnable whose run casts its AdHost to AdHostListener and notifies AdSettings.slot with null.
 */
package unnamed;

public final class LoaderTask implements Runnable
{
    public final AdHost loader;

    public LoaderTask(AdHost loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        ((AdHostListener)loader).notifySlot(AdSettings.slot, null);
    }
}
