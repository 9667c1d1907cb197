/*
 * Writes a byte array to a file URL on its own thread through the FileConnection API. Any existing
 * file is deleted first, so the content is replaced rather than appended. Any exception ends the
 * task with no report.
 */
package b;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

import javax.microedition.io.Connector;

public final class FileWriteTask implements Runnable
{
    private final String fileUrl;
    private final byte[] data;

    FileWriteTask(FileConnectionAccessor owner, String fileUrl, byte[] data) {
	this.fileUrl = fileUrl;
	this.data = data;
    }

    public final void run() {
	try {
	    FileConnection fc;
	    OutputStream out;

	    fc = (FileConnection)Connector.open(fileUrl, Connector.READ_WRITE);
	    if (fc.exists()) {
		fc.delete();
	    }
	    fc.create();
	    out = fc.openOutputStream();
	    out.write(data);
	    if (out != null) {
		out.close();
	    }
	    fc.close();
	}
	catch (Exception e) {
	    return;
	}
    }
}
