/*
 * Generic interface over adapter type P: it builds requests, parses and adapts KeyProto responses,
 * creates or loads P, and reports version and name.
 */
package unnamed;

public interface MediationAdapter<P> {

  public abstract KeyProto adaptResponse(KeyProto response);

  Class<P> getAdapterClass();

  KeyProto parseResponse(vr2 response);

  KeyMaterialTypes buildRequest(vr2 key);

  int getVersion();

  String getAdapterName();

  P createAdapterBody(KeyProto adapterResponse);

  P loadAdapter(vr2 key);
}
