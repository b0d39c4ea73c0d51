/*
 * Owns the display and the frame loop: the constructor sizes the screen, fills BaseScreen's shared
 * graphics, camera and text renderers and queues the race menu; start runs run on its own thread,
 * which calls frame about every 33 ms and measures frameTime. Key events arrive on the UI thread
 * and are turned into Input bits, and the static fields carry the menu's choices to the race
 * screens. createSpriteMesh builds square textured quads for other classes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The full-screen canvas, its frame loop and the state that the screens share.
 */
public final class Game extends GameCanvas implements Runnable {
	public static int width;
	public static int height;

	// The race chosen in the menu: RaceMenu.applyTrack sets raceMode, and the race takes its level
	// from it.
	public static int level;
	public static int raceMode;
	public static int nextScreen;
	public static int currentTrack;
	public static boolean timed;
	public static boolean timeTrial;
	public static int selectedCar = 1;
	public static boolean singlePlayer;
	public static int playState;

	public static boolean musicOn = true;
	public static Options options = new Options();
	public static ScreenManager screens;
	public static SoundPlayer soundPlayer;

	private Thread thread;
	/**
	 * Volatile because stop clears it from the MIDlet's thread while run reads it on the frame
	 * thread.
	 */
	private volatile boolean running;

	public Game() {
		super(false);
		setFullScreenMode(true);
		// Read after full-screen mode is set so they cover the whole display; the Camera built
		// below divides by them.
		width = getWidth();
		height = getHeight();

		BaseScreen.graphics = getGraphics();
		BaseScreen.graphics3D = Graphics3D.getInstance();
		BaseScreen.background = new Background();
		BaseScreen.camera = new Camera();
		BaseScreen.itemRenderer = new TextRenderer("items",
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
		BaseScreen.labelRenderer = new TextRenderer("labels",
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xFFFF00);
		// SaveData.language counts from 1 while the text tables count from 0.
		BaseScreen.itemRenderer.setLanguage(SaveData.language - 1);
		BaseScreen.labelRenderer.setLanguage(SaveData.language - 1);

		soundPlayer = new SoundPlayer("/music.mid");
		screens = new ScreenManager();
		// Only queues the race menu; the first frame's switchPending loads and enters it.
		screens.show(1);
	}

	public void start() {
		// A second start while running does not start a second loop.
		if (running)
			return;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/** Stops the frame loop and waits for its last frame. */
	public void stop() {
		running = false;
		// Joining from the frame thread itself would wait forever, so in that case only the flag
		// is cleared.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			frame();
			// Aims at one frame every 33 ms: a 20 ms frame sleeps 13 ms, a 50 ms frame not at all.
			long spare = 33 - (System.currentTimeMillis() - last);
			if (spare > 0) {
				try {
					Thread.sleep(spare);
				} catch (InterruptedException e) {
				}
			}
			long now = System.currentTimeMillis();
			// frameTime includes the sleep and is used by the next frame: about 33 normally, about
			// 50 after a 50 ms frame.
			BaseScreen.frameTime = (int) (now - last);
			last = now;
		}
	}

	/** One frame: the keys, then the current screen's update, render and exit. */
	public void frame() {
		// Switching first means a show made during update takes effect only at the start of the
		// next frame, before the keys are polled.
		screens.switchPending();
		Input.poll();
		screens.current.update();
		screens.current.render();
		screens.current.exit();
		flushGraphics();
	}

	protected void keyPressed(int keyCode) {
		Input.press(bit(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Input.release(bit(keyCode));
	}

	private int bit(int keyCode) {
		// The soft keys are matched by raw code before game actions; a key with no mapping gives
		// bit 0, which press and release leave without effect.
		if (keyCode == -6)
			return 0x40;
		if (keyCode == -7)
			return 0x20;
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 0x10;
		default:
			return 0;
		}
	}

	/**
	 * A square sprite of side 2 around its centre: blending is a CompositingMode blending mode,
	 * culling and shading PolygonMode modes.
	 */
	public static Mesh createSpriteMesh(int blending, boolean depthTest, boolean depthWrite, int culling,
			int shading, boolean perspectiveCorrection, Image2D texture) {
		VertexArray positions = new VertexArray(4, 3, 1);
		// Corners in strip order (-1,-1), (1,-1), (-1,1), (1,1) make two triangles covering the
		// square; scale 1 and no bias keep the byte values as they are.
		positions.set(0, 4, new byte[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
		VertexArray texCoords = new VertexArray(4, 2, 1);
		// t is flipped, the bottom corners taking t = 1, so the image's first row lands at the top
		// of the square.
		texCoords.set(0, 4, new byte[] { 0, 1, 1, 1, 0, 0, 1, 0 });
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positions, 1, null);
		vertices.setTexCoords(0, texCoords, 1, null);

		CompositingMode compositing = new CompositingMode();
		compositing.setBlending(blending);
		compositing.setDepthTestEnable(depthTest);
		compositing.setDepthWriteEnable(depthWrite);
		PolygonMode polygon = new PolygonMode();
		polygon.setCulling(culling);
		polygon.setShading(shading);
		polygon.setPerspectiveCorrectionEnable(perspectiveCorrection);

		Appearance appearance = new Appearance();
		appearance.setCompositingMode(compositing);
		appearance.setPolygonMode(polygon);
		// Without a texture the sprite is drawn untextured.
		if (texture != null)
			appearance.setTexture(0, new Texture2D(texture));
		// One strip of four indices starting at vertex 0.
		return new Mesh(vertices, new TriangleStripArray(0, new int[] { 4 }), appearance);
	}
}
