import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Declining the offer of the second part with the right soft key ends the game, as coded. */
public class OfferExitTest {

	@Test
	public void theRightSoftKeyOnTheOfferExits() {
		Host.newGame();
		MapPlayTest.game = Host.game;
		MapPlayTest.goTo(11, 320, 44, 0);
		Host.hold(-1, 4);
		Host.screen(51);
		assertEquals(11, Host.game.stage);
		Host.access().keyPressed(-7);
		Host.waitFor("the MIDlet to end", new Host.Check() { public boolean ok() { return GameMIDlet.instance == null; } });
	}
}
