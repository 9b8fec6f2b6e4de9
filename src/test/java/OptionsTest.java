/*
 * Opens Options (menu row 3, camera screen 4). Fire toggles option 0, vibration, from 1 to 0,
 * after which Sound.effectsEnabled reads false. Choosing row 1 returns to the main menu and saves
 * "vibra" as 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void fireTogglesVibrationAndBackSavesIt() throws Exception {
		Game game = new Game();
		game.toMenu();
		game.choose(3);
		Game.waitFor("the options", () -> game.num("Camera", "screen") == 4 && game.menuIdle());
		assertEquals(1, game.ints(game.menu(), "optionValues")[0]);
		game.press(Game.FIRE);
		assertEquals(0, game.ints(game.menu(), "optionValues")[0]);
		assertEquals(false, game.is("Sound", "effectsEnabled"));
		game.choose(1);
		Game.waitFor("the main menu", () -> game.num("Camera", "screen") == 1 && game.menuIdle());
		assertEquals(Integer.valueOf(0), game.savedInt("vibra"));
	}
}
