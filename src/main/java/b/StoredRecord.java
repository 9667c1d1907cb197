/*
 * Plain data holder for one record. It has no behaviour of its own.
 */
package b;
public final class StoredRecord
{

    public String name;
    public byte type;
    public byte status;
    public long time;
    public boolean selected;
}
