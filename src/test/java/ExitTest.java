/*
 * Reaches the exit from the title with six presses of -4 and one of -5, which opens screen 70. -7
 * then opens the confirmation on 71, and -5 there destroys the MIDlet after one platform request
 * that Host records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit from the title: screen 70, the confirmation 71, the browser, the MIDlet destroyed. */
public class ExitTest {

	@Test
	public void exitAsksThenOpensTheBrowserAndDestroysTheMIDlet() {
		Host.toTitle();
		for (int i = 0; i < 6; i++) {
			Host.key(-4);
		}
		Host.key(-5);
		assertEquals(70, GameCanvas.currentScreen);
		Host.key(-7);
		assertEquals(71, GameCanvas.currentScreen);
		Host.access().keyPressed(-5);
		Host.waitFor("the MIDlet to end", new Host.Check() { public boolean ok() { return GameMIDlet.instance == null; } });
		assertEquals("http://publisher.example/gamecms/go/jpgd", Host.lastRequest);
	}
}
