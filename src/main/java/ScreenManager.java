/**
 * Builds each screen once and switches between them at the start of a frame, so that a screen is
 * never unloaded in the middle of its own update.
 */
public final class ScreenManager {
	public BaseScreen current;

	/**
	 * Slots by screen id; show turns 6 into 3, so only ids 0..5 ever index it.
	 */
	private final BaseScreen[] screens = new BaseScreen[6];
	/**
	 * -1 means no switch is waiting; several shows in one frame leave only the last.
	 */
	private int next = -1;

	/**
	 * Shows a screen from the next frame on: 1 the race menu, 3 the countdown race, 4 the
	 * checkpoint race, 5 the player menu, 6 the player menu's race, the countdown race.
	 */
	public void show(int id) {
		next = (id == 6) ? 3 : id;
	}

	/** Unloads the current screen and loads and enters the one that show asked for. */
	void switchPending() {
		if (next < 0)
			return;
		// Screens are reused, so a screen's fields keep their values across visits and load or
		// enter must reset whatever a new visit needs fresh.
		if (current != null)
			current.unload();
		if (screens[next] == null)
			screens[next] = create(next);
		current = screens[next];
		next = -1;
		current.load();
		current.enter();
	}

	private static BaseScreen create(int id) {
		switch (id) {
		case 1:
			return new RaceMenu();
		case 3:
			return new CountdownStage();
		case 4:
			return new CheckpointStage();
		// Ids 0, 2 and 5 all build a MenuScreen.
		default:
			return new MenuScreen();
		}
	}
}
