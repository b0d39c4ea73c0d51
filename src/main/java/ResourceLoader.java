/*
 * Loads an M3G file and returns its first object as a Node; any failure is printed and gives null
 * instead of an exception.
 */
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;

/** Loads the models of the game. */
public final class ResourceLoader {
	/** The root of the .m3g file name, or null where it cannot be loaded. */
	public static Node load(String name) {
		try {
			return (Node) Loader.load(name)[0];
		} catch (Exception e) {
			System.out.println("model " + name + " " + e);
			return null;
		}
	}
}
