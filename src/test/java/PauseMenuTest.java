/*
 * Walks the map's pause menu, screen 3, by key codes: -6 opens it, -2 steps down and -5 opens the
 * entry held in GameCanvas.animStep. Entry 2 opens screen 5 and entry 3 opens screen 4, and -7
 * brings either back to screen 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The map's pause menu: resume, help, settings and back to the title after a confirmation. */
public class PauseMenuTest {

	static void open(int entry) {
		Host.key(-6);
		assertEquals(3, GameCanvas.currentScreen);
		for (int i = 0; i < entry; i++) {
			Host.key(-2);
		}
		assertEquals(entry, GameCanvas.animStep);
		Host.key(-5);
	}

	@Test
	public void pauseMenuWrapsAndOpensItsEntriesAndReturns() {
		Host.newGame();
		Host.key(-6);
		// The menu has five entries: -1 from entry 0 wraps to 4, and 56 from 4 wraps back to 0.
		Host.key(-1);
		assertEquals(4, GameCanvas.animStep);
		Host.key(56);
		assertEquals(0, GameCanvas.animStep);
		Host.key(-5);
		assertEquals(7, GameCanvas.currentScreen);
		open(2);
		assertEquals(5, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(3, GameCanvas.currentScreen);
		Host.key(-7);
		Host.key(-5);
		open(3);
		assertEquals(4, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(3, GameCanvas.currentScreen);
		Host.key(-5);
		open(4);
		assertEquals(-51, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(3, GameCanvas.currentScreen);
		Host.key(-5);
		open(4);
		Host.key(-5);
		assertEquals(21, GameCanvas.currentScreen);
		Host.screen(2);
	}
}
