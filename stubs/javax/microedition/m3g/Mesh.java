/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class Mesh extends Node {
	private final VertexBuffer vertices;
	private final Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this.vertices = vertices;
		this.appearance = appearance;
	}

	public Appearance getAppearance(int index) {
		// Any index returns it; M3G throws IndexOutOfBoundsException out of range.
		return appearance;
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}
}
