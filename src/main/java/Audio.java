/**
 * The game's own state machine: a stack of game states, the top one active. 17-22 are the
 * selection screens of MapScreen, 25 the interstitial of FrameTimer, 32-43 the event intros and
 * 48-59 the events of LevelGame, 64-67 the boards of BoardRenderer and 80 the message dialog of
 * MenuScreen, drawn over the state under it. GameController ticks it in 20 ms steps and hands it
 * every key event.
 */
public final class Audio {
  private static int[] stack = new int[16];
  private static int depth;
  /** The first state of a game the menu asked for, entered once the game's resources are in. */
  private static int startState;

  /** The state at the given depth, 0 being the top; -1 past the bottom. */
  public static int getState(int index) {
    return index < depth ? stack[depth - 1 - index] : -1;
  }

  /**
   * Replaces the top state. A dialog (80) is laid over the state under it, and a board (64-67)
   * over a selection screen, so that closing them returns there.
   */
  public static void setState(int id) {
    int top = getState(0);
    if (top < 0 || (id == 80 && top != 80) || (id >= 64 && id <= 67 && top >= 17 && top <= 22)) {
      pushState(id);
      return;
    }
    stack[depth - 1] = id;
    enter(id);
  }

  public static void pushState(int id) {
    if (depth == stack.length) {
      int[] grown = new int[depth << 1];
      GameController.copyArray(stack, 0, grown, 0, depth);
      stack = grown;
    }
    stack[depth++] = id;
    enter(id);
  }

  /** Closes the top state; the one under it goes on where it was, with its soft keys. */
  public static void stopMusic() {
    if (depth == 0)
      return;
    int closed = stack[--depth];
    int top = getState(0);
    if (top < 0) {
      GameController.resetState();
      return;
    }
    if (closed == 80)
      GameBase.saveProgress();
    if (top != 80 && !isBoard(top))
      MapScreen.prepareBoard(top);
  }

  /** Closes a board or screen; a screen or board under it starts afresh. */
  public static void stop() {
    stopMusic();
    int top = getState(0);
    if (top == 18) {
      // back on the map: the node's result flags stay for updateFrame's messages
      MapScreen.prepareBoard(top);
      MapScreen.resolveCursor();
      GameBase.saveProgress();
    } else if (isScreen(top) || isBoard(top))
      enter(top);
  }

  /** Starts a state over the current one, which comes back when it closes. */
  public static void play(int id) {
    pushState(id);
  }

  /** Starts a state in place of the current one. */
  public static void playOnce(int id) {
    if (depth == 0) {
      pushState(id);
      return;
    }
    stack[depth - 1] = id;
    enter(id);
  }

  public static void playEffect(int id) {
    playOnce(id);
  }

  /** What the menu asks of the game. */
  public static void playTrack(int request) {
    switch (request) {
    case 1:
      GameBase.clearProgress();
      break;
    case 2:
      ResourceLoader.requestReset();
      ResourceLoader.select(1);
      ResourceLoader.select(2);
      break;
    case 3:
    case 4:
    case 5:
      stopAll();
      LevelGame.playMode = request == 3 ? 0 : request == 4 ? 2 : 1;
      startState = request == 3 ? 20 : request == 4 ? 21 : 22;
      break;
    case 10:
      refresh();
      break;
    default:
      break;
    }
  }

  public static void stopAll() {
    depth = 0;
    startState = 0;
    Platform.stopAll();
  }

  /** The game is shown again: the soft keys of the state in play come back. */
  public static synchronized void refresh() {
    int top = getState(0) == 80 ? getState(1) : getState(0);
    if (top >= 0)
      MapScreen.prepareBoard(top);
  }

  private static boolean isScreen(int id) {
    return id >= 17 && id <= 22;
  }

  private static boolean isBoard(int id) {
    return id >= 64 && id <= 67;
  }

  private static void enter(int id) {
    if (id == 80) {
      String text = ResourceLoader.getString(LevelGame.dialogTextId);
      if (text == null)
        text = "";
      if (LevelGame.dialogExtraTextId > 0)
        text = text + "\\n" + ResourceLoader.getString(LevelGame.dialogExtraTextId);
      MenuScreen.showDialog(LevelGame.dialogIcon, text, LevelGame.dialogExtraTextId, LevelGame.scrollY, 0);
      return;
    }
    // The soft keys: confirm and pause on the screens, the events and the boards.
    MapScreen.prepareBoard(id);
    if (isScreen(id)) {
      MapScreen.enterMode(id);
      if (id == 18)
        GameBase.saveProgress();
    } else if (id == 25) {
      FrameTimer.reset();
    } else if (id >= 32 && id <= 59) {
      LevelGame.reset();
      LevelGame.startLevel(id);
    } else if (isBoard(id)) {
      BoardRenderer.initLevel(id);
      BoardRenderer.showSoftKeys(id);
    }
  }

  /** One 20 ms step of the active state; the screens are drawn from another thread, so not meanwhile. */
  public static synchronized void tick() {
    Globals.clock += 20;
    if (startState > 0) {
      pushState(startState);
      startState = 0;
    }
    int id = getState(0);
    if (isScreen(id))
      MapScreen.updateFrame();
    else if (id == 25)
      FrameTimer.advance();
    else if (id >= 32 && id <= 59)
      LevelGame.update();
    else if (isBoard(id)) {
      BoardRenderer.update(id);
      // a board keeps the pause key beside its own
      if (isBoard(getState(0)) && !GameController.hasInHistory(5))
        GameController.pushHistory(5);
    } else if (id == 80)
      MenuScreen.updateMenu();
  }

  public static synchronized void render() {
    draw(0);
  }

  private static void draw(int index) {
    int id = getState(index);
    if (isScreen(id))
      MapScreen.drawScreen(id);
    else if (id == 25)
      FrameTimer.render();
    else if (id >= 32 && id <= 59)
      LevelGame.draw(id);
    else if (isBoard(id))
      BoardRenderer.render(id);
    else if (id == 80) {
      draw(index + 1);
      MenuScreen.paintMenu();
    } else
      Renderer.fillScreen(0);
  }

  /**
   * A key event: type 0 pressed, 1 released, 2 repeated, 3 the soft key of history item rawKey;
   * item 5 is the pause.
   */
  public static synchronized void playSound(int type, int rawKey, int keyChar) {
    int id = getState(0);
    if (id < 0)
      return;
    if (type == 3 && rawKey == 5) {
      GameController.markPending();
      return;
    }
    if (isScreen(id))
      MapScreen.handleInput(id, type, keyChar);
    else if (id >= 48 && id <= 59)
      Athlete.handleInput(type, keyChar);
    else if (isBoard(id))
      BoardRenderer.applyInput(type, keyChar);
    else if (id == 80)
      MenuScreen.handleInput(type, keyChar);
  }

  /** Never posted: GameController writes every event as a key event. */
  public static void playMusic(int type, int rawKey, int keyChar) {
    playSound(type, rawKey, keyChar);
  }

  /** A pointer event from the canvas: type 0 pressed, 1 released, 2 dragged. */
  public static synchronized void handlePointer(int x, int y, int type) {
    int id = getState(0);
    if (isScreen(id))
      MapScreen.handlePointer(id, type, x, y);
    else if (isBoard(id))
      BoardRenderer.handleTouch(id, type, y);
    else if (id == 80)
      MenuScreen.handlePointer(type, y);
  }

  /** The loading bar while the game's resources load. */
  public static void reportProgress(int progress, int target) {
    Renderer.fillScreen(0);
    Renderer.drawProgress(progress, target);
  }

  private Audio() {}
}
