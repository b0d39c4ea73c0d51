/** One step of a track: where it is and the way the track runs there. */
public final class Segment {
	public Offset3 position = new Offset3();
	/**
	 * A unit vector in the x-z plane, as Track.load builds it.
	 */
	public Offset3 direction = new Offset3();
}
