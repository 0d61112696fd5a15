/*
 * Serializes a message with six optional fields, numbered 10, 14, 15, 18, 19 and 20, and computes
 * its encoded size. writeTo and computeSerializedSize skip null fields and use matching helpers
 * field by field, so a field added to one must be added to the other; the base class's write and
 * size are included in both.
 */
package unnamed;

public final class ReportMessage extends ProtoMessage2<ReportMessage>
{
    public String label;

    public long[] values;

    public NestedMessage locationInfo;

    public ScanRequestProto deviceInfo;

    public SensorInfo sensorInfo;

    public MetadataInfo metadataInfo;

    public ReportMessage() {
        label = null;
        // An empty array rather than null, so a new message writes no field 14.
        values = EmptyConstants.EMPTY_LONG_ARRAY;
        locationInfo = null;
        deviceInfo = null;
        sensorInfo = null;
        metadataInfo = null;
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutput output) throws ProtoException {
        if (label != null) {
            output.writeString(10, label);
        }
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                long element = values[i];
                // Each value is written unpacked, as its own key for field 14 with wire type 0;
                // the key (14 << 3) | 0 = 112 is below 128 and takes one byte, which gives the
                // values.length * 1 in the size.
                output.writeTag(14, 0);
                output.writeRawVarint64(element);
            }
        }
        if (locationInfo != null) {
            output.writeMessage(15, locationInfo);
        }
        if (deviceInfo != null) {
            output.writeMessage(18, deviceInfo);
        }
        if (sensorInfo != null) {
            // Fields 19 and 20 go through writeLiteMessage, sized by ProtoUtil.computeMessageSize,
            // not the writeMessage and CodedOutput.computeMessageSize pair used for 15 and 18.
            output.writeLiteMessage(19, sensorInfo);
        }
        if (metadataInfo != null) {
            output.writeLiteMessage(20, metadataInfo);
        }
        super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
        int i = super.computeSerializedSize();
        if (label != null) {
            i += CodedOutput.computeStringSize(10, label);
        }
        if (values != null && values.length > 0) {
            int dataSize = 0;
            for (int i2 = 0; i2 < values.length; i2++) {
                long element = values[i2];
                dataSize += CodedOutput.computeRawVarint64Size(element);
            }
            // For values {1, 300}: varint sizes 1 + 2 = 3, plus one key byte for each of the two
            // values, gives 5.
            i += dataSize + (values.length * 1);
        }
        if (locationInfo != null) {
            i += CodedOutput.computeMessageSize(15, locationInfo);
        }
        if (deviceInfo != null) {
            i += CodedOutput.computeMessageSize(18, deviceInfo);
        }
        if (sensorInfo != null) {
            i += ProtoUtil.computeMessageSize(19, sensorInfo);
        }
        if (metadataInfo != null) {
            return i + ProtoUtil.computeMessageSize(20, metadataInfo);
        }
        return i;
    }
}
