/*
 * Checks MenuScreen's five-entry highscore table without the emulator. A score equal to the lowest
 * gets rank 0 and does not enter. 450 gets rank 2, counted from 1, and inserting it shifts 400 to
 * 200 down one place and drops 100. A score below every entry is refused and leaves the table as
 * it was.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighscoreTableTest {
	@Test
	public void aScoreAboveAnEntryShiftsTheLowerOnesDownAndDropsTheLast() {
		MenuScreen menu = new MenuScreen();
		menu.highscoreNames = new String[] {"a", "b", "c", "d", "e"};
		menu.highscoreScores = new int[] {500, 400, 300, 200, 100};
		assertEquals("a tie does not enter", 0, menu.findHighscoreRank(100));
		assertEquals(2, menu.findHighscoreRank(450));
		assertTrue(menu.addHighscore(450, "new"));
		assertArrayEquals(new String[] {"a", "new", "b", "c", "d"}, menu.highscoreNames);
		assertArrayEquals(new int[] {500, 450, 400, 300, 200}, menu.highscoreScores);
		assertFalse(menu.addHighscore(50, "low"));
		assertArrayEquals(new int[] {500, 450, 400, 300, 200}, menu.highscoreScores);
	}
}
