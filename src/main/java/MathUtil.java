/** Maths that CLDC 1.1 lacks. */
public final class MathUtil {
	/**
	 * The heading of the direction (x, z) in degrees, -180..180: 0 along +z, 90 along +x.
	 * CLDC has no atan2; the approximation is within a quarter of a degree.
	 */
	public static float angleOf(float x, float z) {
		float ax = Math.abs(x), az = Math.abs(z);
		if (ax == 0 && az == 0)
			return 0;
		float t = Math.min(ax, az) / Math.max(ax, az);
		// Approximates atan(t) for 0 ≤ t ≤ 1; the branches below mirror it into the other octants.
		// Worked: (1, 1) gives 45, (1, 0) 90, (0, -1) 180, (-1, -1) -135.
		float a = (float) Math.toDegrees(0.7853982f * t - t * (t - 1) * (0.2447f + 0.0663f * t));
		if (ax > az)
			a = 90 - a;
		if (z < 0)
			a = 180 - a;
		return x < 0 ? -a : a;
	}
}
