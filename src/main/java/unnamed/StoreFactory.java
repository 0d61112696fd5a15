/*
 * Creates one EngineHolder from a context, a config provider, a token and the static READER and
 * WRITER consumers. createStore wraps that holder in a JsFunctionInvoker for one named call, with
 * an encoder for input and a parser for output. createClient wraps the same holder, so every store
 * and client from one factory shares it.
 */
package unnamed;

import android.content.Context;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@KeptApi
public final class StoreFactory {
  public static final ResultConsumer<DeviceLink> READER = new LogResultRegistrar();
  public static final ResultConsumer<DeviceLink> WRITER = new ResultPathSender();

  public final EngineHolder store;

  public StoreFactory(
      Context context, ConfigProvider ring, String storeToken) {
    this.store = new EngineHolder(context, ring, storeToken, READER, WRITER);
  }

  public final <I, O> AsyncConverter<I, O> createStore(
      String jsCall, JsonConverter<I> encoder, JsonParser<O> decoder) {
    return new JsFunctionInvoker<I, O>(this.store, jsCall, encoder, decoder);
  }

  public final EngineClient createClient() {
    return new EngineClient(this.store);
  }
}
