/*
 * Keeps one M3G camera whose pose is a row-major 4x4 matrix. setTranslation and lookAt edit the
 * matrix, and apply then copies it into the static transform and hands lens and transform to
 * Graphics3D, so each change reaches the renderer at once. The perspective lens is fixed when the
 * camera is built.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * The view. matrix is the camera's place in the world, row-major with the position in 3, 7 and
 * 11; every change is handed to the renderer through transform.
 */
public final class Camera {
	public static Transform transform = new Transform();

	public float[] matrix = new float[16];

	private final javax.microedition.m3g.Camera lens = new javax.microedition.m3g.Camera();

	public Camera() {
		matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1;
		// A 60 degree field of view, near plane 1 and far plane 1000, at the screen's aspect
		// ratio; Game.width and Game.height must be set before the first Camera is built.
		lens.setPerspective(60, (float) Game.width / Game.height, 1, 1000);
		apply();
	}

	public float get(int index) {
		return matrix[index];
	}

	public void setTranslation(float x, float y, float z) {
		matrix[3] = x;
		matrix[7] = y;
		matrix[11] = z;
		apply();
	}

	/** Places the camera at the eye, looking at the target with the given up direction. */
	public void lookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ,
			float upX, float upY, float upZ) {
		// The camera looks down its -z axis, so z points from the target to the eye.
		float[] z = normalize(eyeX - targetX, eyeY - targetY, eyeZ - targetZ);
		// x is up crossed with z, so up must not be parallel to the line of sight, or x has length
		// zero and normalize divides by zero.
		float[] x = normalize(upY * z[2] - upZ * z[1], upZ * z[0] - upX * z[2], upX * z[1] - upY * z[0]);
		// y is z crossed with x; both are unit length and at right angles, so y needs no
		// normalizing.
		float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
		// The three axes become the columns of the upper 3x3.
		for (int row = 0; row < 3; row++) {
			matrix[row * 4] = x[row];
			matrix[row * 4 + 1] = y[row];
			matrix[row * 4 + 2] = z[row];
		}
		setTranslation(eyeX, eyeY, eyeZ);
	}

	private static float[] normalize(float x, float y, float z) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		return new float[] { x / length, y / length, z / length };
	}

	private void apply() {
		transform.set(matrix);
		Graphics3D.getInstance().setCamera(lens, transform);
	}
}
