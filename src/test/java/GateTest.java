/*
 * Plays the level's exit gate in one emulated game, which both tests share because it starts once
 * in @BeforeClass. Each test places items, walks Hugo to block 5 below the exit and jumps up into
 * the gate. There it picks entries from a ring of nine, where entry 8 confirms. The tests may run
 * in either order, so the second reads the current level instead of assuming level 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class GateTest {
	static Game game;
	static Object level;

	@BeforeClass
	public static void start() throws Exception {
		game = new Game();
		game.play();
		level = game.level();
	}

	/** From the start tile over the blocks to block 5, below the exit. */
	void toTheExitBlock() throws Exception {
		// Right, up, up and then five rights take Hugo from the start tile to column 7.
		game.jump(Game.RIGHT);
		game.jump(Game.UP);
		game.jump(Game.UP);
		for (int i = 0; i < 5; i++) {
			game.jump(Game.RIGHT);
		}
		assertEquals(7, game.num(level, "gridCol"));
	}

	void enterGate() throws Exception {
		game.jump(Game.UP);
		// The gate is usable once the level is in state 1, the fade has ended and panelOpen has
		// reached 256.
		Game.waitFor("the gate", () -> game.num(level, "state") == 1 && !game.is(level, "fadingScreen")
				&& game.num(level, "panelOpen") == 256);
	}

	/**
	 * Presses once, then waits until the field shows the effect, because a key is handled on a
	 * later frame.
	 */
	void gate(int key, String field, int expected) throws Exception {
		game.press(key);
		Game.waitFor(field + " " + expected, () -> game.num(level, field) == expected);
	}

	/** Moves the cursor to an entry of the ring (8 is the confirm mark) and presses up. */
	void choose(int entry) throws Exception {
		while (game.num(level, "guessCursor") != entry) {
			int from = game.num(level, "guessCursor");
			// The cursor wraps at nine entries, so a right press from 8 goes to 0.
			gate(Game.RIGHT, "guessCursor", (from + 1) % 9);
		}
		game.press(Game.UP);
	}

	@Test
	public void theCollectedOrderOpensTheGate() throws Exception {
		game.calm();
		game.putItem(12, 2);
		game.putItem(6, 6);
		toTheExitBlock();
		// Only two of the three required items are collected, so the up jump is refused and Hugo
		// stays on row 2.
		game.press(Game.UP);
		Thread.sleep(300);
		assertEquals("the exit is closed", 2, game.num(level, "gridRow"));
		// The third item is picked up by hopping left onto cell 4 and back again.
		game.putItem(4, 4);
		game.jump(Game.LEFT);
		game.jump(Game.RIGHT);
		assertEquals(3, game.num(level, "collectedCount"));
		enterGate();
		// Guesses 2, 6, 4, the order of collection. To reach 4 from 6 it steps left twice instead
		// of going around the ring.
		choose(2);
		choose(6);
		gate(Game.LEFT, "guessCursor", 5);
		gate(Game.LEFT, "guessCursor", 4);
		game.press(Game.UP);
		choose(8);
		// Level index 1 is the second level.
		Game.waitFor("level 2", () -> game.num(level, "level") == 1 && game.levelIdle());
		assertEquals(2500, game.num(level, "score"));
		assertEquals("Level 2", game.get(level, "messageLine1"));
	}

	@Test
	public void confirmWaitsForAWholeGuessAndAWrongOrderReplaysTheLevel() throws Exception {
		int levelBefore = game.num(level, "level");
		game.calm();
		game.toStart();
		int[] collected = game.ints(level, "collectedItems");
		// Writes the collected order 0, 1, 2 straight into the level, so no items need to be
		// picked up.
		collected[0] = 0;
		collected[1] = 1;
		collected[2] = 2;
		game.set(level, "collectedCount", 3);
		toTheExitBlock();
		enterGate();
		// Up adds the entry under the cursor, here 0, as a guess and marks it as used with 128.
		gate(Game.UP, "guessCount", 1);
		assertEquals(128, game.ints(level, "guessUsed")[0]);
		// Confirm with one guess out of three changes nothing: the phase stays 0 and the guess
		// stays.
		choose(8);
		assertEquals("confirm is ignored", 0, game.num(level, "gatePhase"));
		assertEquals(1, game.num(level, "guessCount"));
		// Down takes back the last guess and clears its used mark.
		gate(Game.DOWN, "guessCount", 0);
		assertEquals("removing a guess frees the item", 0, game.ints(level, "guessUsed")[0]);
		// Guesses 1, 0, 2, which differs from the collected 0, 1, 2 in its first two places.
		choose(1);
		choose(0);
		choose(2);
		assertEquals(3, game.num(level, "guessCount"));
		choose(8);
		Game.waitFor("the message", () -> "Wrong order!".equals(game.get(level, "messageLine1"))
				&& game.is(level, "messageShowing"));
		Game.waitFor("the same level again", game::levelIdle);
		assertEquals(levelBefore, game.num(level, "level"));
		assertEquals(0, game.num(level, "collectedCount"));
	}
}
