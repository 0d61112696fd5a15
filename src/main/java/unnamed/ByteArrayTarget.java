package unnamed;

/**
 * Wrapper setting the byte array inside the data holder.
 */
public class ByteArrayTarget implements ByteArrayCallback {

    public AmazfitUtil target;

    public ByteArrayTarget(AmazfitUtil target) {
        this.target = target;
    }

    /**
     * Stores the received bytes in the target and signals it.
     *
     * @param bytes The received bytes.
     */
    @Override
    public void onBytes(byte[] bytes) {
        target.controlResponse = bytes;
        AppUtils.signal(target.controlPointChar);
    }
}
