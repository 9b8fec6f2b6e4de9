/*
 * A game over with 17000 points, which beats the second entry, leads to name entry on camera
 * screen 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {
	@Test
	public void aHighScoreIsNamedRankedShownAndSaved() throws Exception {
		Game game = new Game();
		game.play();
		Object level = game.level();
		game.set(level, "score", 17000);
		game.set(level, "lives", 0);
		game.jump(Game.RIGHT);
		game.ints(level, "cellTimer")[12] = 3;
		game.ints(level, "cellState")[12] = 1;
		Game.waitFor("name entry", () -> game.num(game.canvas, "state") == 1 && game.num("Camera", "screen") == 5
				&& game.menuIdle());
		Object menu = game.menu();
		// Fire enters 'a' at index 0, right moves to 1, and fire enters 'b'. Two lefts then go
		// from 1 to 0 and wrap to 29, the confirm mark.
		game.press(Game.FIRE);
		game.press(Game.RIGHT);
		game.press(Game.FIRE);
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		assertEquals("the confirm mark", 29, game.num(menu, "charIndex"));
		game.press(Game.FIRE);
		Game.waitFor("the highscores", () -> game.num("Camera", "screen") == 3);
		assertArrayEquals(new String[] {"frosty", "ab", "snowy", "polar", "glacier"},
				(String[]) game.get(menu, "highscoreNames"));
		assertArrayEquals(new int[] {20000, 17000, 15000, 10000, 7500}, game.ints(menu, "highscoreScores"));
		// The new entry is highlighted on row 2, its rank counted from 1, and saved under hs2i.
		assertEquals("highlighted", 2, game.num(menu, "highlightRow"));
		assertEquals(Integer.valueOf(17000), game.savedInt("hs2i"));
	}
}
