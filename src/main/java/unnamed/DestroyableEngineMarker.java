/*
 * Failure callback for an engine load. Under the owner's lock it sets the owner's status to 1 and
 * marks the new engine destroyable, so other holders of that lock see both changes together.
 */
package unnamed;

public final class DestroyableEngineMarker implements FailureCallback {
  public final EngineLoader owner;
  public final DataPresenter engine;

  public DestroyableEngineMarker(EngineLoader owner, DataPresenter engine) {
    this.owner = owner;
    this.engine = engine;
  }

  @Override
  public final void run() {
    synchronized(EngineLoader.getLock(owner)) {
      EngineLoader.setStatus(owner, 1);
      Logger2.verbose("Failed loading new engine. Marking new engine destroyable.");
      engine.markDestroyable();
    }
  }
}
