/*
 * Runs the game's MIDlet lifecycle and frame loop. The constructor builds the canvas, stores
 * itself in the static instance and starts a thread whose run loop sleeps frameDelay milliseconds
 * and then asks the canvas to repaint. startApp makes that canvas the current display, and exitApp
 * shuts the MIDlet down through instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
	implements Runnable {

	/**
	 * Pause in milliseconds between repaints; it is read on each pass of the loop, so changing it
	 * takes effect on the next frame.
	 */
	static short frameDelay = 60;
	static GameMIDlet instance;
	GameCanvas canvas;
	Thread     thread;

	public GameMIDlet() {
		this.canvas = new GameCanvas();
		GameMIDlet.instance = this;
		thread     = new Thread(this);
		thread.start();
	}

	public void startApp() {

		final Display display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void openBrowser() {
		try {
			this.platformRequest("http://publisher.example/gamecms/go/jpgd");
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void run() {

		while (true) {

			// Any exception is swallowed inside the loop, so a failed sleep or repaint never stops
			// the frame thread.
			try {
				Thread.sleep(frameDelay);
				canvas.repaint();
			}
			catch (Exception e) {
				// may be InterruptedException
			}
		}
	}
}
