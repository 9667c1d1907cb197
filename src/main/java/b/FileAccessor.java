package b;
import java.util.Enumeration;

public abstract class FileAccessor
{
   /**
    * List all files and directories in path.
    *
    * @return File names in a java.util.Enumeration.
    */
   public abstract Enumeration listEntries(boolean root, String path);

   /**
    * Returns length of file in bytes.
    */
   public abstract int fileSize(String fileUrl);

   /**
    * Writes the data to fileUrl. Does not append new data to
    * existing content, but replaces it.
    *
    * @param fileUrl File url, e.g. file:///a:/file
    * @param data Data to be written. data.length determines the output file size.
    */
   public abstract void writeFile(String fileUrl, byte[] data);

   /**
    * Reads fileUrl and returns its raw contents.
    *
    * @param fileUrl File url, e.g. file:///a:/file
    *
    * @return Raw file content.
    */
   public abstract byte[] readFile(String fileUrl);

   /** Loads the implementation only when the FileConnection API is present. */
   public static FileAccessor createAccessor()
      throws ClassNotFoundException {
      // Probing the FileConnection class first means FileConnectionAccessor is only loaded where its imports resolve.
      try {
         Class.forName("javax.microedition.io.file.FileConnection");
         return (FileAccessor)Class.forName("b.FileConnectionAccessor").newInstance();
      }
      catch (Exception e) {
         // Every failure, including instantiation, is reported as ClassNotFoundException.
         throw new ClassNotFoundException("NAL");
      }
   }
}
