/*
 * Plays whole races through GameDriver and checks the countdown and checkpoint rules, upgrades and
 * saved unlocks. startOnTrackOne resets the shared static save, car and upgrade fields before each
 * test, since a won race raises them. race() shows a stage, then drive() steers or
 * framesUntilOver() idles until phase leaves 0, and the tests read the stage's fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {
	@Before
	public void startOnTrackOne() {
		GameDriver.start();
		SaveData.unlockedTracks = 1;
		SaveData.unlockedCars = 1;
		SaveData.cups = new int[12];
		Game.timeTrial = false;
		Game.selectedCar = 1;
		Upgrades.active = false;
		Upgrades.amount = 0;
		// Run after the Upgrades fields are set, as upgradesMakeTheCarFaster also does when it
		// changes them.
		Game.options.refresh();
	}

	/** Starts the race of a track as the race menu's track text does. */
	private static Stage race(int track, int mode, int screen) {
		Game.currentTrack = track;
		Game.raceMode = mode;
		GameDriver.show(screen);
		// The cast needs screen to show a Stage: 3 gives a CountdownStage, 4 a CheckpointStage.
		return (Stage) Game.screens.current;
	}

	/** Holds up and keeps the car on the road until the race is over. */
	private static void drive(Stage stage) {
		GameDriver.hold(GameDriver.UP, true);
		// Phase 0 is the running race; the 6000-frame cap ends the loop if the car never finishes.
		for (int i = 0; i < 6000 && stage.phase == 0; i++) {
			// Steers back toward the centre once lateral passes 0.2 either way: LEFT for positive,
			// RIGHT for negative.
			GameDriver.hold(GameDriver.LEFT, Stage.car.lateral > 0.2f);
			GameDriver.hold(GameDriver.RIGHT, Stage.car.lateral < -0.2f);
			GameDriver.frames(1);
		}
		GameDriver.hold(GameDriver.UP, false);
		GameDriver.hold(GameDriver.LEFT, false);
		GameDriver.hold(GameDriver.RIGHT, false);
	}

	/** Runs frames with no key down until the race is over; returns how many. */
	private static int framesUntilOver(Stage stage) {
		int frames = 0;
		// At the 4000 cap the result is 4001, one more than the frames run.
		while (stage.phase == 0 && frames++ < 4000)
			GameDriver.frames(1);
		return frames;
	}

	@Test
	public void countdownRaceIsWonByReachingTheEndInTime() {
		CountdownStage stage = (CountdownStage) race(1, 0, 3);
		assertEquals(1, stage.minutes);
		// 1 minute 33 seconds is the 93000 ms bound put on finishTime below.
		assertEquals(33, stage.seconds);
		drive(stage);
		assertEquals(3, stage.phase);
		assertTrue(stage.finishing);
		assertFalse(stage.expired);
		assertTrue(Stage.car.finishTime > 0 && Stage.car.finishTime < 93000);
		assertTrue(stage.progress > 90 && stage.progress <= 100);
	}

	@Test
	public void upgradesMakeTheCarFaster() {
		drive(race(1, 0, 3));
		int plain = Stage.car.finishTime;
		Upgrades.active = true;
		Upgrades.amount = 100;
		Game.options.refresh();
		drive(race(1, 0, 3));
		assertTrue(Stage.car.finishTime < plain);
	}

	@Test
	public void countdownRaceRunsOutOfTime() {
		CountdownStage stage = (CountdownStage) race(1, 0, 3);
		// 93000 / 33 is about 2818 frames, inside the window checked below.
		int frames = framesUntilOver(stage);
		assertEquals(3, stage.phase);
		assertTrue(stage.expired);
		assertFalse(stage.finishing);
		// 93 seconds of 33 ms frames, each second counted once 1000 ms are passed.
		assertTrue(frames > 2800 && frames < 2950);
		assertTrue(stage.hintTimer > 0);
	}

	@Test
	public void checkpointRaceRecordsEachSplitAndIsWon() {
		CheckpointStage stage = (CheckpointStage) race(5, 2, 4);
		assertEquals(37, stage.checkpointTimes[0]);
		drive(stage);
		assertTrue(stage.finishing);
		assertEquals(2, stage.index);
		// The seconds from one checkpoint to the next, each within its own time.
		for (int i = 0; i < 2; i++)
			assertTrue(stage.splitTimes[i] > 0 && stage.splitTimes[i] <= stage.checkpointTimes[i]);
	}

	@Test
	public void checkpointRaceEndsWhenTheFirstCheckpointIsLate() {
		CheckpointStage stage = (CheckpointStage) race(5, 2, 4);
		int frames = framesUntilOver(stage);
		assertTrue(stage.finished);
		assertFalse(stage.finishing);
		assertEquals(0, stage.index);
		// 37 s at 33 ms a frame is about 1121 frames.
		assertTrue(frames > 1100 && frames < 1150);
	}

	@Test
	public void wonRaceOpensTheNextTrackAndCarAndIsSaved() {
		Stage stage = race(1, 0, 3);
		drive(stage);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Game.screens.current instanceof RaceMenu);
		assertEquals(3, SaveData.cups[0]);
		assertEquals(2, SaveData.unlockedTracks);
		assertEquals(2, SaveData.unlockedCars);

		// A restart reads them back from the record store.
		SaveData.unlockedTracks = 1;
		SaveData.unlockedCars = 1;
		SaveData.cups = new int[12];
		// A new SaveData reloads the statics zeroed above, so they come back as 3, 2 and 2.
		new SaveData();
		assertEquals(3, SaveData.cups[0]);
		assertEquals(2, SaveData.unlockedTracks);
		assertEquals(2, SaveData.unlockedCars);
	}
}
