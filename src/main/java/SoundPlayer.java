/*
 * Loads three MIDI resources into looping players when an instance is constructed, and uses static
 * methods to start one player and stop the others. The constructor must run before play, because
 * the players array is empty until then.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * This class is responsible for playing and stopping sounds.
 */

public final class SoundPlayer {

	// Name of the sounds which get loaded by the constructor.
	static String[] sounds = new String [] { "open.mid", "battle.mid", "sound1.mid" };
	/**
	 * Each entry gives the content type for the entry at the same index in sounds.
	 */
	static String[] types = new String [] { "audio/midi", "audio/midi", "audio/midi"};

	// One player for each sound.
	private static Player[] players = new Player[3];

	/**
	 * Creates, realizes and prefetches a looping player for each of the sounds.
	 */
	public SoundPlayer() {
		// A failure for one sound is printed and leaves its slot null. Loading continues with the
		// next sound.
		for (int i = 0; i < players.length; i++) {
			InputStream is = this.getClass().getResourceAsStream("/" + sounds[i]);
			try {
				players[i] = Manager.createPlayer(is, types[i]);
				players[i].realize();
				players[i].prefetch();
				// A loop count of -1 makes the sound repeat without end.
				players[i].setLoopCount(-1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	static int playing = 0;

	/**
	 * Does nothing unless playing is 0. Every other player is stopped first, so one track plays at
	 * a time. A track that is already started is not restarted. Errors are swallowed, including
	 * those from a null slot.
	 */
	public static void play(int midiIndex) {
		if(playing == 0){
		stopOthers(midiIndex);

		try {
			if (players[midiIndex].getState() != Player.STARTED)
				players[midiIndex].start();
		} catch (MediaException ex) {
		} catch (Exception ex) {
		}
	}
	}

	static int lastIndex = 0;

	public static final void stopPlayer(int l) {
		try {
			if (players[l] != null)
				players[l].stop();
		} catch (MediaException ex) {
		}
	}
	public static final void stopOthers(int index) {
		for (int i = 0; i < players.length; i++) {
			if (i != index && players[i] != null) {
				try {
					players[i].stop();
				} catch (MediaException ex) {
				}
			}
		}
	}
	public static final void stopAll() {
		for (int i = 0; i < players.length; i++) {
			try {
				if (players[i] != null)
					players[i].stop();
			} catch (MediaException ex) {
			}
		}
	}
	public static final void closeAll() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null)
				players[i].close();
		}
	}
}
