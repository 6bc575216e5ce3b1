package unnamed;

/**
 * Removes the entry for the key from the owner's entries while holding the owner's lock.
 */
public class RemoveEntryTask extends NamedRunnable {
	public final EntryOwner owner;
	public final int key;
	public final ErrorCode target;

	public RemoveEntryTask(EntryOwner owner, String format, Object[] args, int key, ErrorCode target) {
		super(format, args);
		this.owner = owner;
		this.key = key;
		this.target = target;
	}

	@Override
	public void doWork() {
		// Synchronizes on owner itself, so other code touching entries must lock the same object.
		synchronized (owner) {
			owner.entries.remove(key);
		}
	}
}
