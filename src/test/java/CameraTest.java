/*
 * Drives the static Camera directly, with no emulator, to check three things: how the frame grows
 * and shrinks between screens, how scroll changes wait for a moving frame, and how a speech bubble
 * times out. Camera keeps its state in static fields, so reset gives every test a fixed random
 * seed and a fresh scene before it runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class CameraTest {
	@Before
	public void reset() {
		HugoIceCave.random = new Random(1);
		Camera.resetScene(false);
	}

	/**
	 * Stops after at most 20 frames, so a mode that never comes fails the assert instead of
	 * looping forever.
	 */
	private static void updateUntil(int mode) {
		for (int i = 0; i < 20 && Camera.mode != mode; i++) {
			Camera.update();
		}
		assertEquals(mode, Camera.mode);
	}

	@Test
	public void fromIdleTheFrameGrowsAtOnceWhileOpenItShrinksFirst() {
		Camera.moveTo(88, 88, 100, 40, 1, true);
		Camera.update();
		assertEquals(Camera.MODE_MOVING_OUT, Camera.mode);
		// One update from idle already grows the width: 100 scaled by ANIM_STEP in 8.8 fixed
		// point.
		assertEquals(100 * Camera.ANIM_STEP >> 8, Camera.currentSize[0]);
		updateUntil(Camera.MODE_ARRIVED);
		assertArrayEquals(new int[] {100, 40}, Camera.currentSize);

		// A move while the frame is open first shrinks it. The screen stays 1 until the frame is
		// idle at size 0, and only the next update switches to screen 2.
		Camera.moveTo(88, 90, 60, 30, 2, false);
		assertEquals(Camera.MODE_MOVING_BACK, Camera.mode);
		assertEquals(1, Camera.getScreen());
		updateUntil(Camera.MODE_IDLE);
		assertArrayEquals(new int[] {0, 0}, Camera.currentSize);
		Camera.update();
		assertEquals(2, Camera.getScreen());
		updateUntil(Camera.MODE_ARRIVED);
		assertArrayEquals(new int[] {60, 30}, Camera.currentSize);
	}

	@Test
	public void scrollChangesWaitForTheMovingFrameAndRowsClamp() {
		Camera.setRowHeight(17);
		Camera.moveTo(88, 88, 100, 40, 1, true);
		// While the frame moves, both the row limit and the scroll target are held back, and the
		// first update applies them.
		Camera.setMaxRow(4);
		Camera.setScrollTarget(2);
		assertEquals(0, Camera.maxRow);
		assertEquals(0, Camera.getScrollRow());
		Camera.update();
		assertEquals(4, Camera.maxRow);
		assertEquals(2, Camera.getScrollRow());

		// Three downs from row 2 stop at the limit 4, and six ups stop at 0.
		Camera.scrollDown();
		Camera.scrollDown();
		Camera.scrollDown();
		assertEquals(4, Camera.getScrollRow());
		for (int i = 0; i < 6; i++) {
			Camera.scrollUp();
		}
		assertEquals(0, Camera.getScrollRow());

		updateUntil(Camera.MODE_ARRIVED);
		Camera.moveBack();
		updateUntil(Camera.MODE_IDLE);
		// The row limit set while idle is still 3 after an update that applies only the deferred
		// scroll target.
		Camera.setMaxRow(3);
		Camera.moveTo(88, 88, 100, 40, 1, true);
		Camera.setScrollTarget(1);
		Camera.update();
		assertEquals("a deferred target alone keeps the last row", 3, Camera.maxRow);
		assertEquals(1, Camera.getScrollRow());
	}

	@Test
	public void aBubbleIgnoresAnotherAndHidesAfterItsTimer() {
		// A timer of 0 would show up in bubbleManual, so a false value shows that the second call,
		// made while the first bubble was up, was dropped.
		Camera.showBubble(10, "", 0, 0, 0, 0);
		Camera.showBubble(0, "", 0, 0, 0, 0);
		assertFalse("the second bubble is ignored", Camera.bubbleManual);
		for (int i = 0; i < 10; i++) {
			Camera.update();
		}
		// The bubble stays up through its 10 frames and is gone on the 11th.
		assertTrue(Camera.bubbleShowing);
		Camera.update();
		assertFalse(Camera.bubbleShowing);
		for (int i = 0; i < 10; i++) {
			Camera.update();
		}
		assertFalse(Camera.isBubbleShowing());

		// hideBubble before any update still leaves the bubble hidden after the next update.
		Camera.showBubble(0, "", 0, 0, 0, 0);
		Camera.hideBubble();
		Camera.update();
		assertFalse("a bubble hidden before it moved ends too", Camera.isBubbleShowing());
	}
}
