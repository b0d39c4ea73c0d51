/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;
	public static final int SHADE_FLAT = 164;
	public static final int SHADE_SMOOTH = 165;

	private int culling = CULL_BACK;
	private int shading = SHADE_SMOOTH;
	private boolean perspectiveCorrection;

	public void setCulling(int mode) {
		// Unknown modes are kept; M3G throws IllegalArgumentException for them.
		culling = mode;
	}

	public void setShading(int mode) {
		shading = mode;
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}
}
