package b.cn.uc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeUtilTest {


	@Test
	public void resolvesRelativeLinksAgainstPage() {
		CodeUtil page = new CodeUtil("http://h.example/dir/page.wml?q=1");
		assertEquals("http://h.example/dir/img/a.png", CodeUtil.resolveUrl(page, "img/a.png"));
		assertEquals("http://h.example/up.html", CodeUtil.resolveUrl(page, "../up.html"));
		assertEquals("http://h.example/root", CodeUtil.resolveUrl(page, "/root"));
		// A query-only reference keeps the page's path and replaces only its query.
		assertEquals("http://h.example/dir/page.wml?p=2", CodeUtil.resolveUrl(page, "?p=2"));
		// A scheme-relative reference takes the page's scheme.
		assertEquals("http://cdn.example/x", CodeUtil.resolveUrl(page, "//cdn.example/x"));
		assertEquals("mailto:a@b.example", CodeUtil.resolveUrl(page, "mailto:a@b.example"));
		// A blank reference resolves to an empty string, not to the page.
		assertEquals("", CodeUtil.resolveUrl(page, " "));
	}

	@Test
	public void storedLinksAreShortOnOwnOriginAndResolveBack() {
		CodeUtil page = new CodeUtil("http://h.example/dir/page.html");
		String origin = "http://h.example";
		String stored = CodeUtil.resolveLink(page, origin, "b.html");
		// On the page's own origin the stored form is an absolute path, which resolve() turns back
		// into the full address.
		assertEquals("/dir/b.html", stored);
		assertTrue(CodeUtil.isRelative(stored));
		assertEquals("http://h.example/dir/b.html", CodeUtil.resolve(origin, stored));
		assertEquals("http://other.example/c", CodeUtil.resolveLink(page, origin, "http://other.example/c"));
		// A link with a scheme is never relative.
		assertFalse(CodeUtil.isRelative("ext:bmk"));
		assertEquals("http://h.example/i.png", CodeUtil.applyBase(origin, CodeUtil.resolvePath(page, "../i.png")));
	}
}
