/**
 * The player's car on the track: how far along it is (in segments), how far off the middle of the
 * road (-1..1 is on the road), how fast it goes (segments a second), and the points that the race
 * draws from. orientation is its place in the world, row-major: x to its left, y up, z forward,
 * and the position in 3, 7 and 11.
 */
public final class Car {
	/** The property bars of the race menu for cars 1 to 4: speed, acceleration and handling. */
	private static final int[][] PROPERTIES = { { 25, 25, 25 }, { 75, 50, 25 }, { 50, 75, 75 }, { 100, 75, 100 } };
	/**
	 * Half the road's width in world units: lateral 1 puts the car 6 units from the middle, on the
	 * edge.
	 */
	private static final float ROAD_HALF_WIDTH = 6;

	public int segment;
	public float distance;
	public float lateral;
	public float speed;
	/** Race time in ms, and the race time at the last segment: below 0 until it is passed. */
	public int time;
	public int finishTime = -1;
	public boolean active = true;

	public float[] orientation = new float[16];
	/** The two exhaust pipes, x, y, z and 1 each. */
	public float[] exhaustPositions = new float[8];
	/** The four wheels, then the middle of the body, x, y, z and 1 each. */
	public float[] bodyPositions = new float[20];
	public NodeTransform body;

	private final float topSpeed;
	private final float acceleration;
	private final float handling;

	/**
	 * number is 1..4. Track.load must already have run, because place reads Track.segments; the
	 * car starts at segment 0. Worked for car 1 (25, 25, 25) with no upgrades: top speed 22.5,
	 * acceleration 5.25, handling 1.45. Upgrades.bonus is read here, so a change reaches only the
	 * next car built.
	 */
	public Car(int number) {
		int[] properties = PROPERTIES[number - 1];
		topSpeed = Upgrades.apply(20 + properties[0] / 10f);
		acceleration = Upgrades.apply(4 + properties[1] / 20f);
		// Handling is not raised by the upgrades.
		handling = 1.2f + properties[2] / 100f;
		body = new NodeTransform(ResourceLoader.load("/car" + number + ".m3g"));
		place();
	}

	/**
	 * One frame of ms milliseconds with the keys held: up accelerates, down brakes, left and right
	 * steer. Off the road the car goes at half speed, and a bend pushes it outwards the faster it
	 * goes.
	 */
	public void drive(int keys, int ms) {
		float seconds = ms / 1000f;
		time += ms;
		// Up wins when up and down are both held; braking takes off three times the acceleration,
		// coasting a quarter of it.
		if ((keys & 1) != 0)
			speed += acceleration * seconds;
		else if ((keys & 2) != 0)
			speed -= 3 * acceleration * seconds;
		else
			speed -= acceleration / 4 * seconds;
		if ((keys & 4) != 0)
			lateral -= handling * seconds;
		if ((keys & 8) != 0)
			lateral += handling * seconds;

		// Off the road (|lateral| > 1) the limit halves and the clamp cuts a faster car down to it
		// at once; speed never goes below 0.
		float limit = (Math.abs(lateral) > 1) ? topSpeed / 2 : topSpeed;
		speed = Math.max(0, Math.min(speed, limit));

		int last = Track.segments.length - 1;
		Offset3 here = Track.segments[segment].direction;
		// The last segment has no next one, so it is compared with itself and gives no bend.
		Offset3 ahead = Track.segments[Math.min(segment + 1, last)].direction;
		// The sine of the bend, positive where the track turns right.
		float bend = here.x * ahead.z - here.z * ahead.x;
		// Worked: a 5 degree bend (sine 0.087) at 20 segments a second over 33 ms moves the car
		// 0.087 × 400 × 0.033 × 0.02 ≈ 0.023 to the left, outwards; lateral stays within ±2, 12
		// units from the middle.
		lateral = Math.max(-2, Math.min(2, lateral - bend * speed * speed * seconds * 0.02f));

		distance += speed * seconds;
		// The car stops at the start of the last segment, and finishTime keeps the time of the
		// first frame that reached it.
		if (distance >= last) {
			distance = last;
			if (finishTime < 0)
				finishTime = time;
		}
		// Speed is never negative and distance is clamped, so segment stays within 0..last.
		segment = (int) distance;
		place();
	}

	/** Sets orientation, exhaustPositions, bodyPositions and the body's transform from the car's place on the track. */
	private void place() {
		Segment at = Track.segments[segment];
		Offset3 forward = at.direction;
		// Left is up (0, 1, 0) crossed with forward.
		float leftX = forward.z, leftZ = -forward.x;
		// How far past the segment's start the car is: distance 3.25 gives segment 3 and 1 unit
		// along it.
		float step = (distance - segment) * Track.SEGMENT_LENGTH;
		// Positive lateral moves the car against its left axis, that is to its right.
		float x = at.position.x + forward.x * step - leftX * lateral * ROAD_HALF_WIDTH;
		float z = at.position.z + forward.z * step - leftZ * lateral * ROAD_HALF_WIDTH;

		float[] m = orientation;
		m[0] = leftX; m[1] = 0; m[2] = forward.x; m[3] = x;
		m[4] = 0; m[5] = 1; m[6] = 0; m[7] = 0;
		m[8] = leftZ; m[9] = 0; m[10] = forward.z; m[11] = z;
		// Elements 12 to 14 are never written and stay 0, so the bottom row is 0 0 0 1; the car
		// always sits at y = 0 and level.
		m[15] = 1;
		System.arraycopy(m, 0, body.m, 0, 16);

		point(exhaustPositions, 0, 0.5f, 0.4f, -2);
		point(exhaustPositions, 4, -0.5f, 0.4f, -2);
		point(bodyPositions, 0, 0.8f, 0, 1.4f);
		point(bodyPositions, 4, -0.8f, 0, 1.4f);
		point(bodyPositions, 8, 0.8f, 0, -1.4f);
		point(bodyPositions, 12, -0.8f, 0, -1.4f);
		point(bodyPositions, 16, 0, 0.8f, 0);
	}

	/** Stores the point (left, up, forward) of the car's own space in world space at points[at]. */
	private void point(float[] points, int at, float left, float up, float forward) {
		// Each row of the upper 3x4 times (left, up, forward, 1): the rotation plus the
		// translation in column 3.
		for (int row = 0; row < 3; row++)
			points[at + row] = orientation[row * 4] * left + orientation[row * 4 + 1] * up
					+ orientation[row * 4 + 2] * forward + orientation[row * 4 + 3];
		points[at + 3] = 1;
	}
}
