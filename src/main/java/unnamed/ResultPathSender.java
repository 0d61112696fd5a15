/*
 * Casts the target to DeviceLink and sends ResultPath.DATA on the "/result" path.
 */
package unnamed;

public final class ResultPathSender implements ResultConsumer {
   @Override
   public final void sendResult(Object target) {
      ((DeviceLink)target).send("/result", ResultPath.DATA);
   }
}
