/*
 * Runs one race on the track that Game.raceMode picks. enter loads the track, HUD images, exhaust
 * smoke and music, and reset builds the selected car; in phase 0 each update drives the car from
 * the keys, moves the smoke and puts the camera behind the car, while render clears the 3D target
 * and draws car, smoke and HUD. In phase 3 update writes a won normal race once and waits for fire
 * or OK to go back to the race menu, and exit prints the outcome.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A race on the level that Game.raceMode names. phase is 0 while racing and 3 once the race is
 * over; completion is the share of the track done, 100 at the end. CountdownStage and
 * CheckpointStage add the clock and the rules of winning, and end each frame in exit by releasing
 * the 3D target that render binds.
 */
public class Stage extends BaseScreen {
	public static Car car;

	public int phase;
	public int completion;
	/** Set when the race is won. */
	public boolean finishing;
	/** The share of the track done, as the progress bar draws it. */
	public int progress;

	public Image timerDigits;
	public Image timerLabel;
	public Image hudImage;

	private ParticleSystem exhaust;
	private boolean resultSaved;
	/** Set when a won race's progress could not be written. */
	public boolean saveFailed;

	public void enter() {
		// Level and track are taken on every entry, so a reused Stage races whatever the menu
		// chose last.
		Game.level = Game.raceMode;
		Track.load(Game.level);
		try {
			hudImage = Image.createImage("/7s_hud.png");
			timerDigits = Image.createImage("/7s_digits.png");
			timerLabel = Image.createImage("/7s_digitsDark.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		exhaust = new ParticleSystem("/7s_smoke.png");
		background.setColorClearEnable(true);
		Game.soundPlayer.play();
	}

	/**
	 * Needs exhaust from enter and, through Car, Track.segments, so it can only run after enter;
	 * it puts the camera behind the new car at once.
	 */
	public void reset() {
		car = new Car(Game.selectedCar);
		phase = 0;
		completion = 0;
		finishing = false;
		resultSaved = false;
		saveFailed = false;
		exhaust.reset();
		follow();
	}

	public void update() {
		switch (phase) {
		case 0:
			// completion is read before this frame's move, so the frame that passes the last
			// segment sets finishTime while completion is still below 100.
			completion = car.segment * 100 / (Track.segments.length - 1);
			// held | keys also counts a tap pressed and released within one frame.
			car.drive(Input.held | Input.keys, frameTime);
			exhaust.update();
			follow();
			break;
		case 3:
			// resultSaved makes the win be written only once, on the first phase 3 frame.
			if (!resultSaved) {
				resultSaved = true;
				if (finishing && !Game.timeTrial && Game.currentTrack > 0)
					saveFailed = !saveWin(Game.currentTrack);
			}
			// 0x50 is fire or OK, taken from keys alone, so a key already held when the race ends
			// counts only once pressed again.
			if ((Input.keys & 0x50) != 0)
				Game.screens.show(1);
			break;
		}
	}

	/** A won normal race gives the track its gold cup, and opens the next track and the next car. */
	static boolean saveWin(int track) {
		// Worked: with unlockedTracks 4, winning track 4 sets its cup to 3, opens track 5 and one
		// more car up to 4; winning track 2 only sets its cup, and track 12 opens nothing.
		SaveData.cups[track - 1] = 3;
		if (track == SaveData.unlockedTracks && track < 12) {
			SaveData.unlockedTracks = track + 1;
			if (SaveData.unlockedCars < 4)
				SaveData.unlockedCars++;
		}
		// Returns what saving reported, which update keeps as saveFailed.
		return MainMIDlet.saveData.save();
	}

	public void render() {
		graphics3D.bindTarget(graphics);
		graphics3D.clear(background);
		car.body.render();
		exhaust.render();
		graphics.drawImage(hudImage, 0, 0, 0);
	}

	/** Over a finished race: its outcome and time, and a notice when a win could not be saved. */
	public void exit() {
		if (phase == 3) {
			// Text 55 for a win, 56 otherwise, centred; the time goes at the middle and notice 57
			// below it.
			int id = finishing ? 55 : 56;
			itemRenderer.drawText(id, (Game.width - itemRenderer.textWidth(id)) >> 1, (Game.height >> 1) - 20);
			itemRenderer.drawNumber(car.time, (Game.width >> 1) - 15, Game.height >> 1);
			if (saveFailed)
				itemRenderer.drawText(57, (Game.width - itemRenderer.textWidth(57)) >> 1, (Game.height >> 1) + 20);
		}
	}

	public void unload() {
		Game.soundPlayer.stop();
		// The images and smoke are dropped so they can be collected; enter builds them again.
		exhaust = null;
		hudImage = null;
		timerDigits = null;
		timerLabel = null;
	}

	/** Draws ms as minutes:seconds from a strip of the glyphs 0 to 9 and ':', ending at x. */
	public static void drawTime(Image digits, int ms, int x, int y) {
		int seconds = Math.max(0, ms) / 1000;
		String time = TextRenderer.time(seconds / 60, seconds % 60);
		// The strip holds 11 glyphs of equal width. Worked: 83000 ms gives 1:23, drawn from '3'
		// leftwards, so the four glyphs fill x - 4 * width to x.
		int width = digits.getWidth() / 11;
		for (int i = time.length() - 1; i >= 0; i--) {
			char c = time.charAt(i);
			x -= width;
			graphics.drawRegion(digits, (c == ':' ? 10 : c - '0') * width, 0, width, digits.getHeight(),
					Sprite.TRANS_NONE, x, y, 0);
		}
	}

	/** The camera follows the car from behind and above. */
	private void follow() {
		float[] m = car.orientation;
		// The eye sits 12 units behind the car along its forward column (elements 2 and 10) at
		// height 5, looking at a point 5 units ahead at height 1.
		camera.lookAt(m[3] - 12 * m[2], 5, m[11] - 12 * m[10], m[3] + 5 * m[2], 1, m[11] + 5 * m[10], 0, 1, 0);
	}
}
