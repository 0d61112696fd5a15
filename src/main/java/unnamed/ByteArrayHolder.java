package unnamed;

/** Wrapper setting the byte array inside the holder. **/
public class ByteArrayHolder implements ByteArrayCallback {

    public final MeasurementHelper holder;

    public ByteArrayHolder(MeasurementHelper holder) {
        this.holder = holder;
    }

    /** @param bytes The received bytes. **/
    @Override
    public void onBytes(byte[] bytes) {
        holder.response = bytes;
        AppUtils.signal(holder.responseLock);
    }
}
