/*
 * Starts the game, picks main menu row 4 (Exit), and checks that MicroEmulator drops the MIDlet,
 * its canvas field and its context.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Game game = new Game();
		game.toMenu();
		game.choose(4);
		Game.waitFor("MicroEmulator to be told", () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
		assertNull(game.get(game.midlet, "canvas"));
		assertNull(MIDletBridge.getMIDletContext(game.midlet));
	}
}
