/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int REPLACE = 68;

	private int blending = REPLACE;
	private boolean depthTest = true;
	private boolean depthWrite = true;

	public void setBlending(int mode) {
		// Any int is kept; M3G throws IllegalArgumentException for an unknown mode.
		blending = mode;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTest = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}
}
