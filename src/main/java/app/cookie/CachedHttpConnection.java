/*
 * Sends HTTP/1.1 requests over a raw socket and decodes the response itself, keeping idle
 * keep-alive sockets in a shared static table keyed by host that holds at most two entries.
 * connect writes the request line, headers and body once, then readResponse parses the status line
 * and headers and sets up the body length. The same object then serves as the body InputStream,
 * decoding fixed-length, chunked or read-until-end bodies. close uses the response Connection and
 * Keep-Alive headers, and whether the body was fully read, to decide if the socket goes into or
 * back to the table or is closed. open chooses between this class and the platform Connector, and
 * createFromBytes parses a stored response from a byte array.
 */
package app.cookie;

import b.Static;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

/**
 * HTTP/1.1 connection over a plain socket that keeps idle keep-alive sockets
 * in a small per-host cache.
 */
public final class CachedHttpConnection extends InputStream implements HttpConnection {
    /**
     * Host:port actually dialed when non-empty, with ":80" appended if it has no colon; when set,
     * the request never takes a socket from the keep-alive table and never adds one to it.
     */
    private String connectAddress;
    private String host;
    private String path;
    private String protocol;
    private String requestMethod;
    /**
     * -1 until a status line has been parsed; close resets it to -1.
     */
    private int responseCode;
    private String responseMessage;
    /**
     * Value of the content-length header, or -1 when none arrived; that negative value makes
     * read() consume the body until the socket ends.
     */
    private int contentLength;
    /**
     * Each element is a {name, value} string pair kept in insertion order, so a key set twice is
     * sent twice while getRequestProperty returns the first.
     */
    private Vector requestProperties;
    /**
     * Names are stored lower-cased and values trimmed, in the order they arrived.
     */
    private Vector responseHeaders;
    /**
     * If non-null when connect runs, it is written after the headers and then cleared; a
     * Content-Length property with its length is added when none was set.
     */
    protected byte[] requestBody;

    /**
     * Set at the start of connect and never cleared, so a connect that failed is not retried on
     * the same object.
     */
    private boolean connecting;
    private boolean connected;
    private StringBuffer lineBuffer;
    private boolean chunked;
    /**
     * For chunked bodies the size of the current chunk, otherwise the whole body size, or negative
     * when unknown; bytesRead counts bytes consumed against it.
     */
    private int bodyLength;
    private int bytesRead;
    private boolean endOfStream;

    /**
     * One-byte scratch array so read() can go through the array-based read.
     */
    private byte[] singleByte;

    private SocketConnection socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private OutputStream bodyStream;

    /**
     * Starts at 1 and close decrements it, so only the first close does any work.
     */
    private byte reusesLeft;
    /**
     * True when the socket came from the table, so close refreshes or removes that entry instead
     * of adding a new one.
     */
    private boolean reusedConnection;

    // host -> {SocketConnection, InputStream, OutputStream, long[]{expiry}, short[]{uses left, in use}}
    private static Hashtable connectionCache;

    /**
     * Set when connect throws; close then never hands the socket to the table.
     */
    private boolean failed;

    static {
        Static.regClass(27);
        // Creates the empty host table when the class loads.
        cinitclone();
    }

    /**
     * Only open and createFromBytes construct instances. GET is the default method, and -1 in
     * responseCode and contentLength means not yet known.
     */
    private CachedHttpConnection(String protocol, String host, String path, String connectAddress) {
        this.connectAddress = null;
        this.host = null;
        this.path = null;
        this.protocol = null;
        this.requestMethod = "GET";
        this.responseCode = -1;
        this.responseMessage = null;
        this.contentLength = -1;
        this.requestProperties = null;
        this.responseHeaders = null;
        this.requestBody = null;
        this.connecting = false;
        this.connected = false;
        this.lineBuffer = null;
        this.chunked = false;
        this.bodyLength = 0;
        this.bytesRead = 0;
        this.endOfStream = false;
        this.singleByte = new byte[1];
        this.bodyStream = null;
        this.reusesLeft = 1;
        this.reusedConnection = false;
        this.protocol = protocol;
        this.host = host;
        this.path = path;
        this.connectAddress = connectAddress;
        this.requestProperties = new Vector(6);
        this.responseHeaders = new Vector(10);
        this.lineBuffer = new StringBuffer(32);
    }

    private CachedHttpConnection() {
        // All-null form used by createFromBytes, which supplies its own input stream instead of a
        // socket.
        this((String)null, (String)null, (String)null, (String)null);
    }

    public final int getResponseCode() throws IOException {
        // The first call sends the request and parses the response; later calls return at once
        // because connect is guarded.
        this.connect();
        return this.responseCode;
    }

    public final String getResponseMessage() throws IOException {
        this.connect();
        return this.responseMessage;
    }

    public final long getExpiration() {
        return this.getHeaderFieldDate("expires", 0L);
    }

    public final long getDate() {
        return this.getHeaderFieldDate("date", 0L);
    }

    public final long getLastModified() {
        return this.getHeaderFieldDate("last-modified", 0L);
    }

    public final String getHeaderField(String name) throws IOException {

        this.connect();

        return findHeader(name, this.responseHeaders);
    }

    /**
     * Returns defaultValue when the header is missing or not a decimal integer, since parseInt
     * throws on null or bad text and the exception is caught.
     */
    public final int getHeaderFieldInt(String name, int defaultValue) throws IOException {
        this.connect();

        try {
            return Integer.parseInt(this.getHeaderField(name));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public final long getHeaderFieldDate(String name, long defaultValue) {

        return 0L;
    }

    public final String getHeaderField(int index) throws IOException {
        this.connect();
        // The index follows arrival order; out-of-range indexes give null.
        return index >= 0 && index < this.responseHeaders.size() ? ((String[])this.responseHeaders.elementAt(index))[1] : null;
    }

    public final String getHeaderFieldKey(int index) throws IOException {
        this.connect();
        return index >= 0 && index < this.responseHeaders.size() ? ((String[])this.responseHeaders.elementAt(index))[0] : null;
    }

    public final String getType() {
        try {
            return this.getHeaderField("content-type");
        } catch (IOException e) {
            return null;
        }
    }

    public final String getEncoding() {
        try {
            return this.getHeaderField("content-encoding");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns -1 when no content-length header arrived or when connect threw, because that
     * exception is swallowed here.
     */
    public final long getLength() {
        try {
            this.connect();
        } catch (IOException e) {
        }

        return (long)this.contentLength;
    }

    public final void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    /**
     * Linear scan comparing names with TextUtil.equalsIgnoreCase; null entries and arrays that are
     * not pairs are skipped, and the first match wins.
     */
    private static String findHeader(String name, Vector headers) {

        String[] header;
        if(headers != null && !headers.isEmpty()) {
            int count = headers.size();

            for(int i = 0; i < count; ++i) {
                if((header = (String[])headers.elementAt(i)) != null
                        && header.length == 2 && TextUtil.equalsIgnoreCase(header[0], name)) {
                    return header[1];
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public final void setRequestProperty(String key, String value) {
        this.requestProperties.addElement(new String[]{key, value});
    }

    public final DataInputStream openDataInputStream() throws IOException {
        this.connect();
        return new DataInputStream(this.openInputStream());
    }

    public final InputStream openInputStream() throws IOException {
        this.connect();
        // Returns this object, so body bytes pass through the framing in read(byte[],int,int), and
        // closing the stream runs close(), which decides what happens to the socket.
        return this;
    }

    public final DataOutputStream openDataOutputStream() {
        return new DataOutputStream(this.openOutputStream());
    }

    public final OutputStream openOutputStream() {
        // Created on first call; later calls return the same stream.
        if(this.bodyStream == null) {
            this.bodyStream = new CookieOutputStream(this);
        }

        return this.bodyStream;
    }

    protected final void connect() throws IOException {
        if(!this.connecting && !this.connected) {
            this.connecting = true;
            String address;
            // Example: empty connectAddress and host "example.org" give "example.org:80";
            // "example.org:8080" is kept as is.
            if((address = TextUtil.isNotEmpty(this.connectAddress) ? this.connectAddress : this.host).indexOf(":") == -1) {
                address = TextUtil.concat(address, ":80");
            }

            StringBuffer request = new StringBuffer(256);
            String url;
            // For https the request target is the full URL from getURL; otherwise it is only the
            // path, with "/" used when that is empty.
            if("https://".equals(this.protocol)) {
                url = this.getURL();
            } else {
                url = this.path;
            }

            if(TextUtil.isEmpty(url)) {
                url = "/";
            }

            request.append(this.requestMethod).append(" ").append(url).append(" HTTP/1.1\r\n");

            try {
                // Host is appended after any caller-set properties; since connect runs once per
                // object, it is added only once.
                this.setRequestProperty("Host", this.host);
                if(this.requestBody != null
                        && TextUtil.isEmpty(findHeader("Content-Length", this.requestProperties))) {
                    this.setRequestProperty("Content-Length", Integer.toString(this.requestBody.length));
                }

                int count = this.requestProperties.size();

                for(int i = 0; i < count; ++i) {
                    String[] property = (String[])this.requestProperties.elementAt(i);
                    request.append(property[0]).append(": ").append(property[1]).append("\r\n");
                }

                request.append("\r\n");
                // Socket reuse is tried only for direct connections whose request carries
                // Connection: Keep-Alive.
                String connectionHeader = findHeader("Connection", this.requestProperties);
                if(TextUtil.isEmpty(this.connectAddress) && TextUtil.equalsIgnoreCase(connectionHeader, "Keep-Alive")) {
                    String cachedHost = this.host;
                    CachedHttpConnection conn = this;
                    Object[] entry;
                    short[] state;
                    // An entry is taken only when it exists and its in-use flag, state[1], is not
                    // 1.
                    if(!TextUtil.isEmpty(cachedHost)
                            && (entry = getCachedEntry(cachedHost)) != null
                            && 1 != (state = (short[])entry[4])[1]) {
                        short usesLeft = state[0];
                        long expiry = ((long[])entry[3])[0];
                        // Reuse needs the entry to be unexpired with more than one use left: uses
                        // 2 is reused, uses 1 is closed and removed. Setting state[1] to 1 keeps
                        // another request to the same host from taking the same socket.
                        if(System.currentTimeMillis() < expiry && usesLeft > 1) {
                            state[1] = 1;
                            conn.socket = (SocketConnection)entry[0];
                            conn.inputStream = (InputStream)entry[1];
                            conn.outputStream = (OutputStream)entry[2];
                            conn.reusedConnection = true;
                        } else {
                            closeSocket(entry);
                            connectionCache.remove(cachedHost);
                        }
                    }
                }

                // Without a reused entry a new socket is opened to address; streams taken from the
                // table are not reopened.
                if(this.socket == null) {
                    this.socket = (SocketConnection)Connector.open(TextUtil.concat("socket://", address), Connector.READ_WRITE, true);
                    this.socket.setSocketOption((byte)1, 0);
                }

                if(this.inputStream == null) {
                    this.inputStream = this.socket.openInputStream();
                }

                if(this.outputStream == null) {
                    this.outputStream = this.socket.openOutputStream();
                }

                // connected is set before writing, so if writing or parsing fails, later getters
                // do not send the request again; the failure is recorded in failed instead.
                this.connected = true;
                // getBytes uses the platform default encoding for the request line and headers.
                this.outputStream.write(request.toString().getBytes());
                this.outputStream.flush();

                if(this.requestBody != null && this.requestBody.length > 0) {
                    this.outputStream.write(this.requestBody);
                    this.requestBody = null;
                    this.outputStream.flush();
                }

                this.readResponse();
                return;
            } catch (IOException e){
                this.failed = true;
                throw e;
            } catch (RuntimeException e) {
                this.failed = true;
                throw e;
            }
        }

    }

    private void readResponse() throws IOException {
        this.readStatusLine();
        this.readHeaders();
        // One 100 Continue interim response is skipped by reading the next status line and header
        // block; the interim headers stay in responseHeaders.
        if(this.responseCode == 100) {
            this.readStatusLine();
            this.readHeaders();
        }
    }

    private void readHeaders() throws IOException {
        Object ignoredName = null;
        Object ignoredValue = null;
        int colon = 0;

        while(true) {
            String line;
            try {
                line = this.readLine(this.inputStream);
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            }

            // An empty line, or null at end of stream, ends the header block.
            if(TextUtil.isEmpty(line)) {
                break;
            }

            // 58 is the ':' character. A line without one, or with an empty name, aborts parsing;
            // "Content-Type: text/html" is stored as {"content-type", "text/html"}.
            if((colon = line.indexOf(58)) < 0) {
                throw new IOException("");
            }

            String name;
            if((name = line.substring(0, colon).toLowerCase()).length() == 0) {
                throw new IOException("");
            }

            String value;
            if(line.length() <= colon + 1) {
                value = "";
            } else {
                value = line.substring(colon + 1).trim();
            }

            if(name.equals("transfer-encoding") && TextUtil.equalsIgnoreCase(value, "chunked")) {
                this.chunked = true;
            }

            if(name.equals("content-length")) {
                this.contentLength = TextUtil.parseInt(value);
            }

            this.responseHeaders.addElement(new String[]{name, value});
        }

        // Body size is the first chunk size when chunked, 0 for HEAD, otherwise contentLength,
        // which may be -1. A size of 0 marks the stream as already ended.
        if(this.chunked) {
            this.bodyLength = this.readChunkSize();
        } else if(this.requestMethod.equals("HEAD")) {
            this.bodyLength = 0;
        } else {
            this.bodyLength = this.contentLength;
        }

        if(this.bodyLength == 0) {
            this.endOfStream = true;
        }

    }

    private void readStatusLine() throws IOException {
        String headerValue = readLine(inputStream);

        // skip blank lines and a trailing "0" left over from a previous chunked body
        if (TextUtil.isEmpty(headerValue)) {
            for (headerValue = readLine(inputStream);
                 "0".equals(headerValue) || TextUtil.isEmpty(headerValue);
                 headerValue = readLine(inputStream));
        }

        // null here means the stream ended before any status line appeared.
        if (headerValue == null) {
            throw new IOException("");
        } else {
            String[] split;
            // Example: "HTTP/1.1 404 Not Found" gives responseCode 404, and responseMessage holds
            // the whole line.
            if ((split = TextUtil.split(headerValue, " ")).length < 2
                    || !split[0].startsWith("HTTP")) {
                throw new IOException(headerValue);
            } else {
                responseCode = TextUtil.parseInt(split[1]);
                responseMessage = headerValue;
            }
        }
    }

    /**
     * Reads bytes up to LF, dropping every CR and casting each byte to char, so only single-byte
     * text comes through intact. Returns null if the stream ends before an LF, even when some
     * bytes were read. The shared buffer is emptied again in finally.
     */
    private String readLine(InputStream inputStream) throws IOException {
        lineBuffer.setLength(0);

        try {
            int ch;
            while ((ch = inputStream.read()) >= 0) {
                if (ch != 13) {
                    if (ch != 10) {
                        lineBuffer.append((char) ch);
                        continue;
                    }

                    return lineBuffer.toString();
                }
            }

            return null;
        } finally {
            lineBuffer.setLength(0);
        }
    }

    /**
     * Parses only the leading hex digits, so chunk extensions after them are ignored: "1A;x" gives
     * 26. A line that starts with no hex digit makes parseInt fail, and that is rethrown as
     * IOException.
     */
    private int readChunkSize() throws IOException {
        try {
            String line;
            try {
                line = this.readLine(this.inputStream);
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            }

            if(line == null) {
                throw new IOException("");
            } else {
                int end;
                for(end = 0;
                    end < line.length()
                            && Character.digit(line.charAt(end), 16) != -1;
                    ++end) {
                    ;
                }

                return Integer.parseInt(line.substring(0, end), 16);
            }
        } catch (NumberFormatException e) {
            throw new IOException("");
        }
    }

    public final int read() throws IOException {
        // The mask returns 0..255, so a 0xFF byte is not confused with -1; -1 is returned when the
        // array read gives 0 or less.
        return this.read(this.singleByte, 0, 1) > 0 ? this.singleByte[0] & 255 : -1;
    }

    public final int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if(this.endOfStream) {
            return -1;
        } else {
            // When the current chunk or body is used up, a fixed-length body ends here. A chunked
            // body must then show CRLF, and the next size line follows, where a size of 0 marks
            // the last chunk.
            if(this.bytesRead == this.bodyLength) {
                if(!this.chunked) {
                    this.endOfStream = true;
                    return -1;
                }

                if(this.inputStream.read() != 13 || this.inputStream.read() != 10) {
                    throw new IOException("");
                }

                this.bodyLength = this.readChunkSize();
                if(this.bodyLength == 0) {
                    this.endOfStream = true;
                    return -1;
                }

                this.bytesRead = 0;
            }

            // Example: bodyLength 100, bytesRead 90 and length 50 read at most 10 bytes; an
            // unknown length reads up to length.
            int toRead = this.bodyLength < 0 ? length : Math.min(length, this.bodyLength - this.bytesRead);
            int count = this.inputStream.read(buffer, offset, toRead);
            this.bytesRead += count;
            // End of stream is a normal end only when the body length is unknown; with a known
            // length it means a truncated body and raises IOException.
            if(count == -1) {
                this.endOfStream = true;
                if(this.bodyLength < 0) {
                    return -1;
                }
                throw new IOException("");
            } else {
                return count;
            }
        }
    }

    public final int available() {
        return 0;
    }

    public final void close() throws IOException {

        if(this.reusesLeft <= 0) {
            return;
        }

        boolean closeStreams = true;
        boolean drained = false;

        try {
            // Reading one more byte tests whether the body was fully consumed, since only then is
            // the socket at a request boundary that allows reuse; a failure counts as not drained.
            drained = this.read() == -1;
        } catch (Exception e) {
        }

        String connectionHeader = findHeader("Connection", this.responseHeaders);
        --this.reusesLeft;
        this.endOfStream = true;
        if(!this.failed && drained) {
            // The socket is kept only when the response itself says Connection: Keep-Alive.
            if(TextUtil.equalsIgnoreCase("Keep-Alive", connectionHeader)) {
                // A reused socket refreshes its entry's expiry and remaining uses, then its in-use
                // flag is cleared for the next request.
                if(this.reusedConnection) {
                    Object[] entry = getCachedEntry(this.host);
                    this.parseKeepAlive(entry);
                    releaseEntry(entry);
                    closeStreams = false;
                } else if(TextUtil.isEmpty(this.connectAddress) && !connectionCache.containsKey(this.host)) {
                    Enumeration keys = connectionCache.keys();

                    // drop expired or exhausted idle entries
                    while(keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        Object[] entry;
                        short[] state;
                        // Entries in use are skipped; idle ones that have expired or have one or
                        // fewer uses left are closed and removed.
                        if((state = (short[])(entry = (Object[])connectionCache.get(key))[4])[1] != 1) {
                            long expiry = ((long[])entry[3])[0];
                            short usesLeft = state[0];
                            if(System.currentTimeMillis() < expiry && usesLeft > 1) {
                                continue;
                            }

                            closeSocket(entry);
                            connectionCache.remove(key);
                        }
                    }

                    // With room left, a new entry is built whose use count starts at 0, so
                    // parseKeepAlive sets it to the header's max or to 100.
                    if(connectionCache.size() < 2) {
                        CachedHttpConnection conn = this;
                        Object[] entry;
                        (entry = new Object[5])[0] = conn.socket;
                        entry[1] = conn.inputStream;
                        entry[2] = conn.outputStream;
                        entry[3] = new long[1];
                        entry[4] = new short[2];
                        conn.parseKeepAlive(entry);
                        releaseEntry(entry);
                        conn.cacheConnection(conn.host, entry);
                        closeStreams = false;
                    }
                }
            } else if(this.reusedConnection) {
                connectionCache.remove(this.host);
            }
        } else if(this.reusedConnection) {
            connectionCache.remove(this.host);
        }

        // Drops per-request state so buffers, headers and the body can be collected.
        this.singleByte = null;
        this.responseHeaders.removeAllElements();
        this.responseHeaders = null;
        this.requestProperties.removeAllElements();
        this.requestProperties = null;
        this.lineBuffer = null;
        this.connectAddress = null;
        this.host = null;
        this.path = null;
        this.protocol = null;
        this.requestMethod = null;
        this.responseCode = -1;
        this.responseMessage = null;
        this.contentLength = -1;
        this.requestBody = null;
        this.failed = false;
        // Closes the socket, then the output stream, then the input stream, each in finally, so a
        // failing close still nulls and attempts the rest.
        if(closeStreams) {
            CachedHttpConnection conn = this;

            try {
                if(conn.socket != null) {
                    conn.socket.close();
                }
            } finally {
                conn.socket = null;

                try {
                    if(conn.outputStream != null) {
                        conn.outputStream.close();
                    }
                } finally {
                    conn.outputStream = null;

                    try {
                        if(conn.inputStream != null) {
                            conn.inputStream.close();
                        }
                    } finally {
                        conn.inputStream = null;
                    }
                }
            }
        } else {
            // The socket now belongs to the table, so only the references are dropped here and
            // nothing is closed.
            this.socket = null;
            this.outputStream = null;
            this.inputStream = null;
        }
    }

    /**
     * Marking is not supported; mark and reset do nothing.
     */
    public final synchronized void mark(int readLimit) {
    }

    public final synchronized void reset() {
    }

    public final boolean markSupported() {
        return false;
    }

    public final String getURL() {
        return TextUtil.buildUrl(this.protocol, this.host, this.path);
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final String getHost() {
        return this.host;
    }

    public final String getFile() {
        return "";
    }

    public final String getRef() {
        return null;
    }

    public final String getQuery() {
        return "";
    }

    public final int getPort() {
        return 0;
    }

    public final String getRequestMethod() {
        return this.requestMethod;
    }

    public final String getRequestProperty(String key) {
        return findHeader(key, this.requestProperties);
    }

    /**
     * Returns null when protocol, host or path is empty. This class handles https only when
     * connectAddress is set, and plain http only when useSocket is true; every other case goes to
     * Connector.open with a URL built from connectAddress if set, else host.
     */
    public static HttpConnection open(String protocol, String host, String path, String connectAddress, boolean useSocket) throws IOException {
        if(!TextUtil.isEmpty(protocol) && !TextUtil.isEmpty(host) && !TextUtil.isEmpty(path)) {
            boolean https = TextUtil.equalsIgnoreCase("https://", protocol);

            Object connection;
            if(TextUtil.isNotEmpty(connectAddress) && https) {
                connection = new CachedHttpConnection(protocol, host, path, connectAddress);
            } else if(useSocket && !https) {
                connection = new CachedHttpConnection(protocol, host, path, connectAddress);
            } else {
                String url = TextUtil.buildUrl(protocol, TextUtil.isNotEmpty(connectAddress) ?
                        connectAddress : host, path);
                if (https) {
                    connection = (HttpsConnection) Connector.open(url, Connector.READ_WRITE, true);
                } else {
                    connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                }
            }

            return (HttpConnection)connection;
        } else {
            return null;
        }
    }

    /**
     * Parses the status line and headers from stored response bytes; marking the object connected
     * keeps getters and openInputStream from sending a request, and body reads continue from the
     * same array.
     */
    public static HttpConnection createFromBytes(byte[] data) throws IOException {
        CachedHttpConnection connection;
        (connection = new CachedHttpConnection()).inputStream = new ByteArrayInputStream(data);
        connection.readResponse();
        connection.connected = true;
        return connection;
    }

    /**
     * Refuses an empty host, a null entry, a host already present or a full two-entry table, and
     * returns whether the entry was stored.
     */
    private synchronized boolean cacheConnection(String cacheHost, Object[] entry) {
        if(TextUtil.isEmpty(cacheHost) || entry == null) {
            return false;
        } else {
            if(!connectionCache.containsKey(cacheHost)
                    && connectionCache.size() < 2) {
                connectionCache.put(cacheHost, entry);
                return true;
            }

            return false;
        }

    }

    /**
     * Closes each cached socket and drops the table; cinitclone creates a new one.
     */
    public static final void closeAll() {
        if(connectionCache == null) {
            return;
        }
        Enumeration entries = connectionCache.elements();

        while(entries.hasMoreElements()) {
            closeSocket((Object[])entries.nextElement());
        }

        connectionCache.clear();
        connectionCache = null;
    }

    /**
     * Only the socket is closed, not its streams, and close errors are ignored.
     */
    private static void closeSocket(Object[] entry) {
        SocketConnection connection = (SocketConnection)entry[0];

        try {
            connection.close();
        } catch (IOException e) {
        }

    }

    /**
     * Example: "timeout=5, max=100" sets expiry to now plus 5000 ms and uses to 100; "timeout=90"
     * is capped at 60000 ms; without a timeout 30000 ms is used. A parse error stops the scan but
     * keeps the values read so far.
     */
    private void parseKeepAlive(Object[] entry) {
        long timeout = 30000L;
        short maxUses = 0;
        String keepAlive = findHeader("Keep-Alive", this.responseHeaders);
        String[] pair = null;
        String[] params = TextUtil.split(keepAlive, ",");

        try {
            for(int i = 0; i < params.length; ++i) {
                if((pair = TextUtil.split(params[i].trim(), "=")).length == 2) {
                    if("timeout".equals(pair[0])) {
                        if((timeout = Long.parseLong(pair[1]) * 1000L) > 60000L) {
                            timeout = 60000L;
                        }
                    } else if("max".equals(pair[0])) {
                        maxUses = Short.parseShort(pair[1]);
                    }
                }
            }
        } catch (Exception e) {
        }

        ((long[])entry[3])[0] = System.currentTimeMillis() + timeout;
        short[] state = (short[])entry[4];
        // A max from the header always wins; otherwise a new entry (count 0) starts at 100 and a
        // reused one loses one use per response, such as 100 to 99.
        if(maxUses > 0) {
            state[0] = maxUses;
        } else if(state[0] <= 0) {
            state[0] = 100;
        } else {
            --state[0];
        }

    }

    /**
     * Returns null when the host has no entry.
     */
    private static Object[] getCachedEntry(String cacheHost) {
        return (Object[])connectionCache.get(cacheHost);
    }

    /**
     * Clearing the in-use flag lets the next connect to this host take the entry.
     */
    private static void releaseEntry(Object[] entry) {
        if(entry == null) {
            return;
        }
        ((short[])entry[4])[1] = 0;
    }

    public static void cinitclone() {
        connectionCache = new Hashtable(2);
    }

    /**
     * Drops the table without closing the sockets it holds.
     */
    public static void clears() {
        connectionCache = null;
    }
}
