/*
 * Tests Language's key and value lookup. A missing key returns its own name, and lookupInt gives
 * the number or 0 for text. The second test runs in the emulator and swaps MIDletResourceLoader's
 * class loader so that the language file is served from memory.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

public class LanguageTest {
	@Test
	public void aMissingKeyShowsItselfAndANonNumberCountsZero() {
		assertEquals("NoSuchKey", Language.lookup("NoSuchKey"));
		// Keys and values are added side by side, so "Lives" pairs with "3" and "Name" with "ice".
		Language.keys.addElement("Lives");
		Language.values.addElement("3");
		Language.keys.addElement("Name");
		Language.values.addElement("ice");
		assertEquals(3, Language.lookupInt("Lives"));
		assertEquals(0, Language.lookupInt("Name"));
	}

	/** The game reads its resources through the host, so the file is handed in there. */
	@Test
	public void aKeyStartingWithNAndABlankLineLoadLikeTheRest() throws Exception {
		Game game = new Game();
		// UTF-16LE text with a byte order mark and CRLF line ends. It holds a key starting with
		// lowercase n, an escaped \n inside a value, and a line of only a space and a tab between
		// the entries.
		byte[] text = "\uFEFFnextKey = \"a\\nb\"\r\n \t\r\nLastKey = \"c\"\r\n".getBytes("UTF-16LE");
		ClassLoader loader = MIDletResourceLoader.classLoader;
		MIDletResourceLoader.classLoader = new ClassLoader(loader) {
			@Override
			public InputStream getResourceAsStream(String name) {
				return name.equals("res/language.txt") ? new ByteArrayInputStream(text) : super.getResourceAsStream(name);
			}
		};
		// The loader is restored in finally so that later tests in the same JVM read the real
		// resources.
		try {
			game.call("Language", "loadLanguage");
		} finally {
			MIDletResourceLoader.classLoader = loader;
		}
		// The escaped \n in the file becomes a real newline in the value.
		assertEquals("a\nb", game.call("Language", "lookup", "nextKey"));
		assertEquals("c", game.call("Language", "lookup", "LastKey"));
	}
}
