/**
 * Plays the game's own states (Audio) from the main menu with the phone's keys, for the tests of
 * the three modes.
 */
final class GameDriver {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  /** Main menu items that start practice, the championship and hot-seat play. */
  static final int PRACTICE = 2, CHAMPIONSHIP = 3, HOT_SEAT = 4;

  private GameDriver() {}

  static int top() {
    return Audio.getState(0);
  }

  static int menuState() {
    return Emu.stage().stateIndex;
  }

  /** Chooses a main menu item with the keys. */
  static void choose(int item) {
    Container menu = Emu.stage().containers[menuState()];
    for (int i = 0; i < 20 && menu.selection != item; i++) {
      Emu.press(DOWN);
      Emu.sleep(60);
    }
    Emu.press(FIRE);
  }

  /** From the MIDlet's start to the first state of a mode. */
  static void startMode(int item, int firstState) {
    Emu.toMenu();
    choose(item);
    expect(firstState, 30000);
  }

  static void expect(int state, long ms) {
    if (!Emu.waitUntil(() -> top() == state, ms)) {
      throw new AssertionError("state " + state + " not reached; at " + top() + " under " + Audio.getState(1));
    }
  }

  /** Presses key and waits a little for the game to take it. */
  static void key(int code) {
    Emu.press(code);
    Emu.sleep(80);
  }

  /**
   * Plays on with the keys until the top state is target (true) or ms pass: in an event it runs
   * and fires, on a board and in a dialog it confirms, and it notes every state seen.
   */
  static boolean playUntil(int target, long ms, StringBuffer seen) {
    long end = System.currentTimeMillis() + ms;
    int last = -2;
    int n = 0;
    while (System.currentTimeMillis() < end) {
      int s = top();
      if (s != last) {
        seen.append(' ').append(s);
        last = s;
      }
      if (s == target) {
        return true;
      }
      if (s >= 48 && s < 60) {
        Emu.press((n & 1) == 0 ? LEFT : RIGHT);
        if (++n % 12 == 0) {
          Emu.press(FIRE);
        }
        Emu.sleep(30);
      } else if (s >= 64 && s <= 67 || s == 80) {
        Emu.press(FIRE);
        Emu.sleep(200);
      } else {
        Emu.sleep(50);
      }
    }
    return false;
  }
}
