/*
 * Starts with 2 lives. A timer of 3 on cracking block 12 makes it sink under Hugo, who drowns and
 * returns to column 1, row 4 with 1 life. With lives set to 0 and idleTimer moved from calm's far
 * negative value to 95, the next lost life takes lives to -1. The game then returns to the main
 * menu on screen 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LifeTest {
	@Test
	public void sinkingAndStonesCostLivesUntilTheGameIsOver() throws Exception {
		Game game = new Game();
		game.play();
		Object level = game.level();
		assertEquals(2, game.num(level, "lives"));
		game.jump(Game.RIGHT);
		game.ints(level, "cellTimer")[12] = 3;
		game.ints(level, "cellState")[12] = 1;
		Game.waitFor("Hugo to drown", () -> game.num(level, "hugoOp") == 5);
		Game.waitFor("Hugo back at the start", game::levelIdle);
		assertEquals(1, game.num(level, "lives"));
		assertEquals(1, game.num(level, "gridCol"));
		assertEquals(4, game.num(level, "gridRow"));

		game.set(level, "lives", 0);
		game.calm();
		game.jump(Game.RIGHT);
		game.set(level, "idleTimer", 95);
		Game.waitFor("the game to be over", () -> game.num(level, "lives") == -1);
		Game.waitFor("the menu", () -> game.num(game.canvas, "state") == 1 && game.menuIdle());
		assertEquals(1, game.num("Camera", "screen"));
	}
}
