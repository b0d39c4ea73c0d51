/*
 * Emits and draws textured sprite particles tied to Stage.car. update() applies the settings for
 * the current mode and moves each Particle by a fixed 33 ms step. It recycles expired particles
 * through emitParticle() and creates new ones, up to twenty. render() places each sprite at
 * car-relative points, starting from the camera transform. emitAccumulator carries fractional
 * emission between frames. emitCount and emittedCount form a per-frame budget shared by recycling
 * and creation.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

public final class ParticleSystem {

	private Vector particles; // Collection of currently living particles
	private Random random = new Random();

	// Particle settings
	public float minLifetime = 100f; // Particle lifetime range
	public float maxLifetime = 500f; //
	public float startScale = 1f; // Uniform scale
	public float endScale = 2f; //
	public float speed = 5f;
	public float minAngle = 0; 
	public float maxAngle = 2f*(float)Math.PI;
	public int startAlpha = 255;  // Color values
	public int startRed = 255;    //
	public int startGreen = 255;  //
	public int startBlue = 255;   //
	/**
	 * With these values alpha falls from 255 to 17 over a particle's life. Red, green and blue do
	 * not change.
	 */
	public int alphaRange = 255-17; // How the start to end values differ
	public int redRange = 0;        //
	public int greenRange = 0;      //
	public int blueRange = 0;       //

	public Offset3 origin; // Origin handed to emitted particles

	private int maxParticles = 20; // Maximum particles before killing
	private float emitAccumulator; // Variables for particle emission
	private int emitCount;         //
	private int emittedCount;      //    
	public boolean running = true; // Emitting if true, stopping otherwise
	private boolean started = true; // Started/stopped state

	private Image2D texture; // Reference to texture

	private Mesh spriteMesh, spriteMeshAlt;

	private static Transform scratchA = new Transform(); 
	private static Transform scratchB = new Transform();

	public int mode = 1;
	/**
	 * Flips sign on every mode 3 emission, so particle z directions alternate sides.
	 */
	public int sideSign = -25;

	public float scaleFactor = 1;

	/**
	 * If the texture fails to load, the error is printed and both meshes are still built with a
	 * null texture.
	 */
	public ParticleSystem(String texSrc){		   
		try {
			texture  = new Image2D(Image2D.RGBA,
					Image.createImage(texSrc));
		}catch(Exception e) {
			System.out.println("texture loading" + e);
		}
		particles = new Vector(maxParticles);

		spriteMesh = Game.createSpriteMesh(CompositingMode.ALPHA, true, false, PolygonMode.CULL_BACK, PolygonMode.SHADE_FLAT, false, texture);
		spriteMeshAlt = Game.createSpriteMesh(CompositingMode.ALPHA, true, false, PolygonMode.CULL_BACK, PolygonMode.SHADE_FLAT, false, texture);
		origin = new Offset3();
	}

	// Resets particle system
	public final void reset() {         
		running = true;
		started = true;
		emitAccumulator = 0;
	}
	
	public final void stop() {
		running = false;
	}

	// Simulate and create particles
	public final void update() {	        

		if (!started) { return; }

		float emitRate = 0; // particles per second
		
		// The mode overwrites the public settings on every update, so values assigned to those
		// fields from outside do not last. Mode 3 also replaces origin with a new Offset3 each
		// frame.
		if(mode == 1){
			emitRate = 4.0f; // particles per second
			minLifetime = 100f; // Particle lifetime range
			maxLifetime = 1000f; //
			speed = 12f;
		} else if(mode == 2){
			emitRate = 10.0f; // particles per second
			minLifetime = 100f; // Particle lifetime range
			maxLifetime = 1800f; //
			speed = 20f;         	
		} else if(mode == 3){
			emitRate = 20.0f; // particles per second
			minLifetime = 1300f; // Particle lifetime range
			maxLifetime = 1900f; //
			speed = 20f;
			minAngle = 0; 
			maxAngle = .2268928f;
			startScale = 1f; // Uniform scale
			endScale = 1f; //
			origin = new Offset3(0, -25, 0);
		}		

		// Fixed time step per frame
		float seconds = 0.033f;

		// Configure particle emission
		emitAccumulator += emitRate * seconds;
		// In mode 1 the accumulator grows by 4 * 0.033 = 0.132 per frame. It first reaches 1 on
		// frame 8 (1.056), which allows one emission and leaves 0.056.
		emitCount = (int)emitAccumulator;
		emittedCount = 0; 

		// Update all particles        
		for (int i = 0; i < particles.size(); ++i) {
			Particle particle = (Particle)(particles.elementAt(i));

			// Is particle out of lifetime?
			if (particle.age >= particle.lifetime) {
				// Recycle particle; one that is removed leaves its slot to the next
				emitParticle(particle);
				if (!particles.contains(particle)) { --i; continue; }
			}
			// Update particle position
			particle.update(seconds);
			// Age is in milliseconds and grows by 33 to match the fixed 0.033-second step.
			particle.age+=33;

			// Increase scale and fade
			float param = particle.age/particle.lifetime;
			particle.scale = startScale;
			// Scale blends from startScale to endScale. With 1 and 2 at param 0.5, the result is 1
			// - (1 - 2) * 0.5 = 1.5.
			particle.scale -= ((particle.scale-endScale) * param);
			// The color is packed as ARGB. At param 0.5, alpha is 255 - 238 * 0.5 = 136.
			particle.color = (int)(startAlpha - (alphaRange * param)) << 24 |
			(int)(startRed - (redRange * param)) << 16 |
			(int)(startGreen - (greenRange * param)) << 8 |
			(int)(startBlue - (blueRange * param));
		}

		// Create n new particles
		if (running) {
			// New particles start counting from emittedCount, so recycled particles use up this
			// frame's budget first.
			for (int i = emittedCount; 
			i < emitCount && particles.size() < maxParticles; ++i) {
				Particle particle = new Particle();
				particles.addElement(particle);
				emitParticle(particle);
			}
		}

		// The whole count is subtracted even if the cap or a stopped emitter blocked some
		// emissions. Only the fractional part carries over.
		emitAccumulator -= emitCount;  

	}


	// Helper to generate a random angle
	private float randomAngle() {
		// Returns a value spread evenly between minAngle and maxAngle.
		float delta = maxAngle - minAngle;
		float r = random.nextFloat();
		return minAngle + (r * delta);
	}

	// Helper to choose a random direction within
	// min and max angle ranges
	private void aimDirection(Offset3 dir) {

		// Modes 1 and 2 send particles along the negated third column of the car's orientation
		// (entries 2, 6 and 10). Mode 3 picks a narrow random cone whose z side alternates.
		if (Stage.car != null) {
			if(mode == 1){
				dir.set(-Stage.car.orientation[2], -Stage.car.orientation[6], -Stage.car.orientation[10]); 
			} else if(mode == 2){
				dir.set(-Stage.car.orientation[2], -Stage.car.orientation[6], -Stage.car.orientation[10]); 
			} else if(mode == 3){
				sideSign *= -1;
				float theta = 0.10367256f * random.nextFloat();
				float phi = randomAngle();
				dir.x = (float)(Math.cos(theta) * Math.sin(phi));
				dir.y = (float)(Math.cos(phi));
				dir.z = (float)(Math.sin(theta) * Math.sin(phi)) * sideSign;
			}
		} else {
			// All directions anywhere
			float theta = 2f * (float)Math.PI * random.nextFloat();
			float phi = randomAngle();
			dir.x = (float)(Math.cos(theta) * Math.sin(phi));
			dir.y = (float)(Math.cos(phi));
			dir.z = (float)(Math.sin(theta) * Math.sin(phi));
		}

		dir.scale(speed);
	}

	// Helper to recycle a particle
	private void emitParticle(Particle particle) {
		// Once the budget is spent, or the emitter has stopped, an expired particle is removed
		// instead of reused. This is the only way particles leave the list.
		if (emittedCount >= emitCount || !running) { 
			// No more particles to emit, or emitter stopped
			particles.removeElement(particle);
			return; 
		}
		++emittedCount;

		// With a car present, clear the particle's position before re-emitting
		if (Stage.car != null) {
			particle.position.clear();
		}

		// Pick random direction within angle ranges
		aimDirection(particle.velocity);

		// Set randomized duration
		float r = random.nextFloat();
		// Lifetime is spread evenly over the range. In mode 1, r = 0.5 gives 100 + 0.5 * 900 = 550
		// ms.
		particle.lifetime = minLifetime + (r * (maxLifetime - minLifetime));

		// Initial emitted state
		particle.age = 0;
		particle.scale = startScale;
		// The particle keeps a reference to the current origin object, not a copy.
		particle.origin = origin;
	}



	// Render particles
	public final void render() {        

		// Start from the camera transform
		float[] viewMatrix = new float[16];
		// Both matrices start as the camera transform, so sprites keep the camera's rotation and
		// only their translation is replaced. New arrays are allocated on every call.
		Camera.transform.get(viewMatrix);
		float[] particleTransform = new float[16];
		Camera.transform.get(particleTransform);

		// Render the particles
		for (int i = 0; i < particles.size(); ++i) {
			Particle particle = (Particle)(particles.elementAt(i));
			Offset3 position = particle.position;
			if(mode == 1 || mode == 2){
				if(mode == 1){
					scaleFactor = 1;
				} else {
					scaleFactor = 3;
				}

				// Modes 1 and 2 use two emitter points: exhaustPositions 0 to 2 for spriteMesh and
				// 4 to 6 for spriteMeshAlt. So each particle is drawn twice.
				viewMatrix[3] = Stage.car.exhaustPositions[0] + position.x;
				viewMatrix[7] = Stage.car.exhaustPositions[1] + position.y;
				viewMatrix[11] = Stage.car.exhaustPositions[2] + position.z;

				particleTransform[3] = Stage.car.exhaustPositions[4] + position.x;
				particleTransform[7] = Stage.car.exhaustPositions[5] + position.y;
				particleTransform[11] = Stage.car.exhaustPositions[6] + position.z;
				scratchB.set(particleTransform);
				scratchB.postScale(particle.scale+scaleFactor, 
						particle.scale+scaleFactor, 
						particle.scale+scaleFactor);

				// Render the tinted particle
				spriteMeshAlt.getVertexBuffer().setDefaultColor(particle.color);
				BaseScreen.graphics3D.render(spriteMeshAlt, scratchB);
			} else if(mode == 3){
				// Mode 3 uses bodyPositions 16 to 18. scaleFactor keeps its last value from modes
				// 1 or 2, and starts at 1.
				viewMatrix[3] = Stage.car.bodyPositions[0 + 16] + position.x;
				viewMatrix[7] = Stage.car.bodyPositions[1 + 16] + position.y;
				viewMatrix[11] = Stage.car.bodyPositions[2 + 16] + position.z;
			} 

			scratchA.set(viewMatrix);
			// scaleFactor is added to the particle's own scale. In mode 2, scale 1.5 is drawn at
			// 4.5.
			scratchA.postScale(particle.scale+scaleFactor, 
					particle.scale+scaleFactor, 
					particle.scale+scaleFactor);

			// Render the tinted particle
			spriteMesh.getVertexBuffer().setDefaultColor(particle.color);
			BaseScreen.graphics3D.render(spriteMesh, scratchA);
		}
	}
}
