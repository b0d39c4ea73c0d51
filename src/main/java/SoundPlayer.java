/*
 * Wraps one MMAPI player for the MIDI music: it is built and realized once, then started and
 * stopped by the screens. Errors while creating, starting or stopping are printed and swallowed,
 * and a null player turns every call into nothing, so the game goes on silent.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one looping MMAPI player. Where the phone has no sound the player is missing and the
 * game goes on silent.
 */
public final class SoundPlayer {
	private Player player;

	public SoundPlayer(String name) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
			// -1 loops without end; the player must be realized before its volume control can be
			// fetched.
			player.setLoopCount(-1);
			player.realize();
			setLevel(MainMIDlet.volume * 10);
		} catch (Exception e) {
			System.out.println("music " + e);
			player = null;
		}
	}

	public void play() {
		try {
			// With Game.musicOn off the player stays idle.
			if (player != null && Game.musicOn)
				player.start();
		} catch (Exception e) {
			System.out.println("music " + e);
		}
	}

	public void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			System.out.println("music " + e);
		}
	}

	/** level is 0..100. */
	public void setLevel(int level) {
		if (player != null)
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
	}
}
