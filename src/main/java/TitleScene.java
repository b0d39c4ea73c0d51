/** The single-player start that MenuScreen makes; MenuScreen itself shows its text (0x1C). */
public final class TitleScene {
}
