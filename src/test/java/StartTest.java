/*
 * Checks the start order: the canvas is first in state 3 (the splash), then in state 1 with the
 * intro showing, then in the main menu. It then checks the five main menu labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenIntroThenMenuWithItsLabels() throws Exception {
		Game game = new Game();
		assertEquals("the splash comes first", 3, game.num(game.canvas, "state"));
		Game.waitFor("the intro", () -> game.num(game.canvas, "state") == 1);
		assertTrue(game.is(game.menu(), "inIntro"));
		game.toMenu();
		Object menu = game.menu();
		assertEquals("Play", game.get(menu, "mainPlayText"));
		assertEquals("Highscore", game.get(menu, "mainHighscoreText"));
		assertEquals("Instructions", game.get(menu, "mainInstructionsText"));
		assertEquals("Options", game.get(menu, "mainOptionsText"));
		assertEquals("Exit", game.get(menu, "mainExitText"));
	}
}
