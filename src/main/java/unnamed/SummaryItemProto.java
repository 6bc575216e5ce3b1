/*
 * Parses and serialises an empty protobuf-lite message. Each MERGE_FROM_STREAM pass discards the
 * fields it meets, and the serialized size is zero, so any instance writes nothing.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf-lite message of AppSummaryProto's repeated field 13. Its callers read no field, so it
 * declares none: parsing skips every field of an item.
 */
public final class SummaryItemProto extends GeneratedMessageLite<SummaryItemProto, SummaryItemProto.SummaryItemBuilder> implements RecordOrBuilder {
	public static volatile Parser<SummaryItemProto> PARSER;
	public static final SummaryItemProto DEFAULT_INSTANCE = new SummaryItemProto();

	static {
		// Frozen once at class load; GET_DEFAULT_INSTANCE and the parsing branch hand out this
		// shared object.
		DEFAULT_INSTANCE.makeImmutable();
	}

	/** No field is declared, so nothing is written. */
	@Override
	public void writeTo(CodedOutputStream output) {
	}

	@Override
	public int getSerializedSize() {
		return 0;
	}

	public static final class SummaryItemBuilder extends GeneratedMessageLite.Builder<SummaryItemProto, SummaryItemProto.SummaryItemBuilder> implements RecordOrBuilder {
		public SummaryItemBuilder() {
			super(DEFAULT_INSTANCE);
		}
	}

	@Override
	protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			// There are no required fields, so a non-null answer reports every instance as
			// initialized.
			case IS_INITIALIZED:
			case GET_DEFAULT_INSTANCE:
				return DEFAULT_INSTANCE;
			case VISIT:
				return this;
			case MERGE_FROM_STREAM: {
				CodedInputStream input = (CodedInputStream) arg0;
				boolean done = false;
				while (!done) {
					try {
						int tag = input.readTag();
						// Tag 0 marks the end of input, and skipField returns false on an
						// end-group tag, so either one stops the loop; any other field is skipped
						// whole.
						if (tag == 0 || !input.skipField(tag))
							done = true;
					} catch (InvalidProtocolBufferException e) {
						throw new RuntimeException(e);
					} catch (IOException e) {
						// Plain I/O errors are wrapped as InvalidProtocolBufferException, so
						// callers see one failure type inside the RuntimeException.
						throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
					}
				}
				return DEFAULT_INSTANCE;
			}
			case MAKE_IMMUTABLE:
				return null;
			case NEW_MUTABLE_INSTANCE:
				return new SummaryItemProto();
			case NEW_BUILDER:
				return new SummaryItemBuilder();
			case GET_PARSER:
				// Double-checked locking on the volatile PARSER, so the parser is built at most
				// once even when first calls run concurrently.
				if (PARSER == null) {
					synchronized (SummaryItemProto.class) {
						if (PARSER == null)
							PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
					}
				}
				return PARSER;
			default:
				throw new UnsupportedOperationException();
		}
	}
}
