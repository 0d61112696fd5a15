package unnamed;

/** Removes the resource from its holder's registry, then destroys it. */
public final class DestroyTask implements Runnable {
  public final ExecutorResultListener source;

  public final DeviceLink resource;

  public DestroyTask(ExecutorResultListener threadIdStackProvider, DeviceLink res) {
    this.source = threadIdStackProvider;
    this.resource = res;
  }

  @Override
  public void run() {
    // Unregisters first, so the registry never hands out a resource that is already destroyed.
    ResourceHolder.getRegistry(source.holder).remove(resource);
    resource.destroy();
  }
}
