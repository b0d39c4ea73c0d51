/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	private final int firstIndex;
	private final int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		// No checks; M3G rejects strips shorter than three.
		this.firstIndex = firstIndex;
		this.stripLengths = stripLengths;
	}
}
