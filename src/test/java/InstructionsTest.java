/*
 * Opens Instructions (menu row 2, camera screen 2) and checks the text is wrapped into more than
 * five lines, none of them null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest {
	@Test
	public void wrappedTextScrollsAndFireGoesBack() throws Exception {
		Game game = new Game();
		game.toMenu();
		game.choose(2);
		Game.waitFor("the instructions", () -> game.num("Camera", "screen") == 2 && game.menuIdle());
		Object menu = game.menu();
		String[] lines = (String[]) game.get(menu, "lines");
		assertTrue("the text is wrapped into lines", lines.length > 5);
		for (String line : lines) {
			assertNotNull("wrapText fills every line countLines counted", line);
		}
		assertTrue(lines[0], lines[0].startsWith("Jump from ice block"));
		// Holding a key scrolls frame by frame, so the test waits for a scroll of 10 or more
		// before it releases, then scrolls back to 0.
		game.hold(Game.DOWN, "scrolling down", () -> game.num(menu, "instructionsScroll") >= 10);
		game.hold(Game.UP, "scrolling back up", () -> game.num(menu, "instructionsScroll") == 0);
		game.press(Game.FIRE);
		Game.waitFor("the main menu", () -> game.num("Camera", "screen") == 1 && game.menuIdle());
		// Back on the main menu, the cursor is still on row 2, the Instructions row.
		assertEquals(2, game.num("Camera", "scrollRow"));
	}
}
