package b;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import javax.microedition.io.Connector;

/** FileConnection based accessor; loaded by name from FileAccessor. */
public class FileConnectionAccessor extends FileAccessor
{
   FileConnectionAccessor() {
   }

   /**
    * Returns null when listing fails; root true lists filesystem roots and ignores path.
    */
   public final Enumeration listEntries(boolean root, String path)
   {
      Enumeration list = null;

      try {
         if (root) {
            list = FileSystemRegistry.listRoots();
         }
         else {
            FileConnection fc = (FileConnection)Connector.open("file://localhost/" + path);
            list = fc.list();
            // The entries are taken before close, because a closed FileConnection cannot list.
            fc.close();
         }
      }
      catch (Exception e) {}
      return list;
   }

   /**
    * Returns -1 on any failure; sizes beyond int range are truncated by the cast.
    */
   public final int fileSize(String fileUrl)
   {
      int size;

      try {
         FileConnection fc = (FileConnection)Connector.open(fileUrl, Connector.READ);
         size = (int)fc.fileSize();
         fc.close();
      }
      catch (Exception e) {
         size = -1;
      }

      return size;
   }

   /**
    * Returns at once; the write runs on its own thread and its errors are not reported.
    */
   public final void writeFile(String fileUrl, byte[] data)
   {
      Thread t;

      t = new Thread(new FileWriteTask(this, fileUrl, data));
      t.start();
   }

   /**
    * Returns null on failure; reads repeatedly until the buffer is filled.
    */
   public final byte[] readFile(String fileUrl)
   {
      FileConnection fc;
      InputStream in;
      byte[] content = null;

      try {
         fc = (FileConnection)Connector.open(fileUrl, Connector.READ);
         in = fc.openInputStream();
         // Sized from fileSize before reading; a negative size after the cast throws, is caught,
         // and null is returned.
         content = new byte[(int)fc.fileSize()];
         int off = 0, n;
         // Stops when the buffer is full or read returns 0 or -1, so a stream shorter than the
         // size leaves the tail zero.
         while (off < content.length && (n = in.read(content, off, content.length - off)) > 0) {
            off += n;
         }
         in.close();
         fc.close();
      }
      catch (Exception e) {}

      return content;
   }
}
