/*
 * Drives the race menu and the player menu through GameDriver, one key press at a time, and checks
 * the menu state, the choices left in Game, Upgrades, MainMIDlet and SaveData, and which screen is
 * current. All tests share one game and its static state, so each starts from the setup below, and
 * the options test sets the language back to 1 for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void startOnTheMainMenu() {
		GameDriver.start();
		// Each test starts with one track, one car and the first menu state, then shows the menu
		// again so it loads with them.
		SaveData.unlockedTracks = 1;
		SaveData.unlockedCars = 1;
		RaceMenu.currentState = 0;
		GameDriver.show(1);
	}

	private static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			GameDriver.press(key);
	}

	private static RaceMenu menu() {
		return (RaceMenu) Game.screens.current;
	}

	@Test
	public void mainMenuWrapsAndOpensItsItems() {
		// UP from the first entry is expected to wrap to the entry that opens state 5.
		press(GameDriver.UP, 1);
		press(GameDriver.FIRE, 1);
		assertEquals(5, RaceMenu.currentState);
		press(GameDriver.BACK, 1);
		assertEquals(0, RaceMenu.currentState);
		for (int item = 2; item <= 4; item++) {
			// Each pass expects item presses of DOWN and then OK to open state item, and BACK to
			// return to the list.
			press(GameDriver.DOWN, item);
			press(GameDriver.OK, 1);
			assertEquals(item, RaceMenu.currentState);
			press(GameDriver.BACK, 1);
		}
		// Six steps down are expected to wrap round to the entry that opens state 1.
		press(GameDriver.DOWN, 6);
		press(GameDriver.FIRE, 1);
		assertEquals(1, RaceMenu.currentState);
	}

	@Test
	public void lockedCarCannotBeChosenInANormalRace() {
		// Two FIREs reach car choice, state 6, for a normal race.
		press(GameDriver.FIRE, 2);
		assertEquals(6, RaceMenu.currentState);
		assertFalse(Game.timeTrial);
		// Car 2 is locked with unlockedCars 1, so FIRE keeps state 6; two LEFTs go from car 2 past
		// car 1 round to locked car 4, and RIGHT wraps back to car 1, the only one accepted.
		press(GameDriver.RIGHT, 1);
		press(GameDriver.FIRE, 1);
		assertEquals(6, RaceMenu.currentState);
		press(GameDriver.LEFT, 2);
		press(GameDriver.FIRE, 1);
		assertEquals(6, RaceMenu.currentState);
		press(GameDriver.RIGHT, 1);
		press(GameDriver.FIRE, 1);
		assertEquals(7, RaceMenu.currentState);
		assertEquals(1, Game.selectedCar);
	}

	@Test
	public void timeTrialTakesAnyCarAndTheTrackItFixes() {
		press(GameDriver.FIRE, 1);
		press(GameDriver.DOWN, 1);
		// The second race type is the time trial.
		press(GameDriver.FIRE, 1);
		assertTrue(Game.timeTrial);
		press(GameDriver.RIGHT, 2);
		// A time trial accepts car 3 though only car 1 is open, and fixes track 10.
		press(GameDriver.FIRE, 1);
		assertEquals(9, RaceMenu.currentState);
		assertEquals(3, Game.selectedCar);
		assertEquals(10, menu().trackIndex);
	}

	@Test
	public void trackChoiceWrapsKeepsLocksAndStartsTheRace() {
		SaveData.unlockedTracks = 4;
		// Shown again so the menu loads with four tracks open; the track choice starts on track 4.
		GameDriver.show(1);
		press(GameDriver.FIRE, 3);
		assertEquals(7, RaceMenu.currentState);
		assertEquals(4, menu().trackIndex);
		// Worked: nine steps right from 4 over 12 tracks wrap to 1; LEFT then reaches locked track
		// 12, which FIRE refuses, and four steps right come back to 4.
		press(GameDriver.RIGHT, 9);
		assertEquals(1, menu().trackIndex);
		press(GameDriver.LEFT, 1);
		press(GameDriver.FIRE, 1);
		assertEquals(7, RaceMenu.currentState);
		press(GameDriver.RIGHT, 4);
		press(GameDriver.FIRE, 2);
		// Track 4 starts screen 4, a CheckpointStage, with raceMode 3.
		assertEquals(4, Game.nextScreen);
		assertEquals(3, Game.raceMode);
		assertEquals(4, Game.currentTrack);
		assertTrue(Game.screens.current instanceof CheckpointStage);
	}

	@Test
	public void optionsStepWithinTheirBoundsAndTheLanguageIsStored() {
		press(GameDriver.DOWN, 2);
		press(GameDriver.FIRE, 1);
		assertEquals(2, RaceMenu.currentState);

		// The first RIGHT switches upgrades on and five more raise amount by 20 each to 100; five
		// LEFTs bring it to 0 and switch them off.
		press(GameDriver.RIGHT, 6);
		assertTrue(Upgrades.active);
		assertEquals(100, Upgrades.amount);
		press(GameDriver.LEFT, 5);
		assertEquals(0, Upgrades.amount);
		assertFalse(Upgrades.active);
		// Lowering switched-off upgrades marks the option changed: the next load gives them all.
		press(GameDriver.LEFT, 1);
		press(GameDriver.RIGHT, 1);
		// Going to screen 5 and back reloads the race menu, which then reads changed.
		GameDriver.show(5);
		GameDriver.show(1);
		assertEquals(100, Upgrades.amount);
		assertFalse(Game.options.changed);

		press(GameDriver.DOWN, 1);
		MainMIDlet.volume = 10;
		// Volume is capped at 10, falls by 2 a press to 0 so the sixth LEFT does nothing, and one
		// RIGHT gives 2.
		press(GameDriver.RIGHT, 1);
		assertEquals(10, MainMIDlet.volume);
		press(GameDriver.LEFT, 6);
		assertEquals(0, MainMIDlet.volume);
		press(GameDriver.RIGHT, 1);
		assertEquals(2, MainMIDlet.volume);

		press(GameDriver.DOWN, 1);
		// Language wraps from 1 to 5, and two RIGHTs give 1 and then 2.
		press(GameDriver.LEFT, 1);
		assertEquals(5, SaveData.language);
		press(GameDriver.RIGHT, 2);
		assertEquals(2, SaveData.language);
		press(GameDriver.BACK, 1);
		SaveData.language = 1;
		// A new SaveData is expected to read back the stored 2 over the 1 just set.
		new SaveData();
		assertEquals(2, SaveData.language);

		// Back to English for the other tests.
		press(GameDriver.DOWN, 2);
		press(GameDriver.FIRE, 1);
		// UP from the first options row is expected to reach the language row.
		press(GameDriver.UP, 1);
		press(GameDriver.LEFT, 1);
		press(GameDriver.BACK, 1);
		assertEquals(1, SaveData.language);
	}

	@Test
	public void helpScrollsOnlyWhileThereIsMoreText() throws Exception {
		press(GameDriver.DOWN, 3);
		press(GameDriver.FIRE, 1);
		// sliderPos is private, so it is read by reflection.
		Field slider = RaceMenu.class.getDeclaredField("sliderPos");
		slider.setAccessible(true);
		press(GameDriver.DOWN, 30);
		int end = slider.getInt(menu());
		// The scroll must stop before 30 presses, at the end of the text; 40 UPs then hold it at
		// 0.
		assertTrue(end > 0 && end < 30);
		press(GameDriver.UP, 40);
		assertEquals(0, slider.getInt(menu()));
	}

	@Test
	public void playerMenuLeadsToARaceOrBack() {
		press(GameDriver.DOWN, 1);
		press(GameDriver.FIRE, 1);
		// The second main menu entry opens the player menu.
		assertTrue(Game.screens.current instanceof MenuScreen);
		press(GameDriver.DOWN, 1);
		press(GameDriver.FIRE, 1);
		assertFalse(Game.singlePlayer);
		// Its second entry clears singlePlayer and reaches state 21; BACK returns to the race menu
		// at state 0.
		assertEquals(21, MenuScreen.state);
		press(GameDriver.BACK, 1);
		assertTrue(Game.screens.current instanceof RaceMenu);
		assertEquals(0, RaceMenu.currentState);

		press(GameDriver.DOWN, 1);
		press(GameDriver.FIRE, 1);
		press(GameDriver.UP, 1);
		// UP back to the first entry picks single player at state 1, and two FIREs start a
		// countdown race.
		press(GameDriver.FIRE, 1);
		assertTrue(Game.singlePlayer);
		assertEquals(1, MenuScreen.state);
		press(GameDriver.FIRE, 2);
		assertTrue(Game.screens.current instanceof CountdownStage);
	}
}
