/** The other start that MenuScreen makes; MenuScreen itself shows its text (0x36). */
public final class OptionsScene {
}
