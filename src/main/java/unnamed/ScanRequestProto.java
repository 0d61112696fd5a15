/*
 * Message with an optional request id, optional client info and two repeated message lists,
 * written as tagged fields 7, 10, 11 and 17. writeTo and computeSize walk the fields in the same
 * order and skip the same nulls, so the computed size matches the bytes written; a field added to
 * one must be added to the other. Null fields and null array elements are left out of the output.
 */
package unnamed;

public final class ScanRequestProto extends ProtoMessage2<ScanRequestProto> {
    public Integer requestId = null;
    public ClientInfo clientInfo = null;
    public AdSignal[] measurements = new AdSignal[0];
    public EmptyArrayHolder[] signals = EmptyArrayHolder.getEmptyArray();

    public ScanRequestProto() {
        this.unknownFields = null;
        // -1 marks the size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutput coded) throws ProtoException {
        if (this.requestId != null) {
            coded.writeInt32(7, this.requestId);
        }

        if (this.clientInfo != null) {
            coded.writeMessage(10, this.clientInfo);
        }

        int i;
        if (this.measurements != null && this.measurements.length > 0) {
            for(i = 0; i < this.measurements.length; ++i) {
                AdSignal element = this.measurements[i];
                if (element != null) {
                    // Field 11 goes through the lite-message writer, unlike fields 10 and 17;
                    // computeSize uses the matching ProtoUtil helper for it.
                    coded.writeLiteMessage(11, element);
                }
            }
        }

        if (this.signals != null && this.signals.length > 0) {
            for(i = 0; i < this.signals.length; ++i) {
                EmptyArrayHolder element = this.signals[i];
                if (element != null) {
                    coded.writeMessage(17, element);
                }
            }
        }

        // The base class writes last, after this message's own fields.
        super.writeTo(coded);
    }

    @Override
    public final int computeSize() {
        int size = super.computeSize();
        if (this.requestId != null) {
            size += CodedOutput.computeInt32Size(7, this.requestId);
        }

        if (this.clientInfo != null) {
            size += CodedOutput.computeMessageSize(10, this.clientInfo);
        }

        int i;
        if (this.measurements != null && this.measurements.length > 0) {
            for(i = 0; i < this.measurements.length; ++i) {
                AdSignal element = this.measurements[i];
                if (element != null) {
                    size += ProtoUtil.computeLiteMessageSize(11, element);
                }
            }
        }

        if (this.signals != null && this.signals.length > 0) {
            for(i = 0; i < this.signals.length; ++i) {
                EmptyArrayHolder element = this.signals[i];
                if (element != null) {
                    size += CodedOutput.computeMessageSize(17, element);
                }
            }
        }

        return size;
    }
}
