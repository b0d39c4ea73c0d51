/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	public void addChild(Node child) {
		// Null is stored; M3G throws NullPointerException.
		children.addElement(child);
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
