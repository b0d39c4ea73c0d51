/**
 * The keys. keys holds the keys pressed since the frame before, so one press moves a menu one
 * step; held holds the keys that are down now. Bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire,
 * 0x20 back (right soft key), 0x40 OK (left soft key).
 */
public final class Input {
	public static int keys;
	public static int held;
	public static MainMIDlet handler;

	/**
	 * Collects presses between polls, so a key pressed and released within one frame still reaches
	 * keys for that frame though held has already dropped it.
	 */
	private static int pressed;

	/**
	 * Synchronized because key events come on the UI thread while poll runs on the frame thread.
	 */
	static synchronized void press(int bit) {
		pressed |= bit;
		held |= bit;
	}

	static synchronized void release(int bit) {
		held &= ~bit;
	}

	/** Called once at the start of each frame. */
	static synchronized void poll() {
		keys = pressed;
		pressed = 0;
	}
}
