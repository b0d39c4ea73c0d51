/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major as get and set give it, with its real arithmetic. */
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1f : 0f;
	}

	public void set(float[] matrix) {
		// A matrix shorter than 16 throws ArrayIndexOutOfBoundsException here; M3G throws
		// IllegalArgumentException.
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	public void postScale(float sx, float sy, float sz) {
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	/** Rotates by angle degrees about the axis (ax, ay, az). */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0)
			return;
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (length == 0)
			throw new IllegalArgumentException("zero rotation axis");
		float x = ax / length, y = ay / length, z = az / length;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		postMultiply(new float[] {
				t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
				0, 0, 0, 1 });
	}

	private void postMultiply(float[] r) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				for (int k = 0; k < 4; k++)
					product[row * 4 + col] += m[row * 4 + k] * r[k * 4 + col];
		set(product);
	}
}
