/*
 * Fixes the API to MapServiceClient.API, so subclasses supply only their connection callbacks.
 */
package unnamed;

public abstract class FitnessResultBase2<R extends ApiResult> extends FitnessResultBase<R, MapServiceClient> {
  public FitnessResultBase2(ConnectionCallbacks connectionCallbacks) {
    super(MapServiceClient.API, connectionCallbacks);
  }
}
