/*
 * Joins JsonParser and JsonConverter for one type T without adding members.
 */
package unnamed;

public interface MeasurementSource<T> extends JsonParser<T>, JsonConverter<T> {

}
