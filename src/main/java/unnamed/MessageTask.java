/*
 * Runnable that copies a code and message into a FilterSpec and delivers it to the owning
 * BillingQueryTask's listener, which must be a MessageHub.Receiver or the cast throws.
 */
package unnamed;

public final class MessageTask implements Runnable {
	public final BillingQueryTask owner;
	public final int code;
	public final String message;

	public MessageTask(BillingQueryTask owner, int code, String message) {
		this.owner = owner;
		this.code = code;
		this.message = message;
	}

	@Override
	public final void run() {
		MessageCallback callback = this.owner.listener;
		FilterSpec.FilterSpecBuilder frgMessageInfo = FilterSpec.newBuilder();
		frgMessageInfo.kind = this.code;
		frgMessageInfo.label = this.message;
		FilterSpec spec = frgMessageInfo.build();
		((MessageHub.Receiver) callback).deliver(spec);
	}
}
