import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void aMissingKeyShowsItselfAndANonNumberCountsZero() {
		assertEquals("NoSuchKey", Language.lookup("NoSuchKey"));
		Language.keys.addElement("Lives");
		Language.values.addElement("3");
		Language.keys.addElement("Name");
		Language.values.addElement("ice");
		assertEquals(3, Language.lookupInt("Lives"));
		assertEquals(0, Language.lookupInt("Name"));
	}
}
