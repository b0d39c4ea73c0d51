/**
 * One particle of a ParticleSystem: its position relative to the emitter, its velocity in units a
 * second, and its age and lifetime in milliseconds.
 */
public final class Particle {
	public Offset3 position = new Offset3();
	public Offset3 velocity = new Offset3();
	public Offset3 origin;
	public float age;
	public float lifetime;
	public float scale;
	public int color;

	/**
	 * Moves position by velocity times seconds; age, lifetime, scale and color are left untouched
	 * here. Worked: velocity 3 over 0.5 s moves 1.5 units.
	 */
	public void update(float seconds) {
		position.x += velocity.x * seconds;
		position.y += velocity.y * seconds;
		position.z += velocity.z * seconds;
	}
}
