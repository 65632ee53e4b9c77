/*
 * Tests battles on one game booted once per class. battle() brings the party to map 4 if it is not
 * already there, then heals the three heroes, clears the equipped treasure, switches to screen 17
 * and waits for screen 22, where the fight runs. Tests then rewrite stats on the event thread
 * through Host.run to force an outcome: accuracy 400 for sure hits, enemies at 1 hp, or enemy
 * attack 999. After that they either drive the fight with keys through fightOut and wins, or call
 * Game's hit, applyAction, endRound, victory and startBattle directly. The game state is static
 * and shared, so values a test changes, such as equippedTreasure and levelCap, are put back
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Battle: the encounter, the fight with attacks and skills, victory, defeat, and their rules. */
public class BattleTest {

	/**
	 * Set by boot. Each helper copies it into MapPlayTest.game, because goTo moves the party
	 * through that field.
	 */
	static Game game;

	@BeforeClass
	public static void boot() {
		Host.newGame();
		game = Host.game;
	}

	/** The party on map 4 (enemy types 5, 6, 9 up to level 5), healed, in a fresh battle. */
	static void battle() {
		MapPlayTest.game = game;
		// The walk is skipped when the party is already on map 4's map screen, so back-to-back
		// battles do not reload the map.
		if (game.stage != 4 || GameCanvas.currentScreen != 7) {
			MapPlayTest.goTo(4, 176, 400, 0);
		}
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < 3; i++) {
				game.actors[i].hp = game.actors[i].maxHp;
				game.actors[i].energy = game.actors[i].maxEnergy;
			}
			// A fresh two-byte array clears any treasure an earlier test left equipped, such as
			// {1, 7} or {1, 4}.
			Game.equippedTreasure = new byte[2];
			GameCanvas.setScreen((byte) 17);
		} });
		Host.screen(22);
		Host.frames(1);
	}

	/** Chooses the first command and target for everyone, round after round, until the battle ends. */
	static void fightOut() {
		// Each poll of this check is also a move: while screen 22 shows and no action is playing,
		// key -5 is pressed. The wait ends as soon as the screen changes, on victory or on defeat.
		Host.waitFor("the end of the battle", new Host.Check() { public boolean ok() {
			if (GameCanvas.currentScreen != 22) {
				return true;
			}
			if (game.phase != Game.ACTING) {
				Host.key(-5);
			}
			return false;
		} });
	}

	static void wins() {
		// Screen 45 follows a won battle; the defeat test instead reaches screen 8.
		Host.waitFor("the way back", new Host.Check() { public boolean ok() { return GameCanvas.currentScreen == 45; } });
	}

	@Test
	public void walkingOnAnEnemyMapLeadsToABattleWithItsMusic() throws Exception {
		MapPlayTest.game = game;
		MapPlayTest.goTo(4, 176, 400, 0);
		// With 4 steps to an encounter and none walked, keeping -1 pressed without a release
		// reaches the battle's screen 17 within a short walk.
		game.encounterSteps = 4;
		game.stepsWalked = 0;
		Host.access().keyPressed(-1);
		Host.screen(17);
		Host.access().keyReleased(-1);
		Host.screen(22);
		assertTrue(game.enemyCount >= 1 && game.enemyCount <= 3);
		for (int i = 0; i < game.enemyCount; i++) {
			Actor e = Game.enemies[i];
			assertTrue(e.state == 5 || e.state == 6 || e.state == 9);
			assertTrue(e.level >= 1 && e.level <= 5);
			assertEquals(e.maxHp, e.hp);
		}
		assertEquals(138, game.battleBackground);
		assertEquals(GameData.heroImageIds[1][game.actors[0].state], game.actors[0].imageId);
		// The sound players are private, so reflection reads the array. Slot 1 is checked only
		// when sound is on.
		java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("players");
		f.setAccessible(true);
		if (GameCanvas.soundOn) {
			assertEquals(Player.STARTED, ((Player[]) f.get(null))[1].getState());
		}
	}

	@Test
	public void treasureSevenKeepsTheEnemiesAway() {
		MapPlayTest.game = game;
		MapPlayTest.goTo(4, 176, 400, 0);
		Game.equippedTreasure = new byte[]{1, 7};
		game.encounterSteps = 2;
		// With treasure {1, 7} and an encounter due after 2 steps, ten frames of walking still
		// leave the map screen 7 showing.
		Host.hold(-1, 10);
		assertEquals(7, GameCanvas.currentScreen);
		Game.equippedTreasure = new byte[2];
	}

	@Test
	public void thePartyFightsWithAttacksAndALearnedSkill() {
		battle();
		// Sure hits; the two attacks and the enemies do 1 a blow, so the battle outlasts the skill.
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < 3; i++) {
				game.actors[i].accuracy = 400;
			}
			game.actors[0].attackPower = 0;
			game.actors[1].attackPower = 0;
			for (int i = 0; i < game.enemyCount; i++) {
				Game.enemies[i].hp = Game.enemies[i].maxHp = 999;
				Game.enemies[i].attackPower = 0;
				Game.enemies[i].armorValue = 0;
			}
		} });
		Actor wise = game.actors[2];
		int energy = wise.energy;
		int hpSum = 0;
		for (int i = 0; i < game.enemyCount; i++) {
			hpSum += Game.enemies[i].hp;
		}
		// Each hero takes two presses of -5 before the turn passes to the next; the third hero's
		// -2 then -5 opens the skill list instead of attacking.
		Host.key(-5);
		Host.key(-5);
		assertEquals(1, game.turn);
		Host.key(-5);
		Host.key(-5);
		assertEquals(2, game.turn);
		Host.key(-2);
		Host.key(-5);
		assertEquals(Game.PICK_SKILL, game.phase);
		Host.key(-5);
		Host.key(-5);
		assertEquals(Game.ACTING, game.phase);
		Host.waitFor("the round", new Host.Check() { public boolean ok() { return game.phase != Game.ACTING || GameCanvas.currentScreen != 22; } });
		assertEquals(energy - 6, wise.energy);
		assertEquals(1, wise.skills[0][3]);
		int after = 0;
		for (int i = 0; i < game.enemyCount; i++) {
			after += Game.enemies[i].hp;
		}
		// The two zero-power attacks take at most 2 in total, so a drop of more than 2 proves the
		// skill hit.
		assertTrue(hpSum - after > 2);
	}

	@Test
	public void victoryPaysExperienceAndMoneyAndRaisesTheFallen() {
		battle();
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < game.enemyCount; i++) {
				Game.enemies[i].hp = 1;
				Game.enemies[i].expReward = 500;
				Game.enemies[i].goldReward = 10;
				Game.enemies[i].attackPower = 0;
			}
			game.actors[0].accuracy = 400;
			game.actors[2].accuracy = 400;
			// The second hero starts fallen. The win pays 10 gold per enemy and levels up only the
			// first hero, and a frame later the fallen hero stands again with 1 hp.
			game.actors[1].hp = 0;
		} });
		int money = game.money;
		int level = game.actors[0].level;
		fightOut();
		wins();
		assertEquals("战斗胜利", Game.battleResults[0]);
		assertEquals(money + 10 * game.enemyCount, game.money);
		assertTrue(game.actors[0].level > level);
		assertEquals(level, game.actors[1].level);
		Host.frames(1);
		assertEquals(1, game.actors[1].hp);
		Host.key(-5);
		Host.waitFor("the map", new Host.Check() { public boolean ok() { return GameCanvas.currentScreen == 7; } });
	}

	@Test
	public void defeatEndsInGameOverAndTheTitle() {
		battle();
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < 3; i++) {
				game.actors[i].hp = 1;
				game.actors[i].armorValue = 0;
			}
			for (int i = 0; i < game.enemyCount; i++) {
				// Every hero has 1 hp and no armour, so enemies that are fast, sure to hit and
				// hard to kill end the battle at screen 8. Then comes the title on screen 2, and
				// startNewGame leaves a fresh party on the map for the next test.
				Game.enemies[i].attackPower = 999;
				Game.enemies[i].accuracy = 400;
				Game.enemies[i].speed = 127;
				Game.enemies[i].hp = 999;
			}
		} });
		fightOut();
		Host.screen(8);
		Host.key(-5);
		Host.screen(2);
		Host.startNewGame();
	}

	@Test
	public void aBlowDoesAttackLessHalfDefenseOrMisses() {
		battle();
		Host.run(new Runnable() { public void run() {
			Actor hero = game.actors[0];
			Actor enemy = Game.enemies[0];
			hero.attackPower = 100;
			hero.critRate = 0;
			enemy.armorValue = 40;
			enemy.hp = 500;
			// With attack 100 and armour 40 the blow is 100 − 40/2 = 80, spread to 72..88. With
			// -300 in the fourth argument the blow misses and leaves hp unchanged.
			int damage = game.hit(0, 3, 100, 200, -200, 0, 0);
			assertTrue(damage >= 72 && damage <= 88);
			assertEquals(500 - damage, enemy.hp);
			assertEquals(0, game.hit(0, 3, 100, -300, 0, 0, 0));
			assertEquals(500 - damage, enemy.hp);
			Game.equippedTreasure = new byte[]{1, 0};
			// Treasure {1, 0} raises attack 100 to 110. Two turns of status 1 then cut the enemy's
			// attack to three quarters.
			assertEquals(110, game.attackOf(0));
			enemy.statusTurns[1] = 2;
			assertEquals(enemy.attackPower * 3 / 4, game.attackOf(3));
			Game.equippedTreasure = new byte[2];
		} });
	}

	@Test
	public void skillsReachTheirTargetsAndCostTheirPoints() {
		battle();
		Host.run(new Runnable() { public void run() {
			Actor wise = game.actors[2];
			// Worked example: skill 26 costs 60 of 100 energy and heals the first hero from 1 to
			// at most 181. Skill 27 on the fallen hero raises him to 20, taking 20 of the caster's
			// 40 hp and his last 40 energy.
			wise.skills[1] = new byte[]{1, 26, 0, 0};
			wise.energy = 100;
			game.actors[0].hp = 1;
			game.actors[1].hp = 0;
			game.actor = 2;
			game.actingRow = 1;
			game.applyAction();
			assertEquals(40, wise.energy);
			assertEquals(Math.min(game.actors[0].maxHp, 181), game.actors[0].hp);
			assertEquals(0, game.actors[1].hp);
			assertEquals(1, game.targets(true, true).length);
			wise.skills[1] = new byte[]{1, 27, 0, 0};
			wise.hp = 40;
			game.actingRow = 1;
			game.actingTarget = 1;
			game.applyAction();
			assertEquals(20, game.actors[1].hp);
			assertEquals(20, wise.hp);
			assertEquals(0, wise.energy);
			game.enemyCount = 4;
			for (int i = 0; i < 4; i++) {
				Game.enemies[i].hp = 100;
			}
			// Enemies are numbered from 3 in targets, so enemy 0 is 3. With four alive,
			// nearEnemies gives 3 and 5; with enemies 0 and 2 down, it starts at 4.
			int[] near = game.nearEnemies();
			assertEquals(2, near.length);
			assertEquals(3, near[0]);
			assertEquals(5, near[1]);
			Game.enemies[0].hp = 0;
			Game.enemies[2].hp = 0;
			assertEquals(2, game.nearEnemies().length);
			assertEquals(4, game.nearEnemies()[0]);
		} });
	}

	@Test
	public void statusesSlowBleedAndWearOff() {
		battle();
		Host.run(new Runnable() { public void run() {
			Actor enemy = Game.enemies[0];
			enemy.hp = 400;
			enemy.maxHp = (short) 400;
			// The fourth hit argument 4 sets three turns of status 3, and 1 slows the enemy to
			// three quarters. endRound then takes 20 of the 400 hp and counts both statuses down
			// to 2.
			game.hit(0, 3, 100, 300, 0, 4, 100);
			assertEquals(3, enemy.statusTurns[3]);
			game.hit(0, 3, 100, 300, 0, 1, 100);
			assertEquals(enemy.speed * 3 / 4, game.speedOf(3));
			int hp = enemy.hp;
			game.endRound();
			assertEquals(hp - 20, enemy.hp);
			assertEquals(2, enemy.statusTurns[3]);
			assertEquals(2, enemy.statusTurns[0]);
		} });
	}

	@Test
	public void experienceRaisesLevelsByTheTableAndTreasureFourHeals() {
		battle();
		Host.run(new Runnable() { public void run() {
			Actor hero = game.actors[0];
			// Worked example: from level 1 with 0 exp, 16 exp pays the thresholds 4 and 11, which
			// gives level 3 with 1 exp left. Treasure {1, 4} adds a tenth of computeValue(1, 83,
			// 70) to the 10 hp.
			hero.level = 1;
			hero.recalcStats();
			hero.exp = 0;
			hero.hp = 10;
			for (int i = 0; i < game.enemyCount; i++) {
				Game.enemies[i].expReward = 0;
				Game.enemies[i].goldReward = 0;
			}
			Game.enemies[0].expReward = 16;
			Game.equippedTreasure = new byte[]{1, 4};
			game.victory();
			Game.equippedTreasure = new byte[2];
			assertEquals(3, hero.level);
			assertEquals(16 - 4 - 11, hero.exp);
			assertEquals(hero.statForLevel(3), hero.expToNext);
			assertEquals(10 + (GameData.computeValue(1, 83, 70) / 10), hero.hp);
			assertNotNull(Game.battleResults);
		} });
		wins();
		Host.key(-5);
		Host.waitFor("the map", new Host.Check() { public boolean ok() { return GameCanvas.currentScreen == 7; } });
	}

	@Test
	public void theSpysEventOnAnLinXiEndsInAFightWhoseVictorySetsTheBeatenFlag() {
		MapPlayTest.game = game;
		// Flag 8 lets walking on map 6 fire the spy event, which sets flag 9 and shows page 9.
		// Flag 10 is set only after the dialog that follows the win.
		TriggerFlags.flags[8] = 1;
		MapPlayTest.goTo(6, 40, 150, 0);
		Host.hold(-1, 12);
		Host.screen(24);
		assertEquals(1, TriggerFlags.flags[9]);
		assertEquals(9, GameCanvas.pageIndex);
		assertEquals(13, Game.enemies[0].state);
		assertEquals(9, Game.enemies[0].level);
		assertTrue(game.enemyCount >= 2 && game.enemyCount <= 4);
		Host.waitFor("the battle", new Host.Check() { public boolean ok() {
			if (GameCanvas.currentScreen == 24) {
				Host.key(-5);
			}
			return GameCanvas.currentScreen == 22;
		} });
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < 3; i++) {
				game.actors[i].accuracy = 400;
			}
			for (int i = 0; i < game.enemyCount; i++) {
				Game.enemies[i].hp = 1;
				Game.enemies[i].attackPower = 0;
			}
		} });
		fightOut();
		wins();
		assertEquals(0, TriggerFlags.flags[10]);
		Host.key(-5);
		Host.screen(10);
		assertEquals(1, TriggerFlags.flags[10]);
		assertEquals(10, GameCanvas.pageIndex);
		Host.settle();
	}

	@Test
	public void eachStoryFightHasItsFoeAtTheMapsLevelBesideTheMapsEnemies() {
		byte[] foes = new byte[36];
		// foeOf gives 13 on pages 9 and 14, 14 on pages 20 and 26, 15 on pages 29 and 33, and 0
		// elsewhere.
		foes[9] = foes[14] = 13;
		foes[20] = foes[26] = 14;
		foes[29] = foes[33] = 15;
		for (int e = 0; e < 36; e++) {
			assertEquals(foes[e], Game.foeOf(e));
		}
		battle();
		Host.run(new Runnable() { public void run() {
			game.levelCap = 56;
			// The enemy count is random, so twenty battles check that the story foe stays first at
			// levelCap 56 among map-4 enemies. levelCap goes back to 5 for later tests.
			for (int n = 0; n < 20; n++) {
				game.storyPage = 33;
				game.startBattle();
				assertTrue(game.enemyCount >= 2 && game.enemyCount <= 4);
				assertEquals(15, Game.enemies[0].state);
				assertEquals(56, Game.enemies[0].level);
				for (int i = 1; i < game.enemyCount; i++) {
					assertTrue(Game.enemies[i].state == 5 || Game.enemies[i].state == 6 || Game.enemies[i].state == 9);
				}
			}
			game.storyPage = -1;
			game.startBattle();
			assertTrue(Game.enemies[0].state <= 12);
			game.levelCap = 5;
		} });
	}
}
