package b.cn.uc.io;

import b.Static;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Inflates the compressed part of a stream: skin packages (*.uct) after their plain header, and
 * imported bookmark data. The format is taken from the first bytes: gzip (1f 8b), zlib (a
 * deflate header whose check sum is a multiple of 31), else raw deflate. TextUtil.compress
 * writes zlib. Reading stops after limit or maxLength bytes, whichever is smaller.
 */
public final class InflateStream extends InputStream {
	/** Most bytes handed out (BookmarkPage sets this one). */
	public int limit = Integer.MAX_VALUE;
	/** Most bytes handed out (AppSettings sets this one). */
	public int maxLength = Integer.MAX_VALUE;

	private final PushbackInputStream source;
	private InputStream inflater;
	private int count;

	static {
		Static.regClass(2);
		cinitclone();
	}

	public InflateStream(InputStream in) {
		// Two bytes of pushback hold exactly the header that open peeks at.
		this.source = new PushbackInputStream(in, 2);
	}

	// The format is chosen on the first read, so the caller can still set the limits first.
	private InputStream open() throws IOException {
		if (this.inflater == null) {
			byte[] head = new byte[2];
			int n = 0;
			int r;
			// Loops because a read may return fewer bytes than asked; stops at end of stream.
			while (n < 2 && (r = this.source.read(head, n, 2 - n)) > 0) {
				n += r;
			}
			this.source.unread(head, 0, n);
			int b0 = head[0] & 0xff;
			int b1 = head[1] & 0xff;
			// Fewer than two bytes (an empty or one-byte stream) falls through to raw deflate.
			if (n == 2 && b0 == 0x1f && b1 == 0x8b) {
				this.inflater = new GZIPInputStream(this.source);
			} else if (n == 2 && (b0 & 0x0f) == 8 && ((b0 << 8) | b1) % 31 == 0) {
				this.inflater = new InflaterInputStream(this.source, new Inflater(false));
			} else {
				this.inflater = new InflaterInputStream(this.source, new Inflater(true));
			}
		}
		return this.inflater;
	}

	private int room() {
		// e.g. limit 100 and maxLength 50 allow 50 bytes; count holds the inflated bytes handed
		// out so far.
		return Math.min(this.limit, this.maxLength) - this.count;
	}

	public int read() throws IOException {
		if (room() <= 0) {
			return -1;
		}
		int b = open().read();
		if (b != -1) {
			this.count++;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int room = room();
		if (room <= 0) {
			// A zero-length request returns 0, not end of stream, as InputStream expects.
			return len == 0 ? 0 : -1;
		}
		int n = open().read(b, off, Math.min(len, room));
		if (n > 0) {
			this.count += n;
		}
		return n;
	}

	public void close() throws IOException {
		// Closing the inflater also closes the source beneath it.
		if (this.inflater != null) {
			this.inflater.close();
		} else {
			this.source.close();
		}
	}

	/** No static state besides the registration. */
	public static void cinitclone() {
	}

	public static void clears() {
	}
}
