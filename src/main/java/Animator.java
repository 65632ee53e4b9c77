/**
 * Base class for animations.
 *
 */

public abstract class Animator {
	
	/** The type of the animation is blank. */
	public static final byte TYPE_EMPTY = 0;
	/** The type of the animation is sprite. */
	public static final byte TYPE_SPRITE = 1;
	/** The type of the animation is text. */
	public static final byte TYPE_TEXT = 2;
	/** The type of the animation is image. */
	public static final byte TYPE_IMAGE = 3;
	/** The type of the animation is line. */
	public static final byte TYPE_LINE = 4;
	/** The type of the animation is rectangle. */
	public static final byte TYPE_RECT = 5;
	/** The type of the animation is filling a rectangle. */
	public static final byte TYPE_FILL = 6;
	/** The type of the animation is clip. */
	public static final byte TYPE_CLIP = 7;
	/** The type of the animation is sound. */
	public static final byte TYPE_SOUND = 8;
	/** The type of the animation is a delay. */
	public static final byte TYPE_DELAY = 9;
	/** The type of the animation is loop. */
	public static final byte TYPE_LOOP = 10;
	/** The type of the animation is to stop. */
	public static final byte TYPE_STOP = -1;
	
	/** Forward. */
	public static final byte DIR_FORWARD = 0;
	/** Backward. */
	public static final byte DIR_BACK = 1;
	
	/** Align to left. */
	public static final byte ALIGN_LEFT = 0;
	/** Align to center. */
	public static final byte ALIGN_CENTER = 1;
	/** Align to right. */
	public static final byte ALIGN_RIGHT = 2;
	/** Align to up. */
	public static final byte ALIGN_TOP = 3;

	/**
	 * Executes an animation section.
	 */
	public abstract void start();

	/**
	 * Cancels an animation section.
	 */
	public abstract void stop();

	public byte state;

	public int count;

	public byte kind;

	public byte[][] cells;

	public int frame, timer;

	public byte direction, facing;
	
	public boolean visible;

	public byte[] data;
}
