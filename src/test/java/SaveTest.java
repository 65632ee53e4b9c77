/*
 * Saves a game and reads it back through the record store, which Host.boot keeps in files when
 * given --rms file. The class setup deletes the emulator folder under target/test-home and points
 * user.home there before booting, so a run starts without an old save. The first test goes through
 * the title and pause menus; the second calls saveGame and loadGame directly and checks the fields
 * loadGame fills.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save and continue through the record store "shuihu", kept in files as the README's start keeps it. */
public class SaveTest {

	static Game game;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() {
		File home = new File("target/test-home");
		deleteAll(new File(home, ".microemulator"));
		// Set ahead of Host.boot, so the boot sees the test folder as home.
		System.setProperty("user.home", home.getAbsolutePath());
		Host.boot("--rms", "file");
		game = Host.game;
		canvas = Host.canvas;
	}

	static void deleteAll(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// delete on a missing path just returns false.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		f.delete();
	}

	@Test
	public void saveThenContinueTakesUpTheSameGame() {
		Host.soundQuestion();
		Host.key(-7);
		Host.screen(2);
		// With the save removed and hasSave cleared, -5 on title entry 0 reports that nothing can
		// be read and stays on the title.
		Host.run(new Runnable() { public void run() { canvas.deleteSave(); canvas.hasSave = false; } });
		Host.key(-5);
		assertEquals("没有可读取的存档！", canvas.message);
		assertEquals(2, GameCanvas.currentScreen);

		Host.startNewGame();
		MapPlayTest.game = game;
		// Goes to stage 2 at 200, 300; the asserts later read these back as actor 0's timer and
		// frame.
		MapPlayTest.goTo(2, 200, 300, 1);
		Host.run(new Runnable() { public void run() {
			game.money = 1234;
			game.actors[1].level = 7;
			game.actors[1].recalcStats();
			game.actors[1].hp = 33;
			game.actors[1].exp = 21;
			game.actors[1].equipment[0] = new byte[]{1, 0, 7, 2, 3};
			game.actors[2].skills[1] = new byte[]{1, 4, 0, 1};
			GearData.addRow(new byte[]{1, 9, 4, 1, 0}, GearData.slots);
			GearData.addRow(new byte[]{1, 5, 2}, GearData.itemBag);
			GearData.addRow(new byte[]{1, 6}, GearData.treasureBag);
			Game.equippedTreasure = new byte[]{1, 2};
			GameData.positions[2][0][2] = 1;
			TriggerFlags.flags[8] = 1;
		} });
		// Pause entry 1 saves: screen 11 shows while saving, then the pause menu returns with
		// hasSave set.
		Host.key(-6);
		Host.key(-2);
		Host.key(-5);
		assertEquals(11, GameCanvas.currentScreen);
		Host.screen(3);
		assertTrue(canvas.hasSave);

		// Entry 4 and two confirmations lead back to the title, as in the pause menu test.
		for (int i = 0; i < 4; i++) {
			Host.key(-2);
		}
		Host.key(-5);
		Host.key(-5);
		Host.screen(2);
		// Resets money, stage, the bags, the worn treasure, the position byte, trigger flag 8 and
		// the members' equipment, skills and level, so the later asserts can pass only by reading
		// the record.
		Host.run(new Runnable() { public void run() {
			game.money = 0;
			game.stage = 0;
			Game.clear(GearData.slots);
			Game.clear(GearData.itemBag);
			Game.clear(GearData.treasureBag);
			Game.equippedTreasure = new byte[2];
			GameData.positions[2][0][2] = 0;
			TriggerFlags.flags[8] = 0;
			for (int i = 0; i < 3; i++) {
				game.actors[i].equipment = new byte[4][5];
				game.actors[i].skills = new byte[6][4];
				game.actors[i].level = 1;
			}
		} });

		// -5 on title entry 0 now continues to screen 1, and Host.settle runs before the restored
		// values are read.
		Host.key(-5);
		Host.screen(1);
		Host.settle();
		assertEquals(2, game.stage);
		assertEquals(200, game.actors[0].timer);
		assertEquals(300, game.actors[0].frame);
		assertEquals(1234, game.money);
		assertEquals(7, game.actors[1].level);
		assertEquals(33, game.actors[1].hp);
		assertEquals(21, game.actors[1].exp);
		assertArrayEquals(new byte[]{1, 0, 7, 2, 3}, game.actors[1].equipment[0]);
		assertArrayEquals(new byte[]{1, 4, 0, 1}, game.actors[2].skills[1]);
		assertArrayEquals(new byte[]{1, 9, 4, 1, 0}, GearData.slots[0]);
		assertArrayEquals(new byte[]{1, 5, 2}, GearData.itemBag[0]);
		assertArrayEquals(new byte[]{1, 6}, GearData.treasureBag[0]);
		assertArrayEquals(new byte[]{1, 2}, Game.equippedTreasure);
		assertEquals(1, GameData.positions[2][0][2]);
		assertEquals(1, TriggerFlags.flags[8]);
	}

	@Test
	public void theRecordReadsBackEveryFieldAsWritten() throws Exception {
		final Game g = Host.game;
		Host.run(new Runnable() { public void run() {
			try {
				g.stage = 5;
				g.money = 98765;
				g.encounterSteps = 77;
				Game.partyOrder = new byte[]{2, 0, 1};
				for (int i = 0; i < 3; i++) {
					g.actors[i].state = (byte) i;
					g.actors[i].level = (short) (10 + i);
					g.actors[i].hp = (short) (20 + i);
					g.actors[i].energy = (short) (3 + i);
					g.actors[i].exp = (short) (100 + i);
					g.actors[i].timer = 48;
					g.actors[i].frame = 96;
					g.actors[i].equipment[3] = new byte[]{1, (byte) (11 + i), 2, 1, 0};
					g.actors[i].skills[5] = new byte[]{1, (byte) (8 + i), 2, 9};
				}
				TriggerFlags.flags[35] = 1;
				GameCanvas.lastSave = 0;
				canvas.saveGame();
				g.stage = 0;
				g.money = 0;
				g.encounterSteps = 0;
				Game.partyOrder = new byte[]{0, 1, 2};
				TriggerFlags.flags[35] = 0;
				// The grids are nulled, so non-null grids after loadGame show that it built them
				// from the record.
				g.equipGrid = null;
				g.skillGrid = null;
				assertTrue(canvas.loadGame());
				// The save is removed so that other tests start without one.
				canvas.deleteSave();
				canvas.hasSave = false;
			} catch (Exception e) {
				// Runnable.run cannot throw checked exceptions, so the store's exceptions are
				// rethrown wrapped.
				throw new RuntimeException(e);
			}
		} });
		assertEquals(5, g.stage);
		assertEquals(98765, g.money);
		assertEquals(77, g.encounterSteps);
		assertEquals(48, g.originX);
		assertEquals(96, g.originY);
		assertArrayEquals(new byte[]{2, 0, 1}, Game.partyOrder);
		assertEquals(1, TriggerFlags.flags[35]);
		for (int i = 0; i < 3; i++) {
			// Each stats row reads {0, state, level, 0, hp, energy, exp}; for example, member 1
			// gives {0, 1, 11, 0, 21, 4, 101}.
			assertArrayEquals(new short[]{0, (short) i, (short) (10 + i), 0, (short) (20 + i), (short) (3 + i), (short) (100 + i)}, g.stats[i]);
			assertArrayEquals(new byte[]{1, (byte) (11 + i), 2, 1, 0}, g.equipGrid[i][3]);
			assertArrayEquals(new byte[]{1, (byte) (8 + i), 2, 9}, g.skillGrid[i][5]);
		}
		// partyOrder is static and the load left it at {2, 0, 1}, so it is put back for later
		// tests.
		Game.partyOrder = new byte[]{0, 1, 2};
	}
}
