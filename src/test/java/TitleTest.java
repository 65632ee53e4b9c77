/*
 * Checks title screen 2 by key codes: -4 steps through its seven entries held in
 * GameCanvas.animStep, and -5 opens one. The class boots to the title once, and each test starts
 * back on screen 2, set through Host.run. Settings, help and about are screens 4, 5 and 6, entry 1
 * opens screen 13, and -7 returns from each to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu and what it opens: settings, help, about, more games; the pause on hide. */
public class TitleTest {

	@BeforeClass
	public static void boot() {
		Host.toTitle();
	}

	@Before
	public void atTitle() {
		Host.run(new Runnable() { public void run() { GameCanvas.setScreen((byte) 2); } });
	}

	static void open(int entry) {
		for (int i = 0; i < entry; i++) {
			Host.key(-4);
		}
		assertEquals(entry, GameCanvas.animStep);
		Host.key(-5);
	}

	@Test
	public void titleMenuWrapsBothWaysAndOpensItsEntries() {
		// From entry 0, -3 wraps to 6, and key 54 moves on to 0.
		Host.key(-3);
		assertEquals(6, GameCanvas.animStep);
		Host.key(54);
		assertEquals(0, GameCanvas.animStep);
		int[] screens = {4, 5, 6};
		for (int i = 0; i < screens.length; i++) {
			open(3 + i);
			assertEquals(screens[i], GameCanvas.currentScreen);
			Host.key(-7);
			assertEquals(2, GameCanvas.currentScreen);
		}
		open(1);
		assertEquals(13, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(2, GameCanvas.currentScreen);
	}

	@Test
	public void settingsToggleTheSoundAndItsMusic() throws Exception {
		open(3);
		boolean before = GameCanvas.soundOn;
		// On settings, -1 and -6 toggle the sound, while -4 turns it on and -2 turns it off; two
		// frames pass before each check.
		Host.key(-1);
		Host.frames(2);
		assertEquals(!before, GameCanvas.soundOn);
		Host.key(-6);
		Host.frames(2);
		assertEquals(before, GameCanvas.soundOn);
		GameCanvas.soundOn = false;
		Host.key(-4);
		Host.frames(2);
		assertTrue(GameCanvas.soundOn);
		// players is private, so reflection reads it: player 0 is started while sound is on and
		// stopped once sound is off.
		java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("players");
		f.setAccessible(true);
		Player title = ((Player[]) f.get(null))[0];
		assertEquals(Player.STARTED, title.getState());
		Host.key(-2);
		Host.frames(2);
		assertFalse(GameCanvas.soundOn);
		assertTrue(title.getState() != Player.STARTED);
		Host.key(-11);
		assertEquals(2, GameCanvas.currentScreen);
	}

	@Test
	public void helpTurnsThreePagesAndStopsAtBothEnds() {
		open(4);
		Host.frames(1);
		// Help has pages 0 to 2, so four presses of -4 stop at 2 and four presses of 52 stop at 0.
		for (int i = 0; i < 4; i++) {
			Host.key(-4);
		}
		assertEquals(2, GameCanvas.animStep);
		for (int i = 0; i < 4; i++) {
			Host.key(52);
		}
		assertEquals(0, GameCanvas.animStep);
	}

	@Test
	public void aboutIsOnePage() {
		open(5);
		Host.frames(1);
		Host.key(-4);
		assertEquals(0, GameCanvas.animStep);
		assertEquals(6, GameCanvas.currentScreen);
	}

	@Test
	public void moreGamesOpensTheBrowserAndStaysOnTheTitle() {
		open(2);
		// Entry 2 sends one browser request and stays on the title.
		Host.waitFor("the browser request", new Host.Check() { public boolean ok() { return Host.lastRequest != null; } });
		assertEquals("http://publisher.example/gamecms/go/jpgd", Host.lastRequest);
		assertEquals(2, GameCanvas.currentScreen);
	}

	@Test
	public void hidingPausesAndTheRightSoftKeyReturns() {
		// hideNotify then showNotify leaves screen 9, where -5 does nothing and -7 goes back to
		// the title.
		Host.run(new Runnable() { public void run() { Host.canvas.hideNotify(); Host.canvas.showNotify(); } });
		assertEquals(9, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(9, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(2, GameCanvas.currentScreen);
	}
}
