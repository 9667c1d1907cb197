package browser.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder of the device file system (JSR-75 FileConnection). Paths are those the file
 * browser builds ("root1/dir/name", folders ending in '/'); "file:///" is put in front unless the
 * path is already a file URL. open(null, -1) gives a handle that only lists the roots.
 */
public final class FileHandle {

    private FileConnection connection;
    private boolean closed;

    private FileHandle(FileConnection connection) {
        this.connection = connection;
    }

    /**
     * Opens the path with the Connector mode (1 read, 2 write, 3 read/write); a null path gives
     * the handle for the list of roots.
     */
    public static FileHandle open(String path, int mode) throws IOException {
        // The roots handle has no connection, so only listRoots, close and isClosed work on it.
        if (path == null) {
            return new FileHandle(null);
        }
        String url;
        if (path.startsWith("file:")) {
            url = path;
        } else if (path.startsWith("/")) {
            url = "file://" + path;
        } else {
            url = "file:///" + path;
        }
        return new FileHandle((FileConnection) Connector.open(url, mode));
    }

    public String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots());
    }

    public String[] list() throws IOException {
        return toArray(this.connection.list());
    }

    /**
     * Keeps the enumeration's order. An empty enumeration gives a zero-length array.
     */
    private static String[] toArray(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    public boolean exists() {
        return this.connection.exists();
    }

    public boolean isDirectory() {
        return this.connection.isDirectory();
    }

    public boolean isHidden() {
        return this.connection.isHidden();
    }

    public boolean canRead() {
        return this.connection.canRead();
    }

    public boolean canWrite() {
        return this.connection.canWrite();
    }

    public long fileSize() throws IOException {
        return this.connection.fileSize();
    }

    public long directorySize() throws IOException {
        // true makes the size include the subfolders' contents.
        return this.connection.directorySize(true);
    }

    public long lastModified() {
        return this.connection.lastModified();
    }

    public void create() throws IOException {
        this.connection.create();
    }

    public void delete() throws IOException {
        this.connection.delete();
    }

    public void rename(String newName) throws IOException {
        this.connection.rename(newName);
    }

    public InputStream openInputStream() throws IOException {
        return this.connection.openInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return this.connection.openOutputStream();
    }

    /** Writes from byte offset on, the file cut there first (a download resumed). */
    public OutputStream openOutputStream(long offset) throws IOException {
        return this.connection.openOutputStream(offset);
    }

    public void close() throws IOException {
        // The handle is marked closed before the connection closes, so isClosed is true even if
        // close throws.
        this.closed = true;
        if (this.connection != null) {
            this.connection.close();
        }
    }

    public boolean isClosed() {
        // A connection closed elsewhere also counts as closed. The roots handle counts as closed
        // only after close().
        return this.closed || (this.connection != null && !this.connection.isOpen());
    }

    /**
     * The extension of the path with its dot (".png"), or "" when the name has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot inside a folder name does not count: "a.b/c" gives "" and "dir/x.png" gives
        // ".png". A trailing dot gives ".".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }
}
