/*
 * Tests map play on one game booted when the class starts. goTo is the common entry, and
 * BattleTest and ActivationTest reuse it after setting MapPlayTest.game. On the event thread, goTo
 * clears what a failed test may leave, sets the next map and the leader's position, and switches
 * to screen 15. It then waits for loading screen 1 and lets Host.settle close the events that
 * entering the map fires. An actor's x is kept in timer and y in frame, as the start at (112, 168)
 * shows. Tests that set a TriggerFlag clear it again, because the flags are static and shared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Map play: new game, walking, talking, story flags and events, chests, moving between maps. */
public class MapPlayTest {

	/**
	 * Assigned by boot here, or by another test class before it calls goTo.
	 */
	static Game game;

	@BeforeClass
	public static void boot() {
		Host.newGame();
		game = Host.game;
	}

	static Actor hero() {
		return game.actors[Game.partyOrder[0]];
	}

	/** Loads a map as a walk into it would, with the leader at (x, y) facing dir. */
	static void goTo(final int map, final int x, final int y, final int dir) {
		Host.run(new Runnable() { public void run() {
			// What a test that failed may have left: a battle's results, a fallen party.
			Game.battleResults = null;
			game.pendingDrops = null;
			// A party lost in battle gets its leader back at 1 hp, so the map can be walked again.
			if (game.isPartyDefeated()) {
				game.actors[Game.partyOrder[0]].hp = 1;
			}
			game.nextStage = (byte) map;
			Game.posX = x;
			Game.posY = y;
			Game.posDir = dir;
			// Screen 15 starts the map change that reads nextStage and posX, posY and posDir.
			GameCanvas.setScreen((byte) 15);
		} });
		Host.screen(1);
		Host.settle();
	}

	static void place(final Actor a, final int x, final int y, final int dir) {
		Host.run(new Runnable() { public void run() { a.timer = x; a.frame = y; a.facing = (byte) dir; } });
	}

	@Test
	public void newGameStartsAFreshPartyInTheTentWithItsFirstEvent() {
		// Money is set to 7 first, so finding 500 later proves that a new game resets it.
		Host.run(new Runnable() { public void run() { GameCanvas.setScreen((byte) 2); game.money = 7; } });
		Host.key(-4);
		Host.key(-5);
		Host.screen(13);
		Host.key(-6);
		Host.screen(1);
		// A progress value strictly between 0 and 40 catches the loading bar part way. After it
		// come screens 14, 16 and then 10 for the tent's first event.
		Host.waitFor("the loading bar", new Host.Check() { public boolean ok() { return game.loadProgress > 0 && game.loadProgress < 40; } });
		Host.screen(14);
		Host.screen(16);
		Host.screen(10);
		assertEquals(0, game.stage);
		assertEquals(3, Game.slotCount);
		assertEquals(500, game.money);
		assertEquals(0, GearData.findFreeRow(GearData.slots));
		assertEquals(0, GearData.findFreeRow(GearData.itemBag));
		for (int i = 0; i < 3; i++) {
			assertEquals(1, game.actors[i].level);
			assertEquals(game.actors[i].maxHp, game.actors[i].hp);
			assertEquals(GameData.heroNames[i], game.actors[i].name);
		}
		assertEquals(112, hero().timer);
		assertEquals(168, hero().frame);
		assertEquals(1, TriggerFlags.flags[0]);
		assertEquals(10, GameCanvas.currentScreen);
		assertEquals(0, GameCanvas.pageIndex);
		Host.key(-5);
		assertEquals(7, GameCanvas.currentScreen);
	}

	@Test
	public void walkingMovesTheLeaderUntilAWallAndTheCameraFollows() {
		goTo(2, 320, 400, 1);
		int camera = MapView.cameraY;
		// Eight frames of -2 move y past 400 and the camera with it. Three still frames after the
		// release leave y unchanged.
		Host.hold(-2, 8);
		assertTrue(hero().frame > 400);
		assertEquals(0, hero().kind);
		assertTrue(MapView.cameraY > camera);
		int y = hero().frame;
		Host.frames(3);
		assertEquals(y, hero().frame);
		place(hero(), 24, 200, 2);
		Host.hold(52, 6);
		// From x 24, six frames of key 52 stop at x 16, the town's left edge.
		assertEquals(16, hero().timer);
	}

	@Test
	public void talkingShowsThePersonsPageOrFiresItsFlag() {
		goTo(0, 112, 128, 0);
		Host.key(-5);
		assertEquals(10, GameCanvas.currentScreen);
		assertEquals("盟主", GameCanvas.dialogTitle);
		assertEquals(39, GameCanvas.pageIndex);
		Host.key(-5);
		assertEquals(7, GameCanvas.currentScreen);

		goTo(1, 216, 160, 3);
		// Flag 2 is cleared, so talking fires it again and shows page 2.
		TriggerFlags.flags[2] = 0;
		Host.key(53);
		Host.screen(10);
		assertEquals(1, TriggerFlags.flags[2]);
		assertEquals(2, GameCanvas.pageIndex);
		Host.key(-5);
		Host.key(-5);
		assertEquals("主将", GameCanvas.dialogTitle);
		assertEquals(3, GameCanvas.pageIndex);
		Host.key(-5);
	}

	@Test
	public void storyFlagsRewriteThePeople() {
		goTo(1, 120, 300, 1);
		TriggerFlags.flags[2] = 1;
		TriggerFlags.flags[3] = 1;
		// Two frames are enough for flags 2 and 3 to rewrite rows 0 and 2 of Game.values while the
		// map is showing.
		Host.frames(2);
		assertEquals(4, Game.values[0][4]);
		assertEquals(13, Game.values[2][4]);
		assertEquals(4, Game.values[2][5]);
		TriggerFlags.flags[2] = 0;
		TriggerFlags.flags[3] = 0;
		// a flag set on an earlier visit still rewrites the people when the map loads again
		TriggerFlags.flags[11] = 1;
		goTo(2, 160, 736, 1);
		assertEquals(33, Game.values[2][4]);
		TriggerFlags.flags[11] = 0;
	}

	@Test
	public void thePursuerOnTheRidgeWalksAtTheLeaderAndACatchFiresItsEvent() {
		goTo(10, 400, 400, 1);
		final Actor chaser = game.sprites[0];
		// The chaser starts 60 pixels above the leader. With flag 18 set it walks down at him, and
		// the catch opens page 19. Closing that page leaves a cooldown of 30, give or take 2.
		place(chaser, 400, 340, 1);
		TriggerFlags.flags[18] = 1;
		Host.frames(6);
		assertTrue(chaser.frame > 340);
		Host.screen(10);
		assertEquals(19, GameCanvas.pageIndex);
		Host.key(-5);
		assertEquals(30, game.cooldown, 2);
		TriggerFlags.flags[18] = 0;
	}

	@Test
	public void aChestOpensOnceAndItsRewardsGoIntoTheBags() {
		goTo(2, 160, 736, 1);
		// Adding items moves each bag's first free row up, so the sum of both rows grows once the
		// chest's rewards are in.
		int before = GearData.findFreeRow(GearData.slots) + GearData.findFreeRow(GearData.itemBag);
		Host.key(-5);
		assertEquals(50, GameCanvas.currentScreen);
		Host.screen(44);
		Host.screen(7);
		assertEquals(1, GameData.positions[2][0][2]);
		assertTrue(GearData.findFreeRow(GearData.slots) + GearData.findFreeRow(GearData.itemBag) > before);
		Host.key(-5);
		Host.frames(2);
		assertEquals(7, GameCanvas.currentScreen);
	}

	@Test
	public void walkingIntoAWayOutLoadsTheNextMapAtItsEntry() {
		goTo(0, 112, 200, 1);
		// Twelve frames of -2 from (112, 200) on map 0 walk into the way out that leads to map 1's
		// entry at (224, 40).
		Host.hold(-2, 12);
		Host.screen(1);
		Host.settle();
		assertEquals(1, game.stage);
		assertEquals(0, game.previousStage);
		assertEquals("关东军营", game.screen.mapName);
		assertEquals(224, hero().timer);
		assertEquals(40, hero().frame);
		assertEquals(9, game.sprites.length);
		assertEquals("主将", game.sprites[0].name);
	}

	@Test
	public void peopleChestsObjectsAndWallsStopAWalker() {
		goTo(2, 320, 400, 1);
		Actor h = hero();
		// a wall: the left edge of the town
		place(h, 20, 200, 2);
		// Each move stops short of what blocks it. From x 20 the wall stops the walker at 16.
		// Three 4-pixel steps toward the innkeeper at y 256 stop at 248. A 12-pixel step toward
		// the chest at x 160 stops at 144. Six steps up from y 160 stop at 136 below the well.
		Host.run(new Runnable() { public void run() { hero().moveBy(-8, 0); } });
		assertEquals(16, h.timer);
		// a person: the innkeeper stands at (96, 256)
		place(h, 96, 236, 1);
		Host.run(new Runnable() { public void run() { hero().moveBy(0, 4); hero().moveBy(0, 4); hero().moveBy(0, 4); } });
		assertEquals(248, h.frame);
		// a chest: (160, 752)
		place(h, 136, 752, 3);
		Host.run(new Runnable() { public void run() { hero().moveBy(12, 0); } });
		assertEquals(144, h.timer);
		// an object: the well (kind 3, 48x16) at (64, 128) on the camp
		goTo(1, 64, 160, 0);
		Host.run(new Runnable() { public void run() { for (int i = 0; i < 6; i++) hero().moveBy(0, -4); } });
		assertEquals(136, hero().frame);
	}

	@Test
	public void rewardsAreEquipmentOrGoodsWithinTheMapsLevel() {
		game.levelCap = 9;
		game.pendingDrops = new byte[40][];
		for (int i = 0; i < 40; i++) {
			// A five-byte row needs a level between 1 and levelCap 9, a type of at most 13 other
			// than 3 and 4, and a fourth byte of 0 to 2. A three-byte row needs a type of at most
			// 31 other than 8, with a count of 1 to 3.
			game.rollDrop(i);
			byte[] r = game.pendingDrops[i];
			assertEquals(1, r[0]);
			if (r.length == 5) {
				assertTrue(r[2] >= 1 && r[2] <= 9);
				assertTrue(r[1] != 3 && r[1] != 4 && r[1] <= 13);
				assertTrue(r[3] >= 0 && r[3] <= 2);
			} else {
				assertEquals(3, r.length);
				assertTrue(r[1] != 8 && r[1] <= 31);
				assertTrue(r[2] >= 1 && r[2] <= 3);
			}
		}
	}

	@Test
	public void everyMapLoadsWithItsNamedPositionsOnIt() {
		// For each of the 24 maps, named positions are tested at (x + 8, y − 8), and each exit's
		// target map is tested at two points of its entry tile.
		for (int m = 0; m < 24; m++) {
			MapView map = new MapView(game, 240, 320);
			map.loadMap(m);
			assertNotNull(map.mapName);
			assertEquals(16, MapView.tileWidth);
			int w = map.mapSize[0] * 16;
			int h = map.mapSize[1] * 16;
			assertTrue(w >= 240 && h >= 320);
			assertEquals(map.labels.length, map.labelIds.length);
			for (int i = 0; i < GameData.positions[m].length; i++) {
				assertTrue(map.isPassable(GameData.positions[m][i][0] + 8, GameData.positions[m][i][1] - 8));
			}
			for (int i = 0; i < Game.peopleTables[m].length; i++) {
				assertTrue(Game.peopleTables[m][i][0] < w && Game.peopleTables[m][i][1] <= h);
			}
			for (int i = 0; i < Game.exits[m].length; i++) {
				short[] e = Game.exits[m][i];
				MapView target = new MapView(game, 240, 320);
				target.loadMap(e[4]);
				assertTrue(target.isPassable(e[5] + 1, e[6] - 1) && target.isPassable(e[5] + 15, e[6] - 7));
			}
		}
		// The loop loaded each map into separate MapViews; reloading the current stage checks that
		// the game's own view is intact, with (0, 8) blocked.
		game.screen.loadMap(game.stage);
		assertFalse(game.screen.isPassable(0, 8));
		assertArrayEquals(new short[]{0, 112, 168, 1}, Game.startPoint);
	}
}
