/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private final Texture2D[] textures = new Texture2D[2];
	private CompositingMode compositing;
	private PolygonMode polygon;

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositing = mode;
	}

	public void setPolygonMode(PolygonMode mode) {
		polygon = mode;
	}
}
