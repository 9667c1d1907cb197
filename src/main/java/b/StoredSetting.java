/*
 * Plain data holder for one setting. It has no behaviour of its own.
 */
package b;
public final class StoredSetting
{

    public String name;
    public boolean active;
    public int priority;
    public long timestamp;
    public int count;
}
