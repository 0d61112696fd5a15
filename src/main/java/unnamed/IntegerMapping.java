/*
 * Maps Integer to the registry's mapping key type and adds no members of its own.
 */
package unnamed;

public final class IntegerMapping implements Mapping<Integer, ArrayListenerRegistry.MappingKey>
{
}
