/*
 * Hands received bytes to a DeviceResponse with the fixed argument 1, then counts down a latch so
 * a waiting thread can continue.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public class CompletionCallback implements ByteArrayCallback {
    public final DeviceResponse handler;
    public final CountDownLatch done;

    public CompletionCallback(DeviceResponse deviceResponse, CountDownLatch countDownLatch) {
        this.handler = deviceResponse;
        this.done = countDownLatch;
    }

    @Override // unnamed.ByteArrayCallback
    public void onBytes(byte[] bArr) {
        this.handler.process(bArr, 1);
        this.done.countDown();
    }
}
