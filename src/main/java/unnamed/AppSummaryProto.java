/*
 * A protobuf-lite message with twelve scalar fields and a repeated SummaryItemProto field, number
 * 13. parseFrom decodes a byte array against the immutable DEFAULT_INSTANCE. writeTo and
 * getSerializedSize apply the same rule: fields at their default (empty string, zero) are left
 * out. dynamicMethod is the single entry point the protobuf runtime calls. It chooses an operation
 * by ordinal: default instance, field-by-field visit or merge, stream parse, freeze, new instance,
 * new builder or the lazily built parser.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class AppSummaryProto extends GeneratedMessageLite<AppSummaryProto, AppSummaryProto.AppSummaryBuilder> implements RecordOrBuilder {
	/**
	 * Built on first request in dynamicMethod case 7; volatile so the double-checked creation
	 * there publishes a fully constructed parser.
	 */
	public static volatile Parser<AppSummaryProto> PARSER;
	/**
	 * Prototype for parsing, for builders and for empty results; it is frozen in the static block
	 * below before any use.
	 */
	public static final AppSummaryProto DEFAULT_INSTANCE = new AppSummaryProto();
	public long createdAt_;
	public long updatedAt_;
	public long sizeBytes_;
	/**
	 * Touched only when merging, where the other message's bits are OR-ed in.
	 */
	public int bitField;
	public int count_;
	public String packageName_ = "";
	public String appName_ = "";
	public String versionName_ = "";
	public String installerPackage_ = "";
	public String iconPath_ = "";
	public String label_ = "";
	public String dataDir_ = "";
	public String signature_ = "";
	/**
	 * Starts as the shared immutable empty list, so parsing copies it before the first add.
	 */
	public Internal.ProtobufList<SummaryItemProto> items_ = emptyProtobufList();

	static {
		DEFAULT_INSTANCE.makeImmutable();
	}

	/**
	 * Failures are rethrown unchecked through sneakyThrow, so callers see the original exception
	 * type even though none is declared.
	 */
	public static AppSummaryProto parseFrom(byte[] bytes) {
		try {
			AppSummaryProto defaultInstance = DEFAULT_INSTANCE;
			ExtensionRegistryLite registry = ExtensionRegistryLite.getEmptyRegistry();
			int len = bytes.length;
			// newInstance sets the limit to len; a limit failure is reported as
			// IllegalArgumentException and not as a protobuf exception.
			CodedInputStream cin = CodedInputStream.newInstance(bytes, 0, len);
			// parseFrom also checks that the parsed message is initialized.
			AppSummaryProto parsed = GeneratedMessageLite.parseFrom(defaultInstance, cin, registry);
			// Throws if the last tag read was not 0, that is, if decoding stopped before the real
			// end of input.
			cin.checkLastTagWas(0);
			return parsed;
		} catch (Throwable t) {
			// rethrows parse errors without declaring them
			throw sneakyThrow(t);
		}
	}

	/** Writes the fields that differ from their defaults, in field-number order. */
	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		if (!packageName_.isEmpty())
			output.writeString(1, packageName_);
		if (!appName_.isEmpty())
			output.writeString(2, appName_);
		if (createdAt_ != 0)
			output.writeInt64(3, createdAt_);
		if (!versionName_.isEmpty())
			output.writeString(4, versionName_);
		if (updatedAt_ != 0)
			output.writeInt64(5, updatedAt_);
		if (sizeBytes_ != 0)
			output.writeInt64(6, sizeBytes_);
		if (!installerPackage_.isEmpty())
			output.writeString(7, installerPackage_);
		if (!iconPath_.isEmpty())
			output.writeString(8, iconPath_);
		if (!label_.isEmpty())
			output.writeString(9, label_);
		if (!dataDir_.isEmpty())
			output.writeString(10, dataDir_);
		if (!signature_.isEmpty())
			output.writeString(11, signature_);
		if (count_ != 0)
			output.writeInt32(12, count_);
		// Each element is written as its own length-delimited field 13, in list order; an empty
		// list writes nothing.
		for (int i = 0; i < items_.size(); i++)
			output.writeMessage(13, items_.get(i));
	}

	@Override
	public int getSerializedSize() {
		// -1 means not yet computed. Once stored, the value is returned unchanged on later calls,
		// so it would be stale if fields changed after the first call.
		int size = memoizedSerializedSize;
		if (size != -1)
			return size;
		size = 0;
		// Each condition must match writeTo exactly; otherwise the length prefix a parent writes
		// for this message would not match the bytes that writeTo produces.
		if (!packageName_.isEmpty())
			size += CodedOutputStream.computeStringSize(1, packageName_);
		if (!appName_.isEmpty())
			size += CodedOutputStream.computeStringSize(2, appName_);
		if (createdAt_ != 0)
			size += CodedOutputStream.computeInt64Size(3, createdAt_);
		if (!versionName_.isEmpty())
			size += CodedOutputStream.computeStringSize(4, versionName_);
		if (updatedAt_ != 0)
			size += CodedOutputStream.computeInt64Size(5, updatedAt_);
		if (sizeBytes_ != 0)
			size += CodedOutputStream.computeInt64Size(6, sizeBytes_);
		if (!installerPackage_.isEmpty())
			size += CodedOutputStream.computeStringSize(7, installerPackage_);
		if (!iconPath_.isEmpty())
			size += CodedOutputStream.computeStringSize(8, iconPath_);
		if (!label_.isEmpty())
			size += CodedOutputStream.computeStringSize(9, label_);
		if (!dataDir_.isEmpty())
			size += CodedOutputStream.computeStringSize(10, dataDir_);
		if (!signature_.isEmpty())
			size += CodedOutputStream.computeStringSize(11, signature_);
		if (count_ != 0)
			size += CodedOutputStream.computeInt32Size(12, count_);
		for (int i = 0; i < items_.size(); i++)
			size += CodedOutputStream.computeMessageSize(13, items_.get(i));
		memoizedSerializedSize = size;
		return size;
	}

	/**
	 * The marker argument is ignored, and every builder starts from DEFAULT_INSTANCE.
	 */
	public static final class AppSummaryBuilder extends GeneratedMessageLite.Builder<AppSummaryProto, AppSummaryProto.AppSummaryBuilder> implements RecordOrBuilder {
		public AppSummaryBuilder(MethodToInvokeMap marker) {
			super(DEFAULT_INSTANCE);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		boolean isSet;
		// the requested operation is selected by its ordinal
		switch (method.ordinal()) {
			// Returns the non-null default instance.
			case 0:
				return DEFAULT_INSTANCE;
			case 1: {
				GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
				AppSummaryProto other = (AppSummaryProto) arg1;
				// A field counts as present only when it is non-empty or non-zero, so the visitor
				// treats default values as absent on either side.
				this.packageName_ = visitor.visitString(!this.packageName_.isEmpty(), this.packageName_, !other.packageName_.isEmpty(), other.packageName_);
				this.appName_ = visitor.visitString(!this.appName_.isEmpty(), this.appName_, !other.appName_.isEmpty(), other.appName_);
				isSet = this.createdAt_ != 0L;
				long newCreatedAt = this.createdAt_;
				boolean fieldB = other.createdAt_ != 0L;
				this.createdAt_ = visitor.visitLong(isSet, newCreatedAt, fieldB, other.createdAt_);
				this.versionName_ = visitor.visitString(!this.versionName_.isEmpty(), this.versionName_, !other.versionName_.isEmpty(), other.versionName_);
				isSet = this.updatedAt_ != 0L;
				long newUpdatedAt = this.updatedAt_;
				fieldB = other.updatedAt_ != 0L;
				this.updatedAt_ = visitor.visitLong(isSet, newUpdatedAt, fieldB, other.updatedAt_);
				isSet = this.sizeBytes_ != 0L;
				long newSize = this.sizeBytes_;
				fieldB = other.sizeBytes_ != 0L;
				this.sizeBytes_ = visitor.visitLong(isSet, newSize, fieldB, other.sizeBytes_);
				this.installerPackage_ = visitor.visitString(!this.installerPackage_.isEmpty(), this.installerPackage_, !other.installerPackage_.isEmpty(), other.installerPackage_);
				this.iconPath_ = visitor.visitString(!this.iconPath_.isEmpty(), this.iconPath_, !other.iconPath_.isEmpty(), other.iconPath_);
				this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !other.label_.isEmpty(), other.label_);
				this.dataDir_ = visitor.visitString(!this.dataDir_.isEmpty(), this.dataDir_, !other.dataDir_.isEmpty(), other.dataDir_);
				this.signature_ = visitor.visitString(!this.signature_.isEmpty(), this.signature_, !other.signature_.isEmpty(), other.signature_);
				isSet = this.count_ != 0;
				int fieldI = this.count_;
				boolean fieldB2 = other.count_ != 0;
				this.count_ = visitor.visitInt(isSet, fieldI, fieldB2, other.count_);
				// Lists are handed to the visitor whole rather than element by element.
				this.items_ = visitor.visitList(this.items_, other.items_);
				if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE)
					this.bitField |= other.bitField;
				return this;
			}
			case 2: {
				CodedInputStream input = (CodedInputStream) arg0;
				ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
				boolean done = false;
				while (!done) {
					try {
						// A tag is (field number << 3) | wire type. For example, 10 = field 1 with
						// wire type 2 (length-delimited), 24 = field 3 with wire type 0 (varint),
						// and 106 = field 13 with wire type 2.
						int tag = input.readTag();
						switch (tag) {
							case 0:
								done = true;
								break;
							case 10: this.packageName_ = input.readStringRequireUtf8(); break;
							case 18: this.appName_ = input.readStringRequireUtf8(); break;
							case 24: this.createdAt_ = input.readInt64(); break;
							case 34: this.versionName_ = input.readStringRequireUtf8(); break;
							case 40: this.updatedAt_ = input.readInt64(); break;
							case 48: this.sizeBytes_ = input.readInt64(); break;
							case 58: this.installerPackage_ = input.readStringRequireUtf8(); break;
							case 66: this.iconPath_ = input.readStringRequireUtf8(); break;
							case 74: this.label_ = input.readStringRequireUtf8(); break;
							case 82: this.dataDir_ = input.readStringRequireUtf8(); break;
							case 90: this.signature_ = input.readStringRequireUtf8(); break;
							case 96: this.count_ = input.readInt32(); break;
							// Each occurrence of field 13 appends one parsed SummaryItemProto;
							// repeated occurrences accumulate rather than replace.
							case 106:
								if (!this.items_.isModifiable())
									this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
								this.items_.add(input.readMessage(SummaryItemProto.DEFAULT_INSTANCE.getParserForType(), extensionRegistry));
								break;
							// Unknown fields are skipped. skipField returns false on an end-group
							// tag, which ends the loop just like tag 0.
							default:
								if (!input.skipField(tag))
									done = true;
								break;
						}
					} catch (InvalidProtocolBufferException e) {
						// Parse errors leave dynamicMethod wrapped in RuntimeException; an
						// IOException is first turned into an InvalidProtocolBufferException.
						throw new RuntimeException(e);
					} catch (IOException e) {
						throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
					}
				}
				// The decoded values are already stored in this instance by the loop above.
				return DEFAULT_INSTANCE;
			}
			case 3:
				// Only the list needs freezing, because the other fields are primitives or
				// immutable Strings.
				this.items_.makeImmutable();
				return null;
			case 4:
				return new AppSummaryProto();
			case 5:
				return new AppSummaryBuilder(null);
			case 6:
				return DEFAULT_INSTANCE;
			case 7:
				// Double-checked: the lock is taken only while no parser exists yet, and the
				// second check stops two threads from each creating one.
				if (PARSER == null) {
					synchronized (AppSummaryProto.class) {
						if (PARSER == null)
							PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
					}
				}
				return PARSER;
			default:
				// Any ordinal past 7 is rejected.
				throw new UnsupportedOperationException();
		}
	}

	/**
	 * The cast to T is erased at runtime, so a checked exception passes through without a throws
	 * clause. The RuntimeException return type only lets callers write "throw sneakyThrow(t)"; the
	 * method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
