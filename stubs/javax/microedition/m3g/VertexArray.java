/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	private final byte[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		values = new byte[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, byte[] values) {
		// Ignores firstVertex and numVertices; M3G writes from firstVertex on.
		System.arraycopy(values, 0, this.values, 0, values.length);
	}
}
