/*
 * Supplies the drawing state that all screens share, every field static and filled once by Game's
 * constructor, plus empty lifecycle hooks that each screen overrides as it needs; so every screen
 * draws with the same Graphics, camera and text renderers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * A screen of the game. Game.screens calls load and enter when the screen is shown and unload when
 * it is left; every frame Game calls update, render and exit, in that order.
 */
public class BaseScreen {
	public static Graphics graphics;
	public static Graphics3D graphics3D;
	/** The length of the last frame in milliseconds. */
	public static int frameTime = 33;
	public static Camera camera;
	public static Background background;
	public static TextRenderer itemRenderer;
	public static TextRenderer labelRenderer;

	public void load() {
	}

	public void enter() {
	}

	public void update() {
	}

	public void render() {
	}

	public void exit() {
	}

	public void unload() {
	}
}
