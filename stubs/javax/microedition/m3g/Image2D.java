/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private final int format;
	private final Object image;

	/** image is the lcdui Image whose pixels the texture takes. */
	public Image2D(int format, Object image) {
		if (image == null)
			throw new NullPointerException("image");
		this.format = format;
		this.image = image;
	}

	public Image2D(int format, int width, int height) {
		// Sizes go unchecked; M3G rejects a nonpositive width or height.
		this.format = format;
		this.image = null;
	}
}
