/*
 * Drives the town's three shops by key codes: the hero stands under each keeper and reads the
 * keeper's page before the shop screen opens. The class setup starts one new game at stage 2.
 * Before each test the map screen, emptied equipment and goods bags and a purse of 500 are
 * restored, so each money assert counts from 500. Buying takes the full price and selling gives a
 * quarter of it, by integer division.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The town's weapon shop, goods shop and inn, opened by their keepers' pages; one purse. */
public class ShopTest {

	static Game game;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() {
		Host.newGame();
		game = Host.game;
		canvas = Host.canvas;
		MapPlayTest.game = game;
		MapPlayTest.goTo(2, 320, 400, 1);
	}

	@Before
	public void emptyBagsAndAPurse() {
		Host.run(new Runnable() { public void run() {
			GameCanvas.setScreen((byte) 7);
			Game.clear(GearData.slots);
			Game.clear(GearData.itemBag);
			game.money = 500;
		} });
	}

	/** Stands below the keeper of the given row, talks and reads the page. */
	static void visit(int row) {
		// sprites[row] is the keeper, whose timer and frame serve as its map position. The hero is
		// put 8 below it, the first -5 talks and gives page screen 10, and the second opens the
		// shop.
		Actor keeper = game.sprites[row];
		MapPlayTest.place(game.actors[0], keeper.timer, keeper.frame + 8, 0);
		Host.key(-5);
		assertEquals(10, GameCanvas.currentScreen);
		Host.key(-5);
	}

	@Test
	public void theWeaponShopBuysAndSellsAtTheLevelsPrice() {
		visit(3);
		assertEquals(34, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(35, GameCanvas.currentScreen);
		Host.key(-2);
		Host.key(-5);
		assertEquals(36, GameCanvas.currentScreen);
		Host.key(-5);
		assertArrayEquals(new byte[]{1, 1, 1, 0, 0}, GearData.slots[0]);
		// Buying item 1 at level 1 costs 110 and puts its row in the free equipment row 0.
		assertEquals(500 - 110, game.money);
		assertEquals(35, GameCanvas.currentScreen);
		Host.key(-5);
		Host.key(-2);
		Host.key(-5);
		// The second entry of the list shows description screen 28, and three presses of -7 lead
		// back to shop menu 34.
		assertEquals(28, GameCanvas.currentScreen);
		Host.key(-7);
		Host.key(-7);
		Host.key(-7);
		assertEquals(34, GameCanvas.currentScreen);
		Host.key(-2);
		Host.key(-5);
		assertEquals(37, GameCanvas.currentScreen);
		Host.key(-5);
		Host.key(-5);
		// The sale pays a quarter of 110, which integer division makes 27, bringing the purse to
		// 417, and it empties row 0.
		assertEquals(390 + 110 / 4, game.money);
		assertEquals(0, GearData.findFreeRow(GearData.slots));
		Host.key(-7);
		Host.key(-2);
		Host.key(-2);
		Host.key(-5);
		assertEquals(7, GameCanvas.currentScreen);
	}

	@Test
	public void theGoodsShopSellsByTheStackAndBuysBackAtAQuarter() {
		visit(4);
		assertEquals(39, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(40, GameCanvas.currentScreen);
		Host.key(-5);
		assertEquals(41, GameCanvas.currentScreen);
		// Three presses of -4 set the quantity to 3, so three at 40 each cost 120.
		for (int i = 0; i < 3; i++) {
			Host.key(-4);
		}
		Host.key(-5);
		assertArrayEquals(new byte[]{1, 0, 3}, GearData.itemBag[0]);
		assertEquals(500 - 3 * 40, game.money);
		Host.key(-7);
		Host.key(-2);
		Host.key(-5);
		assertEquals(42, GameCanvas.currentScreen);
		Host.key(-5);
		Host.key(-4);
		Host.key(-4);
		Host.key(-5);
		// Selling 2 of the 3 pays 10 each, a quarter of 40, giving 400 and leaving 1.
		assertEquals(380 + 2 * 10, game.money);
		assertEquals(1, GearData.itemBag[0][2]);
		assertEquals(42, GameCanvas.currentScreen);
	}

	@Test
	public void theInnRestsThePartyForFifty() {
		Host.run(new Runnable() { public void run() {
			for (int i = 0; i < 3; i++) {
				game.actors[i].hp = 1;
				game.actors[i].energy = 0;
			}
		} });
		visit(5);
		assertEquals(48, GameCanvas.currentScreen);
		// The inn takes 50 and fills hp and energy of all three members.
		Host.key(-5);
		assertEquals(450, game.money);
		Host.screen(7);
		for (int i = 0; i < 3; i++) {
			assertEquals(game.actors[i].maxHp, game.actors[i].hp);
			assertEquals(game.actors[i].maxEnergy, game.actors[i].energy);
		}
	}

	@Test
	public void theInnAndTheShopsRefuseAShortPurseAndAFullBag() {
		Host.run(new Runnable() { public void run() { game.money = 40; game.actors[0].hp = 1; } });
		visit(5);
		// With only 40, the inn refuses and changes nothing.
		Host.key(-5);
		assertEquals(7, GameCanvas.currentScreen);
		assertEquals(40, game.money);
		assertEquals(1, game.actors[0].hp);
		assertEquals("您的钱不够", canvas.message);

		Host.run(new Runnable() { public void run() {
			// Filling every equipment row gets the buy refused as full; the purse of 40 is short
			// too, so the bag check comes first.
			for (int i = 0; i < GearData.slots.length; i++) {
				GearData.addRow(new byte[]{1, 5, 1, 0, 0}, GearData.slots);
			}
		} });
		visit(3);
		Host.key(-5);
		Host.key(-5);
		Host.key(-5);
		assertEquals("装备栏已满", canvas.message);
		assertEquals(40, game.money);
		// With row 0 freed, only the purse fails; the rows below moved up, and the last row stays
		// free.
		Host.run(new Runnable() { public void run() { GearData.removeRow(0, GearData.slots); } });
		Host.key(-5);
		Host.key(-5);
		assertEquals("您的金钱不够！", canvas.message);
		assertEquals(0, GearData.slots[29][0]);
	}

	@Test
	public void pricesQuartersAndStacks() {
		assertEquals(110, GearData.computeValue(new byte[]{1, 0, 1, 0, 0}, 7));
		// A worked price: item 2 at level 12 with byte 3 at 2 gives (100 + 120) × 3 = 660. A row
		// whose byte 0 is 0 is worth 0.
		assertEquals((100 + 12 * 10) * 3, GearData.computeValue(new byte[]{1, 2, 12, 2, 0}, 7));
		assertEquals((80 + 5 * 8) * 2, GearData.computeValue(new byte[]{1, 9, 5, 1, 0}, 7));
		assertEquals(0, GearData.computeValue(new byte[]{0, 9, 5, 1, 0}, 7));
		byte[][] bag = new byte[3][3];
		// Two stacks of 60 of item 4 merge into one row capped at 99, the surplus of 21 is not
		// kept, and item 2 takes the next row.
		GearData.mergeOrAdd(new byte[]{1, 4, 60}, bag);
		GearData.mergeOrAdd(new byte[]{1, 4, 60}, bag);
		GearData.mergeOrAdd(new byte[]{1, 2, 1}, bag);
		assertArrayEquals(new byte[]{1, 4, 99}, bag[0]);
		assertArrayEquals(new byte[]{1, 2, 1}, bag[1]);
		// sellStack on screen 43 sells buyQuantity units of the row at columnCursor, 62 each for
		// item 2, and frees the row once it is used up.
		Host.run(new Runnable() { public void run() {
			GameCanvas.setScreen((byte) 43);
			GearData.addRow(new byte[]{1, 2, 3}, GearData.itemBag);
			canvas.columnCursor = 0;
			canvas.buyQuantity = 3;
			canvas.sellStack();
		} });
		assertEquals(500 + 3 * 62, game.money);
		assertEquals(0, GearData.findFreeRow(GearData.itemBag));
	}
}
