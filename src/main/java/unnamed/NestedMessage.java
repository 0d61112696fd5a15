/*
 * A protobuf-style message with an optional string at field 1 and an optional nested message at
 * field 4. writeTo and computeSize both skip null fields and add the superclass's part, so their
 * field numbers and null checks must stay in step.
 */
package unnamed;

public final class NestedMessage extends ProtoMessage2<NestedMessage> {
    public String label = null;
    public InnerMessage payload = null;

    public NestedMessage() {
        this.unknownFields = null;
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutput output) throws ProtoException {
        if (this.label != null) {
            output.writeString(1, this.label);
        }
        InnerMessage message = this.payload;
        if (message != null) {
            output.writeMessage(4, message);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSize() {
        int computeSize = super.computeSize();
        if (this.label != null) {
            computeSize += CodedOutput.computeStringSize(1, this.label);
        }
        InnerMessage message = this.payload;
        // Field 4 here must match the number used in writeTo, or the computed size will differ
        // from the bytes written.
        return message != null ? computeSize + CodedOutput.computeMessageSize(4, message) : computeSize;
    }
}
