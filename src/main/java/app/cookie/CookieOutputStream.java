/*
 * Buffers a request body in memory and, on the first flush or close, copies it into the
 * connection's requestBody and calls connect; bytes written after that stay in the buffer unsent.
 */
package app.cookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class CookieOutputStream extends ByteArrayOutputStream {
	private CachedHttpConnection connection = null;
	// only the first flush or close hands the body to the connection
	private int flushesLeft = 1;

	CookieOutputStream(CachedHttpConnection connection) {
		this.connection = connection;
	}

	public final void flush() throws IOException {
		if (flushesLeft > 0) {
			flushesLeft--;
			super.flush();
			connection.requestBody = super.toByteArray();
			connection.connect();
		}
	}

	public final void close() throws IOException {
		if (flushesLeft > 0) {
			// ByteArrayOutputStream.close has no effect, so flush can still read the buffer.
			super.close();
			flush();
		}
	}
}
