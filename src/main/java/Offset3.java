/** A point or a direction in 3D. */
public final class Offset3 {
	public float x, y, z;

	public Offset3() {
	}

	public Offset3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Scales all three components in place; a unit direction times 4 becomes a step of 4 units.
	 */
	public void scale(float s) {
		x *= s;
		y *= s;
		z *= s;
	}

	public void clear() {
		set(0, 0, 0);
	}
}
