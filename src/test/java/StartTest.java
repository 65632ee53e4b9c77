/*
 * Boots the game, answers the sound question with -6, which turns sound on, and goes through
 * screen 20 to title screen 2, then checks two pixels of the title's drawing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start job: logo, sound question, publisher animation, loading, title. */
public class StartTest {

	@Test
	public void startAnswersTheSoundQuestionAndReachesTheTitle() {
		Host.boot();
		assertEquals(-3, GameCanvas.currentScreen);
		Host.soundQuestion();
		assertTrue(OrderClient.showingCase);
		Host.key(-6);
		assertTrue(GameCanvas.soundOn);
		assertTrue(!OrderClient.showingSound);
		Host.screen(20);
		Host.screen(2);
		Host.frames(3);
		assertEquals(0x182030, Host.pixel(10, 10));
		assertEquals(0xd8b070, Host.pixel(120, 295));
	}
}
