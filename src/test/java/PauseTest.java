/*
 * Pauses a running level with the right soft key, which opens the pause menu on camera screen 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PauseTest {
	@Test
	public void softKeyPausesContinueResumesQuitLeaves() throws Exception {
		Game game = new Game();
		game.play();
		Object level = game.level();
		game.press(Game.SOFT_RIGHT);
		Game.waitFor("the pause menu", () -> game.is(level, "paused") && game.num("Camera", "mode") == 3);
		assertEquals(1, game.num("Camera", "screen"));
		// itemSpawnTimer does not move in 300 ms while paused and has changed 200 ms after
		// continuing, which shows the level stopped and resumed.
		int timer = game.num(level, "itemSpawnTimer");
		Thread.sleep(300);
		assertEquals("the level stands still", timer, game.num(level, "itemSpawnTimer"));
		game.press(Game.FIRE);
		Game.waitFor("the level again", game::levelIdle);
		Thread.sleep(200);
		assertNotEquals(timer, game.num(level, "itemSpawnTimer"));

		game.press(Game.SOFT_RIGHT);
		Game.waitFor("the pause menu", () -> game.num("Camera", "mode") == 3);
		// Down then fire picks the second pause entry, which leaves the level for the main menu.
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		Game.waitFor("the menu", () -> game.num(game.canvas, "state") == 1 && game.menuIdle());
	}
}
