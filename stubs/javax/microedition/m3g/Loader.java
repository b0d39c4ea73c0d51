/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/**
 * No .m3g file is parsed: a resource that exists loads as a placeholder graph, a Group holding a
 * textured Mesh, and one that does not exist throws as the real Loader does.
 */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		in.close();

		Appearance appearance = new Appearance();
		appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, 1, 1)));
		Group root = new Group();
		root.addChild(new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), appearance));
		return new Object3D[] { root };
	}
}
