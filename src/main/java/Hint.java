import javax.microedition.lcdui.Graphics;

/**
 * A tip drawn from sprites, such as the backdrop of a soft key label. Each sprite is one line of
 * the tip; <code>setLine</code> picks the line that is measured and drawn.
 */
public final class Hint {
	private final Sprite[] sprites;
	/** true when the tip is drawn from its anchor to the left instead of to the right. */
	private final boolean mirrored;
	private int line;
	private int width = -1;
	private boolean visible = true;

	public Hint(Sprite[] sprites, boolean mirrored) {
		this.sprites = sprites;
		this.mirrored = mirrored;
	}

	/** Number of lines (sprites) of the tip. */
	public final int count() {
		return sprites.length;
	}

	/**
	 * Selects the line to show. A width of -1 keeps the sprite's own width; any other width
	 * stretches the tip by repeating the sprite.
	 */
	public final void setLine(int line, int width, boolean visible) {
		this.line = line;
		this.width = width;
		this.visible = visible;
	}

	public final int getWidth() {
		if (!visible) {
			return 0;
		}
		return width < 0 ? sprites[line].getWidth() : width;
	}

	public final int getHeight() {
		return visible ? sprites[line].getHeight() : 0;
	}

	/** Draws the selected line with its top left corner at x, y. */
	public final void paint(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		Sprite sprite = sprites[line];
		int w = getWidth();
		int step = sprite.getWidth();
		if (step <= 0) {
			return;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, sprite.getHeight());
		for (int i = 0; i < w; i += step) {
			sprite.draw(g, mirrored ? x + w - i - step : x + i, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
