/**
 * The car's upgrades. While active, amount (0..100, in steps of 20) is how much of them the car
 * gets; Game.options.refresh turns that into bonus, which the next car built takes.
 */
public final class Upgrades {
	public static boolean active = false;
	public static int amount = 0;
	/** 0 without upgrades, 1 with all of them. */
	public static float bonus = 0;

	/** A car value raised by the upgrades: at most half again. */
	public static float apply(float value) {
		// Worked: bonus 1 gives value × 1.5, bonus 0.4 × 1.2, and bonus 0 leaves the value as it
		// is.
		return value * (1 + bonus / 2);
	}
}
