/**
 * The track being raced. /tracks.txt has a line a level, of pairs of numbers: a count of
 * segments, and the degrees that the track turns at each of them. The track starts at the origin
 * heading along -z, one segment every SEGMENT_LENGTH units.
 */
public final class Track {
	public static final float SEGMENT_LENGTH = 4;

	public static Segment[] segments;

	public static void load(int level) {
		// level indexes the lines from 0; a space is appended so that every number, the last too,
		// ends with one.
		String line = TextRenderer.readLines("/tracks.txt")[level].trim() + " ";
		int count = 0;
		// Numbers are counted as spaces, so they must be separated by single spaces.
		for (int i = line.indexOf(' '); i >= 0; i = line.indexOf(' ', i + 1))
			count++;
		float[] numbers = new float[count];
		int start = 0;
		int total = 0;
		for (int i = 0; i < count; i++) {
			int end = line.indexOf(' ', start);
			numbers[i] = Float.parseFloat(line.substring(start, end));
			if (i % 2 == 0)
				total += (int) numbers[i];
			start = end + 1;
		}

		segments = new Segment[total];
		float heading = 0, x = 0, z = 0;
		int index = 0;
		for (int piece = 0; piece < count; piece += 2) {
			for (int i = 0; i < (int) numbers[piece]; i++, index++) {
				// The turn is added before each segment is placed, so even a piece's first segment
				// is already turned. Worked: 3 0 2 90 gives three segments along -z at z 0, -4 and
				// -8, then one at (0, 0, -12) heading +x and one at (4, 0, -12) heading +z.
				heading += numbers[piece + 1];
				Segment segment = new Segment();
				segment.direction.set((float) Math.sin(Math.toRadians(heading)), 0,
						-(float) Math.cos(Math.toRadians(heading)));
				segment.position.set(x, 0, z);
				segments[index] = segment;
				x += segment.direction.x * SEGMENT_LENGTH;
				z += segment.direction.z * SEGMENT_LENGTH;
			}
		}
	}
}
