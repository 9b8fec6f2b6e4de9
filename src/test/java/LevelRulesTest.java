/*
 * Shares one emulated level across both tests. Before each test it waits for Hugo to stand, stops
 * random events and sets him back on the start tile, so each test starts from the same spot.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LevelRulesTest {
	static Game game;
	static Object level;

	@BeforeClass
	public static void start() throws Exception {
		game = new Game();
		game.play();
		level = game.level();
	}

	@Before
	public void fromTheStart() throws Exception {
		Game.waitFor("Hugo standing", game::levelIdle);
		game.calm();
		game.toStart();
	}

	@Test
	public void anExtraLifeAtTheThresholdWhichDoublesAndNonePastFour() throws Exception {
		// 2 lives, a score of 9800 and a threshold of 10000. Collecting the vase lifts the score
		// past the threshold, which gives a third life and doubles the threshold to 20000.
		game.set(level, "lives", 2);
		game.set(level, "score", 9800);
		game.set(level, "scoreThr", 10000);
		game.putItem(12, 1);
		game.jump(Game.RIGHT);
		assertEquals(3, game.num(level, "lives"));
		assertEquals(20000, game.num(level, "scoreThr"));

		// At 4 lives, crossing 20000 gives no fifth life, yet the threshold still doubles to
		// 40000.
		game.set(level, "lives", 4);
		game.set(level, "score", 19800);
		game.putItem(13, 2);
		game.jump(Game.RIGHT);
		assertEquals(4, game.num(level, "lives"));
		assertEquals("the threshold still doubles", 40000, game.num(level, "scoreThr"));
	}

	@Test
	public void aCrackingBlockHoldsHugoASunkOneDrownsHim() throws Exception {
		int lives = game.num(level, "lives");
		// A huge timer keeps block 12 cracking (state 1) for the whole test, and Hugo lands and
		// stands on it.
		game.ints(level, "cellTimer")[12] = 1000000;
		game.ints(level, "cellState")[12] = 1;
		game.jump(Game.RIGHT);
		Thread.sleep(300);
		assertEquals(0, game.num(level, "hugoOp"));
		assertEquals(lives, game.num(level, "lives"));

		// A block in state 2 drowns Hugo (hugoOp 5). It uses press rather than jump because jump
		// waits for a normal landing. Hugo then comes back to the start with one life less.
		game.ints(level, "cellTimer")[13] = 1000000;
		game.ints(level, "cellState")[13] = 2;
		game.press(Game.RIGHT);
		Game.waitFor("Hugo to drown", () -> game.num(level, "hugoOp") == 5);
		Game.waitFor("Hugo back at the start", game::levelIdle);
		assertEquals(lives - 1, game.num(level, "lives"));
	}
}
