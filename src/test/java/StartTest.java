/*
 * Starts the game and checks that the first screen is the race menu at state 0 with six items on a
 * 240-wide display, and that DOWN then FIRE opens the player menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsOnTheRaceMenuWhichAnswersTheKeys() {
		GameDriver.start();
		GameDriver.frames(1);
		assertTrue(Game.screens.current instanceof RaceMenu);
		assertEquals(0, RaceMenu.currentState);
		assertEquals(6, ((RaceMenu) Game.screens.current).itemCount);
		assertEquals(240, Game.width);

		// The arrow starts on item 0: one step down and select opens item 1, the player menu.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(Game.screens.current instanceof MenuScreen);
	}
}
