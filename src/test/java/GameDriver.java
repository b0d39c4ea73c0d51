/*
 * Boots the MIDlet once, fetches its Game canvas and stops the canvas's own loop; from then on
 * show, frames and press step the game by calling frame directly. Keys go through the canvas's
 * keyPressed and keyReleased, so they take the same path into Input as on a phone, and every test
 * sharing the driver sees one game and its static state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game once, as the README does but in MicroEmulator's headless mode, then pauses its
 * frame loop so that a test steps the frames itself and presses keys through the canvas.
 */
final class GameDriver {
	static Game game;

	static Game start() {
		if (game == null) {
			Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
					"--appclassloader", "system", "MainMIDlet" });
			// Pausing stops the frame loop's thread, so only the test calls frame from here on.
			Input.handler.pauseApp();
			// The emulator shows the canvas on its own thread.
			for (int i = 0; i < 100 && game == null; i++) {
				// Tries up to 100 times, 50 ms apart.
				game = (Game) Display.getDisplay(Input.handler).getCurrent();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
		// A fixed frame time makes stepped frames behave the same on every run.
		BaseScreen.frameTime = 33;
		return game;
	}

	/** Shows screen id, as the program does, and runs the frame that switches to it and one more. */
	static void show(int id) {
		Game.screens.show(id);
		frames(2);
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++)
			game.frame();
	}

	/** One press of a game action (Canvas.UP, FIRE...), or of a soft key code (-6 OK, -7 back), then two frames. */
	static void press(int key) {
		int code = key < 0 ? key : game.getKeyCode(key);
		game.keyPressed(code);
		// Releasing at once still leaves the press pending in Input, so the next frame's poll sees
		// it once while held is already clear.
		game.keyReleased(code);
		frames(2);
	}

	/**
	 * For keys that must stay down across frames, read through Input.held.
	 */
	static void hold(int action, boolean down) {
		if (down)
			game.keyPressed(game.getKeyCode(action));
		else
			game.keyReleased(game.getKeyCode(action));
	}

	static final int OK = -6;
	static final int BACK = -7;
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE;
}
