/**
 * Keeps one-shot story flags and applies their effects to the shared Game state. updateStage
 * branches on game.stage: it tests the player's position with game.inRect or GameImages.overlaps
 * and calls setFlag, which marks a flag once and queues a command on game through busy and
 * pendingCommand. Then, from the current mix of flags, it rewrites entries of Game.values and
 * moves sprites to -100. The constructor must run before setFlag or updateStage, because both read
 * the static game that it sets.
 */
public class TriggerFlags {

	/**
	 * Shared by every instance and by the static setFlag; it is null until a TriggerFlags is
	 * constructed.
	 */
	public static Game game;

	public static final byte FLAG_0 = 0;

	public static final byte FLAG_1 = 1;

	public static final byte FLAG_2 = 2;

	public static final byte FLAG_3 = 3;

	public static final byte FLAG_4 = 4;

	public static final byte FLAG_5 = 5;

	public static final byte FLAG_6 = 6;

	public static final byte FLAG_7 = 7;

	public static final byte FLAG_8 = 8;

	public static final byte FLAG_9 = 9;

	public static final byte FLAG_10 = 10;

	public static final byte FLAG_11 = 11;

	public static final byte FLAG_12 = 12;

	public static final byte FLAG_13 = 13;

	public static final byte FLAG_14 = 14;

	public static final byte FLAG_15 = 15;

	public static final byte FLAG_16 = 16;

	public static final byte FLAG_17 = 17;

	public static final byte FLAG_18 = 18;

	public static final byte FLAG_19 = 19;

	public static final byte FLAG_20 = 20;

	public static final byte FLAG_21 = 21;

	public static final byte FLAG_22 = 22;

	public static final byte FLAG_23 = 23;

	public static final byte FLAG_24 = 24;

	public static final byte FLAG_25 = 25;

	public static final byte FLAG_26 = 26;

	public static final byte FLAG_27 = 27;

	public static final byte FLAG_28 = 28;

	public static final byte FLAG_29 = 29;

	public static final byte FLAG_30 = 30;

	public static final byte FLAG_31 = 31;

	public static final byte FLAG_32 = 32;

	public static final byte FLAG_33 = 33;

	public static final byte FLAG_34 = 34;

	public static final byte FLAG_35 = 35;

	/**
	 * One byte per FLAG_ index from 0 to 35: 0 means not yet fired and 1 means fired.
	 */
	public static byte[] flags = new byte[36];

	/**
	 * Only the first call for an index has any effect. For example, setFlag(FLAG_8, 8) sets busy,
	 * stores 8 in pendingCommand and sets flags[8] to 1, while a second call leaves pendingCommand
	 * as it is.
	 */
	public static void setFlag(int i, int command) {

		if (flags[i] == 0) {
			game.busy = true;
			game.pendingCommand = (byte) command;
			flags[i] = 1;
		}
	}

	public TriggerFlags(final Game game) {
		TriggerFlags.game = game;
	}

	/**
	 * Every call reapplies all overrides for the current flags, so later blocks in a case
	 * overwrite earlier writes to the same cell. In stage 1 with flags 2 and 3 set and flag 6
	 * clear, values[0][4] ends as 4, not 3.
	 */
	public void updateStage() {

		switch (game.stage) {
		case 1:
			if (flags[FLAG_2] == 1 && flags[FLAG_6] != 1) {
				Game.values[0][4] = 3;
				Game.values[0][5] = 0;
				Game.values[1][4] = 10;
				Game.values[1][5] = 3;
				Game.values[1][6] = 3;
			}

			if (flags[FLAG_3] == 1 && flags[FLAG_6] != 1) {
				Game.values[0][4] = 4;
				Game.values[1][5] = 0;
				Game.values[1][6] = 0;
				Game.values[2][4] = 13;
				Game.values[2][5] = 4;
				Game.values[2][6] = 4;
			}

			if (flags[FLAG_4] == 1 && flags[FLAG_6] != 1) {

				// Which values are used depends on whether equipment[0][0] of actor 0 is zero.
				if (game.actors[0].equipment[0][0] == 0) {
					Game.values[2][5] = 0;
					Game.values[2][6] = 0;
				}
				else {
					Game.values[2][4] = 16;
					Game.values[2][5] = 5;
					Game.values[2][6] = 5;
				}
			}

			if (flags[FLAG_5] == 1 && flags[FLAG_6] != 1) {
				Game.values[2][5] = 0;
				Game.values[2][6] = 0;
				Game.values[0][5] = 6;
				Game.values[0][6] = 6;
			}

			if (flags[FLAG_16] == 1 && flags[FLAG_21] == 0) {
				Game.values[0][4] = 29;
				Game.values[0][5] = 0;
				Game.values[0][6] = 0;
				// timer and frame are passed as x and y in the overlaps calls below, so this parks
				// both sprites at -100, -100.
				game.sprites[7].frame = game.sprites[7].timer = -100;
				game.sprites[8].frame = game.sprites[8].timer = -100;
			}
			break;

		case 2:
			if (flags[FLAG_8] != 1 && game.inRect(304, 384, 64,16)) {
				setFlag(FLAG_8, 8);
			}

			// Runs on every call while flag 8 is set, so sprites 7 and 8 are pinned at these
			// positions from then on.
			if (flags[FLAG_8] == 1) {
				game.sprites[7].timer = 304;
				game.sprites[7].frame = 704;
				game.sprites[7].facing = 3;

				game.sprites[8].timer = 352;
				game.sprites[8].frame = 704;
				game.sprites[8].facing = 2;

				game.sprites[9].timer = -100;
				game.sprites[9].frame = -100;
				game.sprites[9].facing = 0;

				Game.values[7][4] = 27;
				Game.values[8][4] = 27;
			}

			// Flag 11 can fire only after flag 10 is set.
			if (flags[FLAG_10] == 1 && flags[FLAG_11] != 1 && game.inRect(304, 384, 64,16)) {
				setFlag(FLAG_11, 11);
			}

			if (flags[FLAG_11] == 1) {
				Game.values[0][5] = 0;
				Game.values[2][4] = 33;
			}
			break;

		case 9:
			if (flags[FLAG_14] != 1 && flags[FLAG_13] == 1 && game.inRect(288, 480, 32,16)) {
				setFlag(FLAG_14, 14);
			}
			break;

		case 6:
			// Depends on flag 8 from stage 2.
			if (flags[FLAG_9] != 1 && flags[FLAG_8] == 1 && game.inRect(32, 112, 48,16)) {
				setFlag(FLAG_9, 9);
			}

			if (flags[FLAG_10] == 1) {
				game.sprites[1].frame = game.sprites[1].timer = -100;
			}
			break;

		case 10:
			if (flags[FLAG_17] != 1 && game.inRect(128, 608, 16,16)) {
				setFlag(FLAG_17, 17);
			}

			if (flags[FLAG_18] != 1 && game.inRect(592, 272, 64,16)) {
				setFlag(FLAG_18, 18);
			}

			// Repeats while flag 18 is set and flag 20 is not. Each call decrements cooldown until
			// it reaches zero, and only then calls aimAt. A hit queues command 19 without setting
			// any flag, so it can fire again once 30 more calls have passed.
			if (flags[FLAG_18] == 1 && flags[FLAG_20] != 1) {

				game.triggered = true;

				if (!game.busy && GameCanvas.currentScreen == 7) {

					if (game.cooldown > 0) {
						--game.cooldown;
					}
					else {
						game.aimAt(game.actors[0], game.sprites[0]);

						final int x1 = game.actors[0].timer;
						final int y1 = game.actors[0].frame;

						if (GameImages.overlaps(x1, y1, 16, 8,
								                game.sprites[0].timer, game.sprites[0].frame, 16, 8)) {
							game.cooldown = 30;
							game.busy = true;
							game.pendingCommand = 19;
						}
					}
				}
			}

			// Sprite 0 entering this fixed box sets flag 20, which ends the block above.
			if (flags[FLAG_20] != 1 && GameImages.overlaps(112, 592, 48, 16,
					                                       game.sprites[0].timer, game.sprites[0].frame, 16, 8)) {
				setFlag(FLAG_20, 20);
			}

			if (flags[FLAG_21] == 1) {
				game.sprites[0].timer = game.sprites[0].frame = -100;
			}
			break;

		case 16:
			if (flags[FLAG_24] == 1) {
				Game.values[0][5] = 0;
				Game.values[0][6] = 0;
			}

			if (flags[FLAG_24] == 1 && flags[FLAG_25] != 1) {
				Game.values[1][5] = 25;
				Game.values[1][6] = 25;
			}

			// The order of these blocks decides the result. With flags 24, 25 and 27 set and 28
			// clear, values[1][5] ends as 28.
			if (flags[FLAG_25] == 1) {
				Game.values[1][5] = 0;
				Game.values[1][6] = 0;
			}

			if (flags[FLAG_27] == 1) {
				Game.values[1][5] = 28;
				Game.values[1][6] = 28;
			}

			if (flags[FLAG_28] == 1) {
				Game.values[1][5] = 0;
				Game.values[1][6] = 0;
			}

			if (flags[FLAG_30] == 1 && flags[FLAG_31] != 1) {
				Game.values[0][5] = 31;
				Game.values[0][6] = 31;
			}

			if (flags[FLAG_31] == 1) {
				Game.values[0][5] = 0;
				Game.values[0][6] = 0;
			}
			break;

		case 18:
			if (flags[FLAG_26] == 0 && game.inRect(144, 192, 64, 16)) {
				setFlag(FLAG_26, 26);
			}

			if (flags[FLAG_27] == 1) {
				game.sprites[0].frame = game.sprites[0].timer = -100;
			}
			break;

		case 23:
			if (flags[FLAG_29] == 0 && game.inRect(128, 256, 16, 16)) {
				setFlag(FLAG_29, 29);
			}

			if (flags[FLAG_30] == 1) {
				game.sprites[0].frame = game.sprites[0].timer = -100;
			}
			break;

		case 11:
			// This box has no flag guard, so the test runs on every call, but setFlag ignores
			// repeats.
			if (game.inRect(416, 368, 32, 16)) {
				setFlag(FLAG_33, 33);
			}
			break;

		default:
			break;
		}
	}
}
