/**
 * Plays a run of sprite frames starting at baseFrame. start or setPositionAndStart resets the
 * timer and frame index; setPositionAndStart also stores a centre point. Each advance call adds 20
 * to the timer and picks the frame from how far the timer is through length. The two draw methods
 * show frame baseFrame + frameIndex, either centred in a box or centred on the stored point, only
 * while isRunning holds.
 */
public final class FrameAnimation {
  private boolean running;
  private int baseFrame;
  private int length;
  private int frameCount;
  private int timer;
  private int frameIndex;
  private int x;
  private int y;
  private int loopCount;
  private int loops;

  public final void setPositionAndStart(int baseFrame, int frameCount, int length, int x, int y) {
    this.y = y;
    loopCount = 1;
    this.x = x;
    start(baseFrame, frameCount, length);
  }

  public final void start(int baseFrame, int frameCount, int length) {
    timer = 0;
    loops = 1;
    frameIndex = 0;
    this.frameCount = frameCount;
    this.length = length;
    this.baseFrame = baseFrame;
    running = true;
  }

  public final boolean isRunning() {
    // Turns false once timer reaches length even though running stays true, so drawing stops at
    // the end of the cycle.
    return (running && timer < length);
  }

  /**
   * Moves time forward 20 per call, maps timer onto a frame index in 0..frameCount, and restarts the
   * cycle while loops stays below loopCount.
   */
  public final void advance() {
    if (running) {
      timer += 20;
      if (timer > length) {
        ++loops;
        if (loops < loopCount) {
          frameIndex = 0;
          timer = 0;
        }
      }
      else
        frameIndex = RenderUtil.fromFixed((timer << 13) * frameCount / length);
    }
  }

  public final void drawInBox(int[] box) {
    if (isRunning()) {
      final int frame = baseFrame + frameIndex;
      // box is x, y, width, height: a 100-wide box and a 40-wide image put the image at box[0]+30.
      Painter.drawImage(frame, box[0] + (box[2] - Painter.imageWidth(frame) >> 1), box[1] + (box[3] - Painter.imageHeight(frame) >> 1));
    }
  }

  public final void drawAt() {
    if (isRunning()) {
      final int frame = baseFrame + frameIndex;
      Painter.drawImage(frame, x - (Painter.imageWidth(frame) >> 1), y - (Painter.imageHeight(frame) >> 1));
    }
  }
}
