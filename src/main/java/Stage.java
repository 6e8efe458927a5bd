/**
 * Backdrops of the game's screens: a vertical gradient, and an event's scene behind its boards.
 */
public final class Stage {
  private static final int BANDS = 32;

  /** A gradient from colour top at y to colour bottom at y + h, across width w. */
  public static void fillGradient(int y, int w, int h, int top, int bottom) {
    for (int i = 0; i < BANDS; i++) {
      int y0 = y + h * i / BANDS;
      int y1 = y + h * (i + 1) / BANDS;
      Painter.setColor(RenderUtil.blendColors(top, bottom, 256 * i / (BANDS - 1)));
      Painter.fillRect(0, y0, w, y1 - y0);
    }
  }

  /** The scene of the event level as it stands, under a board. */
  public static void show(int level) {
    Renderer.fillScreen(Globals.backgroundColor);
    if (level >= 32 && Scene.isReady())
      World.render(level);
  }

  private Stage() {}
}
