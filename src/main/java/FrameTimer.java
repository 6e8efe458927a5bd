/**
 * Counts tick up by 20 per advance and stops the music once tick passes 3000; render fills a
 * coloured background and draws patch 29 at screen centre.
 */
public final class FrameTimer {
  public static int tick;

  static {
    RenderUtil.createTextState();
  }

  public static void reset() {
    tick = 0;
  }

  public static void advance() {
    if ((tick += 20) > 3000)
      Audio.stopMusic();
  }

  public static void render() {
    Painter.setColor(0x68D6F8);
    RenderUtil.drawBackground();
    RenderUtil.drawPatch(29, Painter.screenWidth() >> 1, Painter.screenHeight() >> 1, 4 << 12, 4 << 12);
  }
}
