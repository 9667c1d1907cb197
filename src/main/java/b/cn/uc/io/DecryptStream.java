package b.cn.uc.io;

import b.Static;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the program's own stored navigation data (/navi.dat, navi records). No cipher is applied:
 * the data that ships is plain, so the bytes are handed on unchanged.
 */
public final class DecryptStream extends InputStream {
	private final InputStream in;

	static {
		Static.regClass(3);
		cinitclone();
	}

	public DecryptStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		// Every call goes straight to the wrapped stream, including close; mark and reset keep
		// InputStream's defaults, which do not support marking.
		return this.in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return this.in.read(b, off, len);
	}

	public long skip(long n) throws IOException {
		return this.in.skip(n);
	}

	public int available() throws IOException {
		return this.in.available();
	}

	public void close() throws IOException {
		this.in.close();
	}

	/** No static state besides the registration. */
	public static void cinitclone() {
	}

	public static void clears() {
	}
}
