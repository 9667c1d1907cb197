/*
 * Holds one product id for the level screen's purchase list, where it is compared by value.
 */
package b;
public final class PurchaseRecord
{
	public int productId;

	public PurchaseRecord(
			LevelSelect levelselect, int i)
	{
		productId = i;
	}
}
