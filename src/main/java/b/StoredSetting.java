package b;
/**
 * Plain data holder for one stored setting, with no behaviour.
 */
public final class StoredSetting
{

    public String name;
    public boolean enabled;
    public int value;
    public long time;
    public int count;
}
