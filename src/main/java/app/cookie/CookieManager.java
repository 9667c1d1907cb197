/*
 * Keeps HTTP cookies in memory as nested vectors (domain entries holding path entries holding
 * name, value and a one-element expiry array), fills them from Set-Cookie text and builds Cookie
 * header values from them. The static initializer creates the single instance and sets loaded, so
 * the first getInstance call reads the stored record in the layout serialize writes, and later
 * calls return the same object. parseSetCookie feeds storeCookies and mergeCookies, queryCookies
 * serves both getCookies and writeCookies, and save writes an unexpired, size-capped copy back
 * through AppSettings. Expiry is in milliseconds, with 0 meaning the cookie has no expiry.
 */
package app.cookie;

import b.Static;

import files.application.app.AppSettings;
import b.cn.uc.util.CodeUtil;
import b.cn.uc.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class CookieManager {
	/**
	 * queryCookies moves each matched domain to the front, so the order changes on reads;
	 * storeCookies appends new domains at the end.
	 */
	private Vector /* [domain, [path, [name, value, expires[]]]] */cookies;
	private static CookieManager instance;
	/**
	 * True from cinitclone until the next getInstance call, which clears it before reading, so the
	 * record is read at most once per cinitclone.
	 */
	private static boolean loaded;

	static {
		Static.regClass(25);
		cinitclone();
	}

	private CookieManager() {
		cookies = new Vector();
	}

	public static final CookieManager getInstance() {
		if (loaded) {
			loaded = false;
			CookieManager mgr = instance;
			// A null or empty record leaves the instance empty.
			byte bytes[] = AppSettings.readDefaultRecord();
			if (bytes != null && bytes.length != 0) {
				InputStream bis = null;
				DataInputStream dis = null;
				try {
					bis = new ByteArrayInputStream(bytes);
					dis = new DataInputStream(bis);
					// Reads an int domain count, then per domain a UTF host and a short path
					// count, per path a UTF path and an int cookie count, and per cookie a UTF
					// name, a UTF value and a long expiry.
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						String host = dis.readUTF();
						Vector Paths = new Vector();
						// Entries are added as they are read, so if reading fails midway the
						// cookies read before the failure stay loaded and the rest are dropped.
						mgr.cookies.addElement(new Object[] { host, Paths });
						int pathsCount = dis.readShort();
						for (int j = 0; j < pathsCount; j++) {
							String path = dis.readUTF();
							Vector cookies = new Vector();
							Paths.addElement(new Object[] { path, cookies });
							int cookieCount = dis.readInt();
							for (int k = 0; k < cookieCount; k++) {
								String name = dis.readUTF();
								String value = dis.readUTF();
								long expires = dis.readLong();
								cookies.addElement(new Object[] { name, value,
										new long[] { expires } });
							}
						}
					}
				} catch (Exception e) {
					/* empty */
				} finally {
					TextUtil.close((InputStream) dis);
					TextUtil.close(bis);
				}
			}
		}
		return instance;
	}

	/**
	 * The cookie list is filled through mergeCookies, so a "deleted" value creates no cookie in
	 * the new entry.
	 */
	private static final Object[] newCookieEntry(String path, Vector names,
			Vector values, long expires) {
		Vector VCookies = new Vector();
		mergeCookies(VCookies, names, values, expires);
		return new Object[] { path, VCookies };
	}

	/**
	 * An empty domain stores nothing. The path is normalized to end with '/', e.g. "/shop" becomes
	 * "/shop/", the same way queryCookies normalizes it, so stored and queried paths compare
	 * alike.
	 */
	private final void storeCookies(String domain, String path, Vector Names,
			Vector Values, long expires) {
		if (!TextUtil.isEmpty(domain)) {
			if (TextUtil.isEmpty(path))
				path = "/";
			else if (!path.endsWith("/"))
				path = new StringBuffer().append(path).append("/").toString();
			int i = 0;
			while (i < cookies.size()) {
				Object[] item = (Object[]) cookies.elementAt(i);
				// Domains compare by exact equality here, unlike the domainMatches test used when
				// reading.
				if (domain.equals((String) item[0])) {
					Vector VPaths = (Vector) item[1];
					int j = 0;
					// Within the equal domain this either merges into the path with the same
					// string or appends a new path entry, and returns in both cases, so the code
					// after the outer loop runs only when no domain is equal.
					for (;;) {
						if (j >= VPaths.size()) {
							VPaths.addElement(newCookieEntry(path, Names,
									Values, expires));
							return;
						}
						Object[] pathItem = (Object[]) VPaths.elementAt(j);
						if (path.equals((String) pathItem[0])) {
							mergeCookies((Vector) pathItem[1], Names, Values,
									expires);
							return;
						}
						j++;
					}
				}
				i++;
			}
			Object[] domainItem = new Object[] { domain, new Vector() };
			Vector v = (Vector) domainItem[1];
			v.addElement(newCookieEntry(path, Names, Values, expires));
			cookies.addElement(domainItem);
		}
	}

	/**
	 * Names and Values are parallel lists; for each index the cookie with that name is looked up
	 * in the path's list, then updated in place or added, and every cookie touched gets the same
	 * expires.
	 */
	private static final void mergeCookies(Vector VCookies, Vector Names,
			Vector Values, long expires) {
		int cookiesCount = VCookies.size();
		for (int i = 0; i < Names.size(); i++) {
			String name = (String) Names.elementAt(i);
			String value = (String) Values.elementAt(i);
			Object[] o = null;
			for (int j = 0; j < cookiesCount; j++) {
				o = (Object[]) VCookies.elementAt(j);
				if (name.equals(o[0]))
					break;
				o = null;
			}
			// the value "deleted" removes a stored cookie
			if ("deleted".equals(value)) {
				if (o != null)
					VCookies.removeElement(o);
			} else if (o == null) {
				Object[] cookie = new Object[3];
				fillCookie(cookie, name, value, expires);
				VCookies.addElement(cookie);
			} else
				fillCookie(o, name, value, expires);
		}
	}

	/**
	 * Each call stores a new one-element expiry array, so arrays handed out earlier by
	 * queryCookies keep the old value.
	 */
	private final static void fillCookie(Object[] Cookie, String name,
			String value, long expires) {
		Cookie[0] = name;
		Cookie[1] = value;
		Cookie[2] = new long[] { expires };
	}

	/**
	 * Clears the stored record too, since save then serializes an empty list with a count of 0.
	 */
	public final void clearAll() {
		cookies.removeAllElements();
		save();
	}

	/**
	 * stamp selects how expires is read: true parses it as a millisecond number, the form
	 * writeCookies produces; false parses it as a date through TextUtil.parseDate.
	 */
	public final void parseSetCookie(String strValue, String host,
			boolean stamp) {
		if (!TextUtil.isEmpty(strValue)) {
			long max_age_expires = 0L;
			long expires = 0L;
			String path = null;
			String domain = null;
			// Every name=value pair other than path, domain, expires, max-age and version (keys
			// compared in lower case) becomes a cookie, so one header can yield several cookies
			// that share the same attributes.
			String[] fields = TextUtil.split(strValue, ";");
			Vector Names = new Vector(1);
			Vector Values = new Vector(1);
			for (int i = 0; i < fields.length; i++) {
				String attrField = fields[i];
				int pos = attrField.indexOf("=");
				// A bare word with no '=' becomes a cookie with an empty value if
				// TextUtil.isValidName accepts it.
				if (pos == -1) {
					if (TextUtil.isValidName(attrField)) {
						Names.addElement(attrField.trim());
						Values.addElement("");
					}
				} else {
					String name = attrField.substring(0, pos);
					String value = attrField.substring(pos + 1, attrField
							.length());
					name = name == null ? "" : name.trim();
					value = value == null ? "" : value.trim();
					if (!TextUtil.isEmpty(name)) {
						String key = name.toLowerCase();
						if ("path".equals(key)) {
							if (!value.endsWith("/"))
								value = new StringBuffer().append(value).append(
										"/").toString();
							path = value;
						} else if ("domain".equals(key)) {
							// A leading dot is dropped, e.g. ".a.b" becomes "a.b".
							if (value.indexOf(".") == 0)
								value = value.substring(1);
							domain = value;
						} else if ("expires".equals(key)) {
							if (stamp) {
								try {
									expires = Long.parseLong(value);
								} catch (Exception e) {
									/* empty */
								}
							} else
								expires = TextUtil.parseDate(value);
						} else if ("max-age".equals(key)) {
							// Only positive values count: max-age=60 read at time T gives T +
							// 60000, while zero or a negative value leaves it at 0.
							int ival = TextUtil.parseInt(value);
							if (ival > 0)
								max_age_expires = System.currentTimeMillis()
										+ ival * 1000L;
						} else if (!"version".equals(key)
								&& TextUtil.isValidName(name)) {
							Names.addElement(name);
							Values.addElement(value);
						}
					}
				}
			}
			// Without a domain attribute the host is used; with one, ports are stripped from both,
			// and a domain that TextUtil.domainMatches rejects drops the whole header.
			if (TextUtil.isEmpty(domain))
				domain = host;
			else if (!TextUtil.isEmpty(host)
					&& !TextUtil.domainMatches(stripPort(host),
							stripPort(domain)))
				return;
			domain = stripPort(domain);
			// The later of the two expiries wins, e.g. expires 0 with max-age giving T + 60000
			// stores T + 60000; with neither, 0 is stored.
			storeCookies(domain, path, Names, Values,
					expires > max_age_expires ? expires : max_age_expires);
			// fillCookie copies the name and value strings into the cookie arrays, so clearing
			// these lists does not affect the stored cookies.
			Names.removeAllElements();
			Values.removeAllElements();
		}
	}

	/**
	 * Cuts at the first ':', e.g. "host:8080" becomes "host"; a name without ':' is returned
	 * unchanged. The name must not be null.
	 */
	private static final String stripPort(String name) {
		int pos = name.indexOf(':');
		if (pos != -1)
			name = name.substring(0, pos);
		return name;
	}

	/**
	 * type 0 returns a "name=value;name2=value2" String of unexpired cookies; type 1 returns a
	 * Vector of [domain, path, name, value, expiry array] for every matching cookie, expired ones
	 * included; any other type returns null. An empty domain returns null for every type.
	 */
	private final Object queryCookies(String domain, String path, byte type) {
		if (TextUtil.isEmpty(domain))
			return null;
		if (TextUtil.isEmpty(path))
			path = "/";
		else if (!path.endsWith("/"))
			path = new StringBuffer().append(path).append("/").toString();
		domain = stripPort(domain);
		StringBuffer res = null;
		Vector VRes = null;
		Object entry = null;
		switch (type) {
			case 0:
				res = new StringBuffer();
				break;
			case 1:
				VRes = new Vector();
				break;
		}
		for (int i = 0; i < cookies.size(); i++) {
			Object[] cookie_domain_item = (Object[]) cookies.elementAt(i);
			String domain_name = (String) cookie_domain_item[0];
			if (TextUtil.domainMatches(domain, domain_name)) {
				Vector VPaths = (Vector) cookie_domain_item[1];
				for (int j = 0; j < VPaths.size(); j++) {
					Object[] tmp_item = (Object[]) VPaths.elementAt(j);
					String cookie_path = (String) tmp_item[0];
					// A stored path matches when it is a prefix of the normalized request path,
					// e.g. the request "/a/b" becomes "/a/b/" and matches the stored "/" and
					// "/a/".
					if (path.startsWith(cookie_path)) {
						Vector VCookies = (Vector) tmp_item[1];
						for (int cookield = 0; cookield < VCookies.size(); cookield++) {
							Object[] item = (Object[]) VCookies
									.elementAt(cookield);
							String name = (String) item[0];
							String value = (String) item[1];
							long[] expires = (long[]) item[2];
							switch (type) {
								case 0: {
									long lValue = expires[0];
									long lTime = System.currentTimeMillis();
									// An expiry of 0 is always sent; otherwise a cookie whose
									// expiry is at or before now is skipped, since break leaves
									// only the switch.
									if (lValue != 0L && lValue <= lTime)
										break;
									res.append(name);
									// When TextUtil.isValidName rejects the value, only the name
									// is sent.
									if (TextUtil.isValidName(value)) {
										res.append("=").append(value);
									}
									res.append(";");
									break;
								}
								case 1:
									tmp_item = new Object[] { domain_name,
											cookie_path, name, value, expires };
									VRes.addElement(tmp_item);
									break;
							}
						}
					}
				}
				// most recently matched domains are kept at the front
				cookies.removeElementAt(i);
				// Removing at i and reinserting at 0 moves only the earlier entries up by one, so
				// entries after i keep their index and the loop neither skips nor repeats a
				// domain.
				cookies.insertElementAt(cookie_domain_item, 0);
			}
		}
		if (res != null) {
			// Drops the trailing ';'; when nothing matches the result is an empty string.
			if (res.length() > 0)
				res.deleteCharAt(res.length() - 1);
			return res.toString();
		}
		return VRes;
	}

	/**
	 * Returns null for an empty domain and "" when nothing matches.
	 */
	public final String getCookies(String domain, String path) {
		return (String) queryCookies(domain, path, (byte) 0);
	}

	public static String getCookieForUrl(String url) {
		CodeUtil cu = new CodeUtil(url);
		return getInstance().getCookies(cu.host, cu.path);
	}

	/**
	 * Writes each matching cookie, expired ones included, as the byte 0x46 followed by a UTF
	 * string such as "id=42;domain=a.b;path=/;expires=0", with the expiry as a millisecond number
	 * that parseSetCookie reads when stamp is true.
	 */
	public final void writeCookies(String domain, String path, DataOutputStream dos)
		throws IOException {
		Vector VCookies = (Vector) queryCookies(domain, path, (byte) 1);
		if (VCookies != null && !VCookies.isEmpty()) {
			for (int i = 0; i < VCookies.size(); i++) {
				StringBuffer buffer = new StringBuffer();
				Object[] cookie_item = (Object[]) VCookies.elementAt(i);
				buffer.append(cookie_item[2]);
				String value = (String) cookie_item[3];
				long expires = ((long[]) cookie_item[4])[0];
				if (TextUtil.isValidName(value))
					buffer.append("=").append(value);
				buffer.append(";");
				buffer.append("domain=").append(cookie_item[0]);
				buffer.append(";path=").append(cookie_item[1]);
				buffer.append(";expires=").append(expires);
				dos.writeByte(0x46);
				dos.writeUTF(buffer.toString());
			}
		}
	}

	/**
	 * A null vector writes just a count of 0, and a write failure returns null.
	 */
	private static final byte[] serialize(Vector cookies) {  
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			int count = cookies == null ? 0 : cookies.size();
			dos.writeInt(count);
			for (int i = 0; i < count; i++) {
				Object[] domain_item = (Object[]) cookies.elementAt(i);
				String domain = (String) domain_item[0];
				Vector paths = (Vector) domain_item[1];
				dos.writeUTF(domain);  
				int pathsCount = paths.size();
				dos.writeShort(pathsCount);  // 2 bytes
				for (int j = 0; j < pathsCount; j++) {
					Object[] path_item = (Object[]) paths.elementAt(j);
					String path = (String) path_item[0];
					Vector cookieItems = (Vector) path_item[1]; 
					dos.writeUTF(path);
					int cookieItemsCount = cookieItems.size();
					dos.writeInt(cookieItemsCount);  // 4 bytes
					for (int k = 0; k < cookieItemsCount; k++) {
						Object[] cookieItem = (Object[]) cookieItems.elementAt(k);
						dos.writeUTF((String) cookieItem[0]);
						dos.writeUTF((String) cookieItem[1]);
						dos.writeLong(((long[]) cookieItem[2])[0]);  // 8 bytes
					}
				}
			}
			bytes = bos.toByteArray();
		} catch (Exception e) {
			/*empty */
		} finally {
			TextUtil.close(dos);
			TextUtil.close(bos);
		}
		return bytes;
	}

	/**
	 * Saves a pruned copy; the cookies in memory, session cookies among them, stay as they are.
	 */
	public final void save() {
		Vector hostCookies = new Vector();
		// estimated record size; unexpired cookies are kept up to 3072
		int size = 0;
		size += 4;
		for (int i = 0; i < cookies.size(); i++) {
			Object[] domain_item = (Object[]) cookies.elementAt(i);
			String domain = (String) domain_item[0];
			// Each UTF string is estimated at its char count plus a 2-byte length prefix; domain
			// and path costs are added even when no cookie under them is kept.
			size += domain.length() + 2;
			Vector VPaths = (Vector) domain_item[1];
			Vector Paths = new Vector();
			for (int j = 0; j < VPaths.size(); j++) {
				Object[] path_item = (Object[]) VPaths.elementAt(j);
				String path = (String) path_item[0];
				size += path.length() + 2;
				Vector pathCookies = (Vector) path_item[1];
				Vector Cookies = new Vector();
				for (int k = 0; k < pathCookies.size(); k++) {
					Object[] cookie_item = (Object[]) pathCookies.elementAt(k);
					String name = (String) cookie_item[0];
					String value = (String) cookie_item[1];
					long expires = ((long[]) cookie_item[2])[0];
					// A session cookie has expires 0, which is never after now, so it is skipped
					// here along with the expired ones.
					if (expires <= System.currentTimeMillis())
						continue;
					// Two 2-byte UTF prefixes plus 8 for the long, e.g. name "id" with value "42"
					// costs 16.
					int cookieItemSize = name.length() + value.length() + 12;
					// Reaching the cap stops only the rest of this path's cookies; later paths and
					// domains are still tried, and smaller cookies there may fit.
					if (size + cookieItemSize > 3072)
						break;
					size += cookieItemSize;
					Cookies.addElement(cookie_item);
				}
				if (Cookies.size() > 0) {
					size += 4  /*Cookies.size()*/;
					Paths.addElement(new Object[]{path, Cookies});
				}
			}
			if (Paths.size() > 0) {
				size += 4;
				hostCookies.addElement(new Object[]{domain, Paths});
			}
		}
		byte[] bytes = serialize(hostCookies);
		AppSettings.saveDefaultRecord(bytes);
	}

	/**
	 * Only header indexes 0 to 15 are scanned, and each Set-Cookie value is parsed with stamp
	 * false, so expires is read as a date. The path argument is passed as the host, so it is what
	 * the domain defaults to and is matched against. Any exception ends the scan and keeps the
	 * cookies parsed before it.
	 */
	public final void saveFromResponse(String path, HttpConnection connection) {
		Vector VNames = null;
		try {
			for (int i = 0; i < 16; i++) {
				String key = connection.getHeaderFieldKey(i);
				if (key != null && key.length() != 0
						&& "set-cookie".equals(key.toLowerCase())) {
					if (VNames == null) {
						VNames = new Vector();
					}
					String value = connection.getHeaderField(i);
					parseSetCookie(value, path, false);
				}
			}
		} catch (Throwable e) {
			/* empty */
		}
	}

	/**
	 * The Cookie property is set only when TextUtil.isValidName accepts the joined string; any
	 * error is swallowed, so the request then goes out without cookies.
	 */
	public final void applyCookies(String host, String path, HttpConnection connection) {
		try {
			String cookies = getCookies(host, path);
			if (TextUtil.isValidName(cookies))
				connection.setRequestProperty("Cookie", cookies);
		} catch (Throwable t) {
			/* empty */
		}
	}

	/**
	 * Replaces the instance with an empty one and sets loaded, so the next getInstance reloads
	 * from the stored record and cookies held only in memory are lost.
	 */
	public static void cinitclone() {
		instance = new CookieManager();
		loaded = true;
	}

	/**
	 * After this, getInstance returns null until cinitclone runs again.
	 */
	public static void clears() {
		instance = null;
		loaded = false;
	}
}
