/*
 * Drives the party menus opened from the map with key code 48 through key presses, and checks the
 * game's static bags and the members' fields after each step. Before each test the map screen is
 * set, and the equipment, goods and treasure bags and every member's equipment and skills are
 * emptied and refilled with fixed rows. Bag rows start with 1 when occupied, and using up a row
 * moves the later rows up, which is why several asserts read row 0 after a use. Setup and most
 * direct calls into the game run inside Host.run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The party menus from the map's 0 key: status, equipment, goods, skills, treasures. */
public class PartyMenuTest {

	/**
	 * Shared by all tests and taken once from Host after the new game starts.
	 */
	static Game game;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() {
		Host.newGame();
		game = Host.game;
		canvas = Host.canvas;
	}

	@Before
	public void onTheMapWithFullBags() {
		Host.run(new Runnable() { public void run() {
			GameCanvas.setScreen((byte) 7);
			Game.cursorIndex = 0;
			Game.clear(GearData.slots);
			Game.clear(GearData.itemBag);
			Game.clear(GearData.treasureBag);
			Game.equippedTreasure = new byte[2];
			for (int i = 0; i < 3; i++) {
				game.actors[i].equipment = new byte[4][5];
				game.actors[i].skills = new byte[6][4];
				// Recalculated after the equipment is emptied, so attackPower starts from a member
				// wearing nothing.
				game.actors[i].recalcStats();
			}
			// Equipment row 0 holds item 1, which the equip test puts on; row 1 holds item 0.
			GearData.addRow(new byte[]{1, 1, 5, 1, 0}, GearData.slots);
			GearData.addRow(new byte[]{1, 0, 3, 0, 0}, GearData.slots);
			// Goods: two of item 0, which the potion test uses up, then one of item 9, which the
			// member at cursor 0 is refused.
			GearData.addRow(new byte[]{1, 0, 2}, GearData.itemBag);
			GearData.addRow(new byte[]{1, 9, 1}, GearData.itemBag);
			GearData.addRow(new byte[]{1, 3}, GearData.treasureBag);
		} });
		Host.frames(1);
	}

	/** Opens row 0..3 of the status screen. */
	static void open(int row) {
		// Key 48 opens status screen 25, each -2 moves down a row and -5 opens the row; for
		// example, open(2) presses -2 twice and lands on skills screen 31.
		Host.key(48);
		assertEquals(25, GameCanvas.currentScreen);
		for (int i = 0; i < row; i++) {
			Host.key(-2);
		}
		Host.key(-5);
	}

	static Actor member() {
		// cursorIndex indexes partyOrder rather than actors, so the member shown depends on the
		// party order.
		return game.actors[Game.partyOrder[Game.cursorIndex]];
	}

	@Test
	public void statusCyclesTheMembersAndItsRows() {
		Host.key(48);
		assertEquals(25, GameCanvas.currentScreen);
		// From member 0, -3 wraps back to index 2; -4 then goes to 0 and key 54 on to 1, so 54
		// moves the same way as -4. On row 0, -1 wraps statusCursor to the last row, 3.
		Host.key(-3);
		assertEquals(2, Game.cursorIndex);
		Host.key(-4);
		Host.key(54);
		assertEquals(1, Game.cursorIndex);
		Host.key(-1);
		assertEquals(3, canvas.statusCursor);
		Host.key(-7);
		assertEquals(7, GameCanvas.currentScreen);
	}

	@Test
	public void equippingASpearRaisesTheAgileHerosAttackAndEmptiesTheBagRow() {
		Actor hero = member();
		int attack = hero.attackPower;
		open(0);
		assertEquals(26, GameCanvas.currentScreen);
		// -5 on screen 26 opens options screen 27 for bag row 0, and its first option puts the
		// item on before the test returns to 26.
		Host.key(-5);
		assertEquals(27, GameCanvas.currentScreen);
		Host.key(-5);
		Host.screen(26);
		assertArrayEquals(new byte[]{1, 1, 5, 1, 0}, hero.equipment[0]);
		// With 0 as its second argument, computeValue gives the bonus the worn item adds to
		// attackPower, here for item 1 at level 5.
		assertEquals(attack + GearData.computeValue(hero.equipment[0], 0), hero.attackPower);
		// The worn row has left the bag: the former row 1 (item byte 0) moved up to row 0, and row
		// 1 is free.
		assertEquals(0, GearData.slots[1][0]);
		assertEquals(0, GearData.slots[0][1]);
		// The second option shows description screen 28, whose first line is a fixed prefix
		// followed by the name of category 0 of type 0.
		Host.key(-5);
		Host.key(-2);
		Host.key(-5);
		assertEquals(28, GameCanvas.currentScreen);
		assertEquals("\u7c7b\u578b\uff1a" + GameData.equipCategories[0][0], GearData.descriptionLines[0]);
		Host.key(-5);
		assertEquals(27, GameCanvas.currentScreen);
		// The third option leads to screen 29; confirming it returns to 26 and frees row 0, so no
		// equipment row remains.
		Host.key(-2);
		Host.key(-5);
		assertEquals(29, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(26, GameCanvas.currentScreen);
		assertEquals(0, GearData.findFreeRow(GearData.slots));
	}

	@Test
	public void aPotionHealsTheMemberAndLeavesTheStack() {
		Actor hero = member();
		Host.run(new Runnable() { public void run() { member().hp = 10; } });
		open(1);
		assertEquals(30, GameCanvas.currentScreen);
		// Each -5 on screen 30 uses bag row 0 on the member: from hp 10, one use gives 85, a gain
		// of 75, and the stack drops from 2 to 1.
		Host.key(-5);
		assertEquals(85, hero.hp);
		assertEquals(1, GearData.itemBag[0][2]);
		// The second use brings hp to maxHp and uses up the stack, so the item 9 row moves up to
		// row 0.
		Host.key(-5);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals(9, GearData.itemBag[0][1]);
		// Item 9 is refused with the hero-type message, and its count stays at 1.
		Host.key(-5);
		assertEquals("武将类型不合适", canvas.text);
		assertEquals(1, GearData.itemBag[0][2]);
	}

	@Test
	public void aLearnedSkillAdvancesAtItsThresholdOrIsForgotten() {
		final Actor hero = member();
		// Row 0 gets skill 20 with byte 2 at 0 and byte 3 at 2.
		Host.run(new Runnable() { public void run() { hero.skills[0] = new byte[]{1, 20, 0, 2}; } });
		open(2);
		assertEquals(31, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(32, GameCanvas.currentScreen);
		// Confirming on screen 32 writes skill 21 into row 1 and sets byte 2 of row 0 to 2, the
		// value of its byte 3.
		Host.key(-5);
		Host.screen(31);
		assertArrayEquals(new byte[]{1, 21, 0, 0}, hero.skills[1]);
		assertEquals(2, hero.skills[0][2]);
		// -4 moves to row 1, whose second option leads to screen 33; confirming there clears row
		// 1.
		Host.key(-4);
		Host.key(-5);
		Host.key(-2);
		Host.key(-5);
		assertEquals(33, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(31, GameCanvas.currentScreen);
		assertEquals(0, hero.skills[1][0]);
		// With byte 3 at 1, the same confirmation stays on screen 32 and adds no row.
		Host.run(new Runnable() { public void run() { hero.skills[0] = new byte[]{1, 20, 0, 1}; } });
		Host.key(-3);
		Host.key(-5);
		Host.key(-5);
		assertEquals(32, GameCanvas.currentScreen);
		assertEquals(0, hero.skills[1][0]);
	}

	@Test
	public void wearingATreasurePutsTheOldOneBackInTheBag() {
		open(3);
		assertEquals(46, GameCanvas.currentScreen);
		// -5 on screen 46 wears bag row 0 and frees that row; wearing a second treasure later puts
		// the worn one back into row 0.
		Host.key(-5);
		assertArrayEquals(new byte[]{1, 3}, Game.equippedTreasure);
		assertEquals(0, GearData.findFreeRow(GearData.treasureBag));
		Host.run(new Runnable() { public void run() { GearData.addRow(new byte[]{1, 5}, GearData.treasureBag); } });
		Host.frames(1);
		Host.key(-5);
		assertArrayEquals(new byte[]{1, 5}, Game.equippedTreasure);
		assertArrayEquals(new byte[]{1, 3}, GearData.treasureBag[0]);
	}

	@Test
	public void usabilityGivesItsReasons() {
		Host.run(new Runnable() { public void run() {
			// Member 0 is filled to maxHp and maxEnergy, so the first three items are refused as
			// full, and setup left it without a weapon. Each refusal clears canUse and puts its
			// reason in canvas.text.
			Actor agile = game.actors[0];
			Actor brave = game.actors[1];
			agile.hp = agile.maxHp;
			agile.energy = agile.maxEnergy;
			String[] reasons = {"体力值已满", "技能值已满", "状态值已满", "武将类型不合适", "没有装备武器"};
			byte[] items = {0, 3, 6, 13, 16};
			for (int i = 0; i < items.length; i++) {
				canvas.checkUsable(agile, new byte[]{1, items[i], 1});
				assertFalse(GameCanvas.canUse);
				assertEquals(reasons[i], canvas.text);
			}
			// Item 14 goes into a skill row, so it is allowed until all six skill rows are taken.
			canvas.checkUsable(agile, new byte[]{1, 14, 1});
			assertTrue(GameCanvas.canUse);
			for (int i = 0; i < 6; i++) {
				agile.skills[i][0] = 1;
			}
			canvas.checkUsable(agile, new byte[]{1, 14, 1});
			assertEquals("技能栏已满", canvas.text);
			// Byte 4 of the weapon row decides the gem items: 2 means a gem is already set, -1
			// that none can be set, and 0 lets item 17 be set.
			brave.equipment[0] = new byte[]{1, 0, 1, 0, 2};
			canvas.checkUsable(brave, new byte[]{1, 24, 1});
			assertEquals("武器上已有宝石", canvas.text);
			brave.equipment[0][4] = -1;
			canvas.checkUsable(brave, new byte[]{1, 17, 1});
			assertEquals("武器不可镶嵌", canvas.text);
			brave.equipment[0][4] = 0;
			canvas.checkUsable(brave, new byte[]{1, 17, 1});
			assertTrue(GameCanvas.canUse);
			// Item 8 is refused with an empty text.
			canvas.checkUsable(brave, new byte[]{1, 8, 1});
			assertFalse(GameCanvas.canUse);
			assertEquals("", canvas.text);
		} });
	}

	@Test
	public void goodsWorkOnTheMember() {
		Host.run(new Runnable() { public void run() {
			// Cursor 1 picks member partyOrder[1]. The test pairs each useItem with a checkUsable
			// on the same row and keeps columnCursor at 0.
			Game.cursorIndex = 1;
			Actor brave = member();
			brave.skills = new byte[6][4];
			brave.equipment[0] = new byte[]{1, 0, 1, 0, 0};
			brave.recalcStats();
			int attack = brave.attackPower;
			Game.clear(GearData.itemBag);
			GearData.addRow(new byte[]{1, 13, 1}, GearData.itemBag);
			GearData.addRow(new byte[]{1, 25, 2}, GearData.itemBag);
			canvas.columnCursor = 0;
			// Item 13, a single one, teaches skill 16 into skill row 0 and frees its bag row, so
			// item 25 moves up to row 0.
			canvas.checkUsable(brave, GearData.itemBag[0]);
			canvas.useItem();
			assertArrayEquals(new byte[]{1, 16, 0, 0}, brave.skills[0]);
			assertEquals(25, GearData.itemBag[0][1]);
			// Item 25 sets gem 2 in byte 4 of the weapon and raises attackPower by 20, and its
			// stack drops from 2 to 1.
			canvas.checkUsable(brave, GearData.itemBag[0]);
			canvas.useItem();
			assertEquals(2, brave.equipment[0][4]);
			assertEquals(attack + 20, brave.attackPower);
			assertEquals(1, GearData.itemBag[0][2]);
			brave.energy = 0;
			GearData.itemBag[0] = new byte[]{1, 7, 1};
			brave.hp = 1;
			// From hp 1 and energy 0, item 7 adds 300 hp and 160 energy, each capped by its
			// maximum.
			canvas.checkUsable(brave, GearData.itemBag[0]);
			canvas.useItem();
			assertEquals(Math.min(brave.maxHp, 301), brave.hp);
			assertEquals(Math.min(brave.maxEnergy, 160), brave.energy);
		} });
	}

	@Test
	public void equipmentFitsOnlyItsHeroTypeAndSlot() {
		Actor agile = game.actors[0];
		Actor brave = game.actors[1];
		Actor wise = game.actors[2];
		// findItemType gives the equipment slot, 0 to 3, that an item goes into for this member,
		// or -1 when the member cannot wear it; for example, item 1 goes to slot 0 for member 0,
		// while item 5 gives -1 for member 1.
		assertEquals(0, canvas.findItemType(agile, new byte[]{1, 1, 1, 0, 0}));
		assertEquals(1, canvas.findItemType(agile, new byte[]{1, 6, 1, 0, 0}));
		assertEquals(2, canvas.findItemType(brave, new byte[]{1, 10, 1, 0, 0}));
		assertEquals(3, canvas.findItemType(wise, new byte[]{1, 11, 1, 0, 0}));
		assertEquals(-1, canvas.findItemType(wise, new byte[]{1, 0, 1, 0, 0}));
		assertEquals(-1, canvas.findItemType(brave, new byte[]{1, 5, 1, 0, 0}));
	}
}
