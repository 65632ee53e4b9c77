import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The story's last flag: its event, then the next transition goes to the credits and the title. */
public class EndingTest {

	@Test
	public void theLastEventEndsInTheCreditsAndTheTitle() {
		Host.newGame();
		TriggerFlags.flags[34] = 1;
		Host.run(new Runnable() { public void run() { GameCanvas.setScreen((byte) 15); } });
		Host.screen(10);
		assertTrue(Host.game.storyEnded);
		Host.key(-5);
		Host.screen(18);
		Host.screen(21);
		Host.screen(2);
	}
}
