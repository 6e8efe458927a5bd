/**
 * Values the menu and the game's screens share.
 */
public final class Globals {
  /** Fill colour behind the boards and screens. */
  public static int backgroundColor = 0x68D6F8;
  /** A clock in ms, run by the game's ticks; long labels scroll with it. */
  public static int clock;
  /** Frame of the menu's backdrop animation. */
  public static int frame;
  /** Set by the menu for the small and large screen layouts. */
  public static boolean secondaryMode;
  public static boolean largeLayout;

  private Globals() {}
}
