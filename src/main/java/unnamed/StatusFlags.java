/*
 * Mutable holder for an enabled flag and two bytes, set in the constructor and read through
 * getters; the public fields can also be changed directly.
 */
package unnamed;

public class StatusFlags
{
    public boolean enabled;
    public byte firstByte;
    public byte secondByte;

    public StatusFlags(boolean enabled, byte firstByte, byte secondByte)
    {
        this.enabled = enabled;
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public byte getFirstByte()
    {
        return firstByte;
    }

    public byte getSecondByte()
    {
        return secondByte;
    }
}
