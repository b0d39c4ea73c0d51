/* Stand-in for the M3G (JSR-184) class of this name, which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * A renderer is not rebuilt here: render draws nothing. The stand-in keeps the rules that the
 * callers rest on: one target bound at a time, rendering only while bound, and clear filling the
 * bound lcdui Graphics with the background colour while colour clearing is on.
 */
public class Graphics3D {
	private static Graphics3D instance;

	private Graphics target;
	private Camera camera;
	private Transform cameraTransform;

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {
		if (this.target != null)
			throw new IllegalStateException("a target is already bound");
		// An Image2D target throws ClassCastException here, though M3G accepts one.
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		this.cameraTransform = transform;
	}

	public void clear(Background background) {
		bound();
		if (background == null || background.isColorClearEnable()) {
			target.setColor(background == null ? 0 : background.getColor());
			target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		}
	}

	public void render(Node node, Transform transform) {
		// No camera is required here, unlike M3G, which throws IllegalStateException without one.
		bound();
		if (node == null)
			throw new NullPointerException("node");
	}

	private void bound() {
		if (target == null)
			throw new IllegalStateException("no target is bound");
	}
}
