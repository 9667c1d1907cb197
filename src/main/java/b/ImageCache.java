/*
 * Caches decoded images by integer id in a static Hashtable. getImage checks memory, then the
 * resource "/<id>.png", then record 1 of the store "img<id>". On a total miss it sends the id
 * through MessageHelper and caches a placeholder image, which later calls get until putImage
 * replaces it. putImage caches new bytes and saves them to that store, where loadFromFile finds
 * them later.
 */
package b;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ImageCache
{
	private static Hashtable imageMap;

	static
	{
		Static.regClass(26);
		cinitclone();
	}

	public static Image getImage(int id)
    {
        Image cached = (Image) imageMap.get(new Integer(id));
        if (cached != null)
            return cached;
        cached = loadFromFile(id);
        if (cached != null)
        {
            imageMap.put(new Integer(id), cached);
        }
        else
        {
            MessageHelper.sendInt(id);
            cached = ContactItem.images[2];
            imageMap.put(new Integer(id), cached);
        }
        return cached;
    }

    public static void putImage(int id, byte imageData[])
    {
        try
        {
            try
            {
                // Decoding comes after this removal, so bytes that fail to decode leave the id
                // both uncached and unsaved.
                imageMap.remove(new Integer(id));
            }
            catch (Exception e) {}
            imageMap.put(new Integer(id), Image.createImage(imageData, 0,
                    imageData.length));
            String contactRecName = "img" + id;
            byte data[] = imageData;
            String recName = contactRecName;
            try
            {
                RecordStore rs = RecordStore.openRecordStore(recName, true);
                // Once the store has records, record 1 is overwritten; otherwise the data is added
                // as the first record, which in a new store gets id 1, the id readRecord reads.
                if (rs.getNumRecords() > 0)
                    rs.setRecord(1, data, 0, data.length);
                else
                    rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
                Exception ex = e;
                ex.printStackTrace();
            }
        }
        catch (Exception e)
        {
            Exception ex = e;
            ex.printStackTrace();
        }
    }

    public static Image loadFromFile(int id)
    {
        Image result = null;
        try
        {
            result = Image.createImage("/" + id + ".png");
        }
        catch (IOException ioe) {}
        if (result != null)
            return result;
        byte data[] = readRecord("img" + id);
        try
        {
            // When no record exists, data is null and the resulting exception is caught, so null
            // is returned.
            result = Image.createImage(data, 0, data.length);
        }
        catch (Exception e) {}
        return result;
    }

    private static byte[] readRecord(String recName)
    {
        try
        {
            // With false, a missing store throws instead of being created, and null is returned.
            RecordStore rs = RecordStore.openRecordStore(recName, false);
            byte data[] = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        }
        catch (Exception e) {}
        return null;
    }


    public static void cinitclone() {
        imageMap = new Hashtable();
    }

    public static void clears() {
        imageMap = null;
    }
}
