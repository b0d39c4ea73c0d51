/*
 * Shows a two-entry main menu and launches the chosen game type. update() moves a wrapping
 * selection according to Input.keys bits. On bit 0x10 it records Game.singlePlayer, builds a
 * TitleScene or OptionsScene, and steps the static state through two message states before showing
 * screen 6. render() draws whatever matches the current state. enter() has to run before render()
 * in state 0, because it loads the back and strip images that state draws.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen for the main menu.
 * Handles menu navigation, game start dispatch,
 * and back-button return to the previous screen.
 */
public final class MenuScreen extends BaseScreen {

	/**
	 * state takes the values 0, 1, 21, 25 and 35. States 25 and 35 draw nothing in render() but
	 * still react to bit 0x10.
	 */
	public static int state = 0;

	/**
	 * Only 0 and 1 are valid. update() wraps it in both directions.
	 */
	public int selection;

	private Image back = null;
	private Image strip = null;

	public final void render() {
		switch (state) {
		case 0:

			BaseScreen.graphics.setColor(0x000000);
			BaseScreen.graphics.fillRect(0, 0, Game.width, Game.height);

			int sel;

			// The highlight moves 20 pixels above or below centre to sit behind text 0x34 or 0x35.
			// Its width is the chosen text's width plus 10.
			if (this.selection == 0) {
				sel = -1;

			} else {
				sel = 1;
			}

			BaseScreen.graphics.setColor(0xFF0000);

			BaseScreen.graphics.fillRect(
					(Game.width >> 1) - (BaseScreen.itemRenderer.textWidth(0x34 + this.selection) >> 1) - 5,
					(Game.height >> 1) + sel * 20,       	 
					(BaseScreen.itemRenderer.textWidth(0x34 + this.selection) + 10),
					25);


			BaseScreen.itemRenderer.drawText(0x34,
					(Game.width >> 1) - (BaseScreen.itemRenderer.textWidth(0x34) >> 1),
					(Game.height >> 1) - 20);


			BaseScreen.itemRenderer.drawText(0x35,
					(Game.width >> 1) - (BaseScreen.itemRenderer.textWidth(0x35) >> 1),  
					(Game.height >> 1) + 20);


			// The strip is drawn mirrored and bottom-aligned, its right edge 20 pixels left of the
			// quarter-width line.
			BaseScreen.graphics.drawRegion(strip, 0, 0, strip.getWidth(),
					strip.getHeight(), Sprite.TRANS_MIRROR,
					(Game.width >> 2) - strip.getWidth() - 20, 
					Game.height - strip.getHeight(), 0);

			BaseScreen.graphics.drawImage(back, 7, Game.height - (strip.getHeight() >> 1) - (back.getHeight() >> 1), 0); 
			break;
		case 1:

			BaseScreen.graphics.setColor(0x000000);
			BaseScreen.graphics.fillRect(0, 0, Game.width, Game.height);

			BaseScreen.itemRenderer.drawText(0x1C,
					(Game.width >> 1) - (BaseScreen.itemRenderer.textWidth(0x1C) >> 1),  (Game.height >> 1) - 15);
			break;
		case 21:

			BaseScreen.graphics.setColor(0x000000);
			BaseScreen.graphics.fillRect(0, 0, Game.width, Game.height);

			BaseScreen.itemRenderer.drawText(0x36,
					(Game.width >> 1) - (BaseScreen.itemRenderer.textWidth(0x36) >> 1),  (Game.height >> 1) - 15);
			break;
		}

	}

	public final void enter() {
		state = 0;

		// A failed load is swallowed. back and strip then stay null, and render() in state 0 uses
		// them.
		try {
			back = Image.createImage("/7s_back.png");
			strip = Image.createImage("/7s_Strip.png");
		} catch (Exception e) {

		}

	}

	public final void unload() {
	}

	public final void exit() {
	}

	public final void update() {

		if ((Input.keys & 1) != 0) {
			switch (state) {
			case 0:

				--selection;

				if (selection < 0) {
					selection = 1;
				}
				break;
			}
		}

		if ((Input.keys & 2) != 0) {
			switch (state) {
			case 0:

				++selection;
				if (selection > 1) {
					selection = 0;
				}

				break;
			}
		}


		// Every branch returns, so bit 0x20 is not handled in the same frame as bit 0x10.
		if ((Input.keys & 0x10) != 0) {
			switch (state) {
			case 0:

				if (this.selection == 0) {
					Game.singlePlayer = true;
					state = 1;
				} else {
					Game.singlePlayer = false;
					state = 21;
				}
				startGame(Game.singlePlayer);

				return;
			case 1:
				state = 25;
				return;
			case 21:
				state = 35;
				return;
			case 25:
				Game.screens.show(6);
				return;
			case 35:
				Game.screens.show(6);
				return;
			}
			return;
		} 

		// Bit 0x20 clears RaceMenu.currentState and shows screen 1, whatever the current state is.
		if ((Input.keys & 0x20) != 0) {
			RaceMenu.currentState = 0;
			Game.screens.show(1);
		}


	}


	/**
	 * The scene reference is thrown away, so all of its effect happens in its constructor.
	 */
	private static void startGame(boolean singleplayer) {


		if(singleplayer == true) {
			new TitleScene();
		} else {
			new OptionsScene();
			return;
		}


		return;

	}


}
