/*
 * Starts level 1 and checks its setup: 3 required items, a spawn base of 60 and the "Level 1"
 * message. Then Hugo lands on a vase of type 5 on cell 12, which gives 500 points, records 5 as
 * the first collected item and empties the cell. A sack on cell 13 adds only 100 and does not
 * count as collected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTest {
	@Test
	public void playStartsLevelOneAndLandingCollectsItems() throws Exception {
		Game game = new Game();
		game.play();
		Object level = game.level();
		assertEquals(0, game.num(level, "level"));
		assertEquals(3, game.num(level, "requiredCount"));
		assertEquals(60, game.num(level, "itemSpawnBase"));
		assertEquals("Level 1", game.get(level, "messageLine1"));
		game.putItem(12, 5);
		game.putItem(13, 192);
		game.jump(Game.RIGHT);
		assertEquals(2, game.num(level, "gridCol"));
		assertEquals(500, game.num(level, "score"));
		assertEquals(5, game.ints(level, "collectedItems")[0]);
		assertEquals(1, game.num(level, "collectedCount"));
		assertEquals(0, game.ints(level, "cellItem")[12]);
		game.jump(Game.RIGHT);
		assertEquals("a sack scores less", 600, game.num(level, "score"));
		assertEquals(1, game.num(level, "collectedCount"));
	}
}
