import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, as the host does, and reaches
 * the game by reflection, since MicroEmulator loads the game's classes through its own loader.
 * A String target names a class, for its static members.
 */
public class Game {
	/**
	 * Raw key codes handed straight to keyPressed and keyReleased.
	 */
	public static final int FIRE = 53, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = 22;

	public final MIDlet midlet;
	public final Object canvas;

	public Game() throws Exception {
		// Must be set before MicroEmulator starts, or AWT may try to open a display.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"HugoIceCave"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// get fails on a null target, so the canvas is checked for null before its ready flag is
		// read.
		waitFor("the canvas to be ready", () -> get(midlet, "canvas") != null
				&& (Boolean) get(get(midlet, "canvas"), "ready"));
		canvas = get(midlet, "canvas");
	}

	public Object menu() throws Exception {
		return get(canvas, "introScreen");
	}

	public Object level() throws Exception {
		return get(canvas, "gameScreen");
	}

	private Field field(Object target, String name) throws Exception {
		// A String target is loaded through the MIDlet's loader; the test's own copy of the class
		// would hold other statics.
		Class<?> c = target instanceof String ? Class.forName((String) target, true, midlet.getClass().getClassLoader())
				: target.getClass();
		// getField finds only public fields, so every field a test reads must be public.
		return c.getField(name);
	}

	public Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof String ? null : target);
	}

	public int num(Object target, String name) throws Exception {
		return (Integer) get(target, name);
	}

	public boolean is(Object target, String name) throws Exception {
		return (Boolean) get(target, name);
	}

	public int[] ints(Object target, String name) throws Exception {
		return (int[]) get(target, name);
	}

	public void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof String ? null : target, value);
	}

	public Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof String ? Class.forName((String) target, true, midlet.getClass().getClassLoader())
				: target.getClass();
		// Matches by name and argument count only; of two overloads with the same count, whichever
		// getMethods lists first is called.
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target instanceof String ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** One press and release, latched by the canvas for exactly one frame. */
	public void press(int key) throws Exception {
		call(canvas, "keyPressed", key);
		call(canvas, "keyReleased", key);
		// Gives the game loop time to see the latched key before the next press.
		Thread.sleep(150);
	}

	public void hold(int key, String what, Callable<Boolean> until) throws Exception {
		call(canvas, "keyPressed", key);
		waitFor(what, until);
		call(canvas, "keyReleased", key);
		Thread.sleep(150);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each wait fails after 20 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The main menu, after the splash and the intro. */
	public void toMenu() throws Exception {
		waitFor("the intro", () -> num(canvas, "state") == 1 && !is(menu(), "transitioning"));
		// The intro may already be over, so FIRE is pressed only while it shows.
		if (is(menu(), "inIntro")) {
			press(FIRE);
		}
		waitFor("the main menu", () -> !is(menu(), "inIntro") && menuIdle() && num("Camera", "screen") == 1);
	}

	public boolean menuIdle() throws Exception {
		// Settled means Camera mode 3, no transition, and the scroll caught up: scrollPixels
		// equals scrollRow * rowHeight.
		return num("Camera", "mode") == 3 && !is(menu(), "transitioning")
				&& num("Camera", "scrollPixels") == num("Camera", "scrollRow") * num("Camera", "rowHeight");
	}

	/** Moves the cursor down from the top row to the given row and selects it. */
	public void choose(int row) throws Exception {
		waitFor("the menu frame", this::menuIdle);
		for (int i = 0; i < row; i++) {
			press(DOWN);
			int expected = i + 1;
			// Each row is awaited before the next press, so presses and rows moved stay in step.
			waitFor("row " + expected, () -> num("Camera", "scrollRow") == expected && menuIdle());
		}
		press(FIRE);
	}

	/** Starts level 1 from the main menu, calms it and waits until it takes keys. */
	public void play() throws Exception {
		toMenu();
		choose(0);
		waitFor("the level", () -> num(canvas, "state") == 2 && num(level(), "state") == 0);
		calm();
		waitFor("the level to take keys", this::levelIdle);
	}

	/**
	 * Stops random cracks, stones and item spawns and settles every block, so a test places what
	 * it needs itself.
	 */
	public void calm() throws Exception {
		Object l = level();
		set(l, "crackTimer", 1000000);
		set(l, "itemSpawnTimer", 1000000);
		set(l, "stoneTimer", 1000000);
		set(l, "idleTimer", -1000000);
		// Resets all 18 blocks to settled and empty.
		for (int i = 0; i < 18; i++) {
			ints(l, "cellState")[i] = 0;
			ints(l, "cellAnimOffset")[i] = 0;
			ints(l, "cellItem")[i] = 0;
		}
	}

	/** Sets Hugo back on the start tile. */
	public void toStart() throws Exception {
		Object l = level();
		int[] start = ints(l, "START_POS");
		set(l, "gridCol", 1);
		set(l, "gridRow", 4);
		set(l, "hugoDrawRow", 4);
		// targetGrabPos is in 1/256 units: a start coordinate of 3 becomes 768.
		ints(l, "targetGrabPos")[0] = start[0] << 8;
		ints(l, "targetGrabPos")[1] = start[1] << 8;
	}

	/** Puts an item (a vase type 0 to 7, or 192 for a sack) on a block. */
	public void putItem(int cell, int item) throws Exception {
		Object l = level();
		ints(l, "cellItemTimer")[cell] = 1000000;
		// A vase is stored with bit 0x80 set, so type 5 becomes 133; a sack, 192, is stored as it
		// is.
		ints(l, "cellItem")[cell] = item < 8 ? item | 0x80 : item;
		if (item < 8) {
			ints(l, "itemStatus")[item] = 64;
		}
	}

	public boolean levelIdle() throws Exception {
		Object l = level();
		// Hugo takes keys only while the level plays with no fade, no pause, Camera in mode 0 and
		// no move running.
		return num(canvas, "state") == 2 && num(l, "state") == 0 && !is(l, "fadingScreen") && !is(l, "paused")
				&& num("Camera", "mode") == 0 && !is(l, "opActive") && !is(l, "accelSpinMode")
				&& num(l, "hugoOp") == 0;
	}

	/** Hugo jumps with an arrow key and lands. */
	public void jump(int key) throws Exception {
		waitFor("Hugo standing", this::levelIdle);
		// One number per tile, 9 columns to a row: column 1, row 4 gives 37.
		int at = num(level(), "gridCol") + 9 * num(level(), "gridRow");
		press(key);
		waitFor("the jump", () -> num(level(), "gridCol") + 9 * num(level(), "gridRow") != at);
		waitFor("the landing", () -> !is(level(), "opActive") && !is(level(), "accelSpinMode"));
	}

	/** The int saved under a key in the game's record store, or null when the key is not there. */
	public Integer savedInt(String key) throws Exception {
		RecordStore store = RecordStore.openRecordStore((String) get("SaveStore", "storeName"), false);
		try {
			// Records come in pairs from id 1: an odd id holds the key, the next id its value.
			for (int i = 1; i + 1 <= store.getNumRecords(); i += 2) {
				if (new String(store.getRecord(i)).equals(key)) {
					byte[] b = store.getRecord(i + 1);
					// The first four bytes are read big-endian: 00 00 42 68 gives 17000.
					return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
				}
			}
			return null;
		} finally {
			store.closeRecordStore();
		}
	}
}
