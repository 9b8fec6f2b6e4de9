/*
 * On a fresh start, opens Highscore (menu row 1, camera screen 3) and checks the five default
 * names and scores, the same pairs the save store holds from the first start.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HighscoreTest {
	@Test
	public void showsTheSavedDefaultsOnAFirstStart() throws Exception {
		Game game = new Game();
		game.toMenu();
		game.choose(1);
		Game.waitFor("the highscores", () -> game.num("Camera", "screen") == 3 && game.menuIdle());
		assertArrayEquals(new String[] {"frosty", "snowy", "polar", "glacier", "hugo"},
				(String[]) game.get(game.menu(), "highscoreNames"));
		assertArrayEquals(new int[] {20000, 15000, 10000, 7500, 5000}, game.ints(game.menu(), "highscoreScores"));
	}
}
