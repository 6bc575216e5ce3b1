/*
 * Combines the sending and receiving channel interfaces into one type, with a shared defaults
 * holder whose DEFAULT_BUFFER is computed once when that holder class is initialized.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public interface ChannelApi <E> extends SendingChannel<E>, ReceivingChannel<E> {

	public static final class ChannelDefaults {
		public static final ChannelDefaults INSTANCE = new ChannelDefaults();

		public static final int DEFAULT_BUFFER = (int) UtcDates.齃("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 0x7FFFFFFF - 1);
	}

	public static final ChannelDefaults DEFAULTS = ChannelDefaults.INSTANCE;
}
