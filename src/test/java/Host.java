import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots GameMIDlet in this JVM inside MicroEmulator, as org.microemu.app.Headless does, and drives
 * it as a player would: keys go through the emulator's event thread, the game's own thread paints.
 * Surefire gives each test class a fresh JVM, so the game's static state starts clean.
 */
final class Host {

	static GameMIDlet midlet;
	static GameCanvas canvas;
	static Game game;
	static String lastRequest;
	static DisplayComponent display;

	/** Starts the emulator and the MIDlet; extra arguments go before the MIDlet's class name. */
	static void boot(String... args) {
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent dc = new NoUiDisplayComponent();
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { lastRequest = url; return false; }
		};
		display = context.getDisplayComponent();
		Common common = new Common(context);
		ArrayList params = new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml"));
		params.addAll(Arrays.asList(args));
		params.add("GameMIDlet");
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		common.initMIDlet(true);
		waitFor("the MIDlet shows its canvas", new Check() { public boolean ok() {
			return GameMIDlet.instance != null && access() != null && access().getCurrent() == GameMIDlet.instance.canvas;
		} });
		midlet = GameMIDlet.instance;
		canvas = midlet.canvas;
		game = canvas.game;
	}

	/** Boots, answers the sound question with the right soft key (sound off) and waits for the title. */
	static void toTitle(String... args) {
		boot(args);
		soundQuestion();
		key(-7);
		screen(2);
	}

	/** Waits for the sound question, past the logo (whose last frame would swallow the key). */
	static void soundQuestion() {
		waitFor("the sound question", new Check() { public boolean ok() { return !OrderClient.showingLogo && OrderClient.showingSound && GameCanvas.animStep > 20; } });
	}

	/** From the title: new game, confirmed, up to the map. */
	static void newGame(String... args) {
		toTitle(args);
		startNewGame();
	}

	/** On the title: new game, confirmed, up to the map. */
	static void startNewGame() {
		key(-4);
		key(-5);
		screen(13);
		key(-6);
		settle();
	}

	/** Waits for the map, closing the dialogs of the events that entering it fires. */
	static void settle() {
		waitFor("the map", new Check() { public boolean ok() {
			frames(2);
			if (GameCanvas.currentScreen == 10) {
				key(-5);
			}
			return GameCanvas.currentScreen == 7 && !game.busy;
		} });
	}

	/** The colour of the emulator's screen at (x, y), read between two frames. */
	static int pixel(final int x, final int y) {
		final int[] rgb = new int[1];
		run(new Runnable() { public void run() {
			rgb[0] = ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
		} });
		return rgb[0];
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Waits, as a player would, until no message blocks the keys, presses and releases a key, waits
	 * until the game has taken it, then lets one frame pass.
	 */
	static void key(int code) {
		waitFor("the message to go", new Check() { public boolean ok() { return canvas == null || !canvas.busy; } });
		access().keyPressed(code);
		access().keyReleased(code);
		run(new Runnable() { public void run() { } });
		frames(1);
	}

	/** Holds a key down for n frames. */
	static void hold(int code, int n) {
		access().keyPressed(code);
		frames(n);
		access().keyReleased(code);
		frames(1);
	}

	/** Runs r on the emulator's event thread, between two frames, and waits for it. */
	static void run(final Runnable r) {
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				done[0] = true;
			}
		});
		waitFor("the event thread", new Check() { public boolean ok() { return done[0]; } });
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}

	/** Lets n whole frames of the game pass (a frame counts once the next one has begun). */
	static void frames(int n) {
		final int end = GameCanvas.blinkTick + n + 1;
		waitFor(n + " frames", new Check() { public boolean ok() { return GameCanvas.blinkTick >= end; } });
	}

	static void screen(final int s) {
		waitFor("screen " + s, new Check() { public boolean ok() { return GameCanvas.currentScreen == s; } });
	}

	interface Check {
		boolean ok();
	}

	static void waitFor(String what, Check c) {
		long end = System.currentTimeMillis() + 60000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (screen " + GameCanvas.currentScreen + ")");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
