/*
 * Gives the stored AdEventListener to each AdEventCallback passed to accept; any other argument
 * type fails the cast.
 */
package unnamed;

public final class ConsumerAdapter
  implements ListenerRegistrar
{
  public final AdEventListener adapter;
  
  public ConsumerAdapter(AdEventListener listener)
  {
    adapter = listener;
  }
  
  @Override
  public final void accept(Object object)
  {
    ((AdEventCallback) object).setListener(adapter);
  }
}
