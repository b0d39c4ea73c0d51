/**
 * Countdown mode gameplay stage.
 * Player races until time runs out.
 * Features a timer countdown and level completion tracking.
 */
public final class CountdownStage extends Stage {

	// timer in seconds
	public int seconds = 0;
	
	// timer in minutes
	public int minutes;
	
	// timer expired flag
	public boolean expired = false;
	
	// milliseconds accumulated towards the next second
	public int tickMillis = 0; 

	// blink timer for the low-time warning
	public int hintTimer = 0;
	

	public CountdownStage() { 
	}

	public final void enter() {
		Game.playState = 1;

		super.enter();
		
		reset();


	}

	/**
	 * super.update() runs before the timer here, every frame and in every phase.
	 */
	public final void update() {		
		super.update();

		switch(phase) {
		case 0:
			tick();

			// The blink timer only grows under ten seconds left, and only while the car has no
			// finish time.
			if(this.minutes < 1 && this.seconds < 10 && Stage.car.finishTime < 0){
				hintTimer += BaseScreen.frameTime;
			} 

			// When the time runs out or completion reaches 100, the clock is zeroed and the stage
			// moves to phase 3 with finishing false.
			if(expired == true || completion == 100){
				minutes = 0;
				seconds = 0;
				finishing = false;

				Game.soundPlayer.stop();
				phase = 3; 
				return;
			}
			// A finish that comes before the time expires is the one case that sets finishing
			// true.
			if(Stage.car.finishTime >= 0 && expired == false){	
				finishing = true;
				phase = 3;
				Stage.car.active = false;
				return;
			}

			if(Stage.car.finishTime >= 0 && expired == true || completion == 100){	
				finishing = false;
				phase = 3;
				Stage.car.active = false;
				return;
			}
			break;
		default:
			break;
		}
	}

	public final void exit() {		
		super.exit();
		
		BaseScreen.graphics3D.releaseTarget();

	}

	public final void render() {
		super.render();
		
		switch (phase) {
		case 0:
			// Minutes and seconds are combined into milliseconds for drawTime. For example, 1:33
			// becomes (60 + 33) * 1000 = 93000.
			Stage.drawTime(timerDigits, (this.minutes * 60 + this.seconds) * 1000, hudImage.getWidth() - 5, 13);


			if(this.minutes < 1 && this.seconds < 10){
				if(hintTimer < 500){
					BaseScreen.graphics.setColor(0xffff00);
					BaseScreen.graphics.fillRoundRect((Game.width >> 1) - 35, (Game.height >> 1) - 22, 55, 20, 15, 15);
					Stage.drawTime(timerLabel, (this.minutes * 60 + this.seconds) * 1000, (Game.width >> 1) + 20, (Game.height >> 1) - 20);
				} else {
					if(hintTimer >= 1000){
						hintTimer = 0;
					}
				}
			} 
			
			BaseScreen.graphics.setColor(0x824410);
			BaseScreen.graphics.fillRect(5, 50, 102, 4);
			BaseScreen.graphics.fillRect(3, 45, 2, 15);
			BaseScreen.graphics.fillRect(107, 45, 2, 15);

			BaseScreen.graphics.setColor(0, 255, 0);
			BaseScreen.graphics.fillRect(5 + 1, 50 + 1, progress, 2);

			// progress is the percentage of track segments covered, capped at 100. The bar above
			// used last frame's value.
			progress = ((Stage.car.segment) * 100) / Track.segments.length;
			
			if (progress > 100) { 
				progress = 100;
			}

			break;
		default:
			break;
		}
	}

	public final void unload() {
		super.unload();
	}

	public final void reset() {
		super.reset();
		
		// Each level's time limit is split into minutes and seconds. For example, level 3 gets
		// 2:09, which is 129 seconds. A level with no case keeps the values left from before.
		switch (Game.level) { 
		case 0:
            seconds = 33;
            minutes = 1;
            break;
		case 1: 
			seconds = 44;
			minutes = 1;
			break;
		case 2: 
			seconds = 52;	
			minutes = 1;
			break;
		case 3: 
			seconds = 9;
			minutes = 2;
			break;
		case 4: 
			seconds = 40;
			minutes = 1;
			break;
		case 5: 
			seconds = 35;
			minutes = 1;
			break;
		case 6: 
			seconds = 33;
			minutes = 1;
			break;
		case 7: 
			seconds = 44;
			minutes = 1;
			break;
		case 8: 
			seconds = 51;
			minutes = 1;
			break;
		case 9: 
			seconds = 5;
			minutes = 2;
			break;
		case 10: 
			seconds = 42;
			minutes = 1;
			break;
		case 11: 
			seconds = 38;	
			minutes = 1;
			break;
		default:
			break;
		}

		progress = 0;
		expired = false;

		tickMillis = 0;
	 
		finishing = false;

	}

	/**
	 * tick() runs the clock from frame times. A second is taken off only once tickMillis goes past
	 * 1000, and the extra is carried over. When seconds drops below 0 and minutes remain, it
	 * borrows a minute, so 1:00 becomes 0:59. At 0 minutes, seconds reaching 0 sets expired. That
	 * check runs every frame, so a clock already at 0:00 expires at once.
	 */
	private void tick() {
		tickMillis += BaseScreen.frameTime;
		if (tickMillis > 1000) {
			tickMillis = tickMillis - 1000;
			
			seconds--;
		} 
		if (minutes > 0) {
			if (this.seconds < 0) {
				minutes--;
				seconds = 59;
			}
		}
		else if (minutes == 0 && seconds <= 0) {
			minutes = 0;
			seconds = 0;
			expired = true;
		}

	} 

}
