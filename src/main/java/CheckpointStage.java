/**
 * Checkpoint mode gameplay stage.
 * Player must reach checkpoints before time runs out.
 * Features checkpoint tracking, split times,
 * and level completion conditions.
 */
public final class CheckpointStage extends Stage {

	// checkpoint marker models
	public NodeTransform[] checkpoints;	

	// index of the next checkpoint
	public int index = 0;

	// timer in milliseconds
	public int timeLeft;
	
	// seconds elapsed since the last checkpoint
	public float seconds;
	
	// milliseconds accumulated towards the next second
	public float tickMillis;

	// set when time ran out or the track was completed
	public boolean finished;

	public int[] checkpointDistances;
	public int[] checkpointTimes;
	public int[] splitTimes;

	// blink timer for the low-time warning
	public int hintTimer = 0;

	public CheckpointStage() {

		Game.playState = 1;

		hintTimer = 0;
	}

	/**
	 * enter() sets up a new run. super.enter() runs first, then reset() chooses this level's
	 * checkpoint arrays. The loop below indexes Track.segments with those arrays, so reset() has
	 * to come before it. A level with no case in reset() leaves the arrays unset.
	 */
	public final void enter() {		

		hintTimer = 0;

		super.enter();
		reset();

		// Exactly three markers are built, one for each entry in a level's checkpointDistances.
		checkpoints = new NodeTransform[3];
		splitTimes = new int[3];

		for (int i = 0; i < 3; i++) {
			checkpoints[i] = new NodeTransform(ResourceLoader.load("/7s_checkpoint.m3g"));
			// Each marker takes the position of its checkpoint's track segment.
			checkpoints[i].setTranslation(Track.segments[checkpointDistances[i]].position.x,
					Track.segments[checkpointDistances[i]].position.y,
					Track.segments[checkpointDistances[i]].position.z);
			// Indices 0, 4 and 8 form the first column of the row-major matrix. The segment
			// direction is written there as the marker's X axis, and the rest stays identity.
			checkpoints[i].m[0] = Track.segments[checkpointDistances[i]].direction.x;
			checkpoints[i].m[4] = Track.segments[checkpointDistances[i]].direction.y;
			checkpoints[i].m[8] = Track.segments[checkpointDistances[i]].direction.z;
		}
		// The first leg gets its time in milliseconds. For example, on level 2 this is 37 * 1000 =
		// 37000.
		timeLeft = checkpointTimes[index] * 1000;
		seconds = 0;
		tickMillis = 0;

	}

	public final void update() {
		switch(phase) {
		case 0:


			// hintTimer only grows while less than 10000 ms remain. render() sets it back to 0
			// once it reaches 1000, which makes the warning show for 500 ms out of every 1000 ms.
			if(this.timeLeft < 10000){
				hintTimer += BaseScreen.frameTime;
			} 

			// out of time or track complete
			if (!(seconds > timeLeft) && completion != 100) {
				// This inner branch is reached when an earlier checkpoint pass set finished.
				if (finished == true || completion == 100) {
					finishing = false;
					Game.soundPlayer.stop();
					phase = 3;
				}
			} else {
				// This runs once seconds exceeds timeLeft or completion hits 100. The car is
				// stopped and the stage moves to phase 3.
				finished = true;
				finishing = false;
				Stage.car.active = false;
				phase = 3;
			}
			// Once the car has a finish time, every path ends in phase 3 with the car inactive.
			// finishing stays true only if the stage is not finished and completion is below 100.
			// The return skips the clock, checkpoint handling and super.update().
			if(Stage.car.finishTime >= 0){
				if (!(seconds > timeLeft) && completion != 100) {	
					if(finished == false && completion != 100){	
						finishing = true;
					} else {
						finishing = false;
						Stage.car.active = false;
						phase = 3;
					}
				} else {
					finished = true;
					finishing = false;
					Stage.car.active = false;
					phase = 3;
				}
				Game.soundPlayer.stop();
				Stage.car.active = false;
				phase = 3;
				return;
			}
			
			// seconds counts whole seconds of the current leg and carries the remainder in
			// tickMillis. With 33 ms frames, tickMillis reaches 1023 after 31 frames, so seconds
			// goes up by one and 23 ms is kept.
			if (Stage.car.finishTime < 0) {
				tickMillis += BaseScreen.frameTime;
				if (tickMillis >= 1000) {
					seconds++;
					tickMillis -= 1000;
				}
			}

			// split times and progression
			if (checkpointDistances.length > index && Stage.car.segment < checkpointDistances[index] + 12 && Stage.car.segment > checkpointDistances[index] - 2) {	
				if (seconds > timeLeft || completion == 100) {
					finished = true;
				}

				// The leg's whole seconds are stored as its split, and the leg clock starts again
				// from zero.
				splitTimes[index] = (int) seconds;
				seconds = 0;
				tickMillis = 0;

				// index stops at 2. While the car stays inside the last checkpoint's window, each
				// frame rewrites splitTimes[2] and zeroes the clock without giving a new time.
				if (index < 2) {
					index++;
					// The next leg's time replaces whatever was left; leftover time is not added.
					// For example, level 2's second leg always starts at 29000.
					timeLeft = checkpointTimes[index] * 1000;
					hintTimer = 0;
				}

			}
			// The countdown drops by frameTime every frame until the car has a finish time.
			if (Stage.car.finishTime < 0) {
				timeLeft -= BaseScreen.frameTime;
			}
			break;
		default:
			break;
		}

		super.update();
	}

	public final void render() {
		super.render();

		switch (phase) {
		case 0:
			Stage.drawTime(timerDigits, timeLeft, hudImage.getWidth() - 5, 13);


			// The yellow box and its time are drawn during the first 500 ms of each hintTimer
			// cycle. The reset to 0 at 1000 happens here, so the blink depends on render() being
			// called.
			if(this.timeLeft < 10000){
				if(hintTimer < 500){
					BaseScreen.graphics.setColor(0xffff00);
					BaseScreen.graphics.fillRoundRect((Game.width >> 1) - 35, (Game.height >> 1) - 22, 55, 20, 15, 15);
					Stage.drawTime(timerLabel, timeLeft, (Game.width >> 1) + 20, (Game.height >> 1) - 20);
				} else {
					if(hintTimer >= 1000){
						hintTimer = 0;
					}
				}
			} 

			// Bar frame: a 102-pixel track starting at x=5, with a 2-pixel cap at each end.
			BaseScreen.graphics.setColor(0x824410);
			BaseScreen.graphics.fillRect(5, 50, 102, 4);
			BaseScreen.graphics.fillRect(3, 45, 2, 15);
			BaseScreen.graphics.fillRect(107, 45, 2, 15);

			BaseScreen.graphics.setColor(255,255,0);

			for (int i = 0; i < checkpointDistances.length; i++){
				// Each checkpoint tick is scaled to 98 pixels. For example, segment 1095 on a
				// 2000-segment track gives 6 + 98*1095/2000 = 6 + 53 = 59.
				BaseScreen.graphics.fillRect(5 + 1 + (98 * checkpointDistances[i])/Track.segments.length, 50, 2, 4);
			}	

			BaseScreen.graphics.setColor(0, 255, 0);
			// The fill uses the progress value computed on the previous frame, then recomputes it
			// below. Its width is at most 100 pixels.
			BaseScreen.graphics.fillRect(5 + 1, 50 + 1, progress, 2);

			progress = ((Stage.car.segment) * 100) / Track.segments.length;
			if (progress > 100) { 
				progress = 100;
			}

			break;
		}

	}

	public final void exit() {
		super.exit();

		if (progress <= 75) { // skip the checkpoint marker near the end of the level
			// The next marker is drawn when it is fewer than 300 segments ahead. A negative
			// difference, when the car is past it, also passes this test. It is drawn before
			// releaseTarget() so it goes to the bound 3D target.
			if (checkpointDistances[index] - Stage.car.segment < 300) {
				checkpoints[index].render();
			}
		}

		BaseScreen.graphics3D.releaseTarget();
	}

	public final void reset() {
		super.reset();

		switch (Game.level) {
		case 2:
			// checkpointDistances holds segment indices and checkpointTimes holds seconds per leg,
			// matched by position.
			checkpointDistances = new int[] { 610, 1095, 1946 };
			checkpointTimes = new int[] { 37, 29, 50 };
			break;
		case 3:
			checkpointDistances = new int[] { 450, 1010, 1872 };
			checkpointTimes = new int[] { 32, 40, 56 };
			break;
		case 5:
			checkpointDistances = new int[] { 360, 900, 1375 };
			checkpointTimes = new int[] { 27, 40, 33 };
			break;
		case 8:
			checkpointDistances = new int[] { 610, 1095, 1946 };
			checkpointTimes = new int[] { 37, 29, 50 };
			break;
		case 9:
			checkpointDistances = new int[] { 450, 1010, 1872 };
			checkpointTimes = new int[] { 32, 40, 59 };
			break;
		case 10:
			checkpointDistances = new int[] { 500, 960, 1601 };
			checkpointTimes = new int[] { 33, 32, 42 };
			break;
		}

		// A level with no case keeps the previous arrays. On a fresh instance they are null, and
		// the next line then throws.
		index = 0;

		timeLeft = checkpointTimes[index] * 1000;

		finished = false;

		seconds = 0;
		tickMillis = 0;
		hintTimer = 0;

		progress = 0;

	}

	public final void unload() {
		super.unload();

		checkpoints = null;

		checkpointDistances = null;
		checkpointTimes = null;
		splitTimes = null;

	}


}
