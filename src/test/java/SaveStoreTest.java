/*
 * Tests SaveStore's key and value pairs, first in memory and then in the emulator's record store.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveStoreTest {
	@Test
	public void intsKeepTheirCheckByteUnderLowerCaseKeys() {
		// Keys are lowercased, so "Best", "BEST" and "best" name one entry, and the second putInt
		// replaces its value.
		SaveStore.putInt("Best", 123456789);
		assertEquals(123456789, SaveStore.getChecksummedInt("BEST"));
		SaveStore.putInt("best", -2);
		assertEquals(1, SaveStore.keys.size());
		assertEquals(-2, SaveStore.getChecksummedInt("best"));
		// Byte 4 is the check byte after the four value bytes, and once it no longer matches, the
		// read gives 0.
		SaveStore.getBytes("best")[4]++;
		assertEquals("a corrupted check byte gives 0", 0, SaveStore.getChecksummedInt("best"));
	}

	@Test
	public void saveAllOverwritesPairsThenAppendsAndLoadAllReadsThemBack() throws Exception {
		Game game = new Game();
		String name = (String) game.get("SaveStore", "storeName");
		RecordStore store = RecordStore.openRecordStore(name, false);
		// Keys and values sit in alternate records, 12 pairs in all: 5 names, 5 scores and 2
		// options.
		assertEquals("five names, five scores and two options", 24, store.getNumRecords());
		store.closeRecordStore();

		// saveAll writes "vibra" again in its own place, record 21, and appends the new key
		// "extra" as record 25 with its value in 26.
		game.call("SaveStore", "putInt", "vibra", 0);
		game.call("SaveStore", "putString", "extra", "x");
		game.call("SaveStore", "saveAll");
		store = RecordStore.openRecordStore(name, false);
		assertEquals(26, store.getNumRecords());
		assertEquals("vibra", new String(store.getRecord(21)));
		assertEquals("extra", new String(store.getRecord(25)));
		store.closeRecordStore();

		((Vector<?>) game.get("SaveStore", "keys")).removeAllElements();
		((Vector<?>) game.get("SaveStore", "values")).removeAllElements();
		game.call("SaveStore", "loadAll");
		assertEquals(0, game.call("SaveStore", "getChecksummedInt", "vibra"));
		assertEquals(20000, game.call("SaveStore", "getChecksummedInt", "hs1i"));
		assertEquals("x", game.call("SaveStore", "getString", "extra"));
	}
}
