/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public static final int FUNC_BLEND = 225;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;

	private final Image2D image;
	private int blending = FUNC_MODULATE;

	public Texture2D(Image2D image) {
		// No power-of-two size check here; M3G throws IllegalArgumentException.
		if (image == null)
			throw new NullPointerException("image");
		this.image = image;
	}

	public void setBlending(int func) {
		blending = func;
	}
}
