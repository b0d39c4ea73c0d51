/*
 * Connects the phone's lifecycle to the game: the first startApp builds SaveData and then Game,
 * whose constructor reads SaveData.language, and shows it; each start and pause starts or stops
 * the frame loop, and destroyApp also writes the save.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it loads the saved game and runs Game.
 */
public final class MainMIDlet extends MIDlet {
	/** The music volume, 0..10. */
	public static int volume = 10;
	public static SaveData saveData;

	private Game game;

	protected void startApp() {
		if (game == null) {
			Input.handler = this;
			saveData = new SaveData();
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
		}
		game.start();
	}

	protected void pauseApp() {
		game.stop();
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null)
			game.stop();
		saveData.save();
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Sets the music player's level from volume. */
	public static void applyVolume() {
		// volume 0..10 maps to the player's 0..100, so 7 gives 70.
		Game.soundPlayer.setLevel(volume * 10);
	}
}
