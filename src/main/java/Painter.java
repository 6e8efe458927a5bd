import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on the Graphics of the current frame: colours, rectangles, clip, the game's images by
 * id (kind 2) and strings in the game's text styles (kind 4).
 */
public final class Painter {

	private static Graphics g;
	private static int width = 176, height = 220;

	/** The game's images by id. */
	private static Image[] images = new Image[495];
	/** The styled texts (kind 4) by slot. */
	private static StyledText[] texts = new StyledText[40];
	private static Font[] fonts = new Font[3];

	private Painter() {}

	/** Binds the frame's Graphics; w and h are the screen size. */
	public static void fill(Graphics graphics, int w, int h) {
		g = graphics;
		width = w;
		height = h;
	}

	public static void resize(int w, int h) {
		width = w;
		height = h;
	}

	public static int screenWidth() {
		return width;
	}

	public static int screenHeight() {
		return height;
	}

	/* ---------------------------------------------------------------- colours and clip */

	public static void setColor(int rgb) {
		g.setColor(rgb);
	}

	public static void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	/** Puts the clip into rect as x, y, w, h. */
	public static void getClip(int[] rect) {
		rect[0] = g.getClipX();
		rect[1] = g.getClipY();
		rect[2] = g.getClipWidth();
		rect[3] = g.getClipHeight();
	}

	public static int getClipX() {
		return g.getClipX();
	}

	public static int getClipY() {
		return g.getClipY();
	}

	public static int getClipWidth() {
		return g.getClipWidth();
	}

	public static int getClipHeight() {
		return g.getClipHeight();
	}

	/* ---------------------------------------------------------------- images */

	public static void setEntry(int id, Image image) {
		images[id] = image;
	}

	public static void setEntry(int slot, StyledText text) {
		texts[slot] = text;
	}

	public static Image getImage(int id) {
		return images[id];
	}

	/** Whether the styled text of the slot is loaded. */
	public static boolean hasImage(int slot) {
		return texts[slot] != null;
	}

	public static void releaseImage(int id) {
		images[id] = null;
	}

	public static int imageWidth(int id) {
		return images[id] != null ? images[id].getWidth() : 0;
	}

	public static int imageHeight(int id) {
		return images[id] != null ? images[id].getHeight() : 0;
	}

	/** Frames of a sheet of square frames laid side by side. */
	public static int getFrameCount(int id) {
		int h = imageHeight(id);
		return h > 0 ? imageWidth(id) / h : 0;
	}

	/** Draws the image id with its top left corner at x, y; a missing image draws nothing. */
	public static void drawImage(int id, int x, int y) {
		if (images[id] != null) {
			g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/* ---------------------------------------------------------------- text */

	/** The styled text of the slot, or a new one in the style's font. */
	public static StyledText createText(int style) {
		if (style >= 0 && style < texts.length && texts[style] != null) {
			return texts[style];
		}
		try {
			return new StyledText(font(style), 0, -1);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The font of the style: that of its loaded styled text, else a device font (style 1 medium,
	 * the others small; style 2 bold).
	 */
	private static Font font(int style) {
		if (style >= 0 && style < texts.length && texts[style] != null) {
			return texts[style].font;
		}
		int i = style < 0 || style > 2 ? 0 : style;
		if (fonts[i] == null) {
			fonts[i] = Font.getFont(Font.FACE_PROPORTIONAL, i == 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
					i == 1 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
		}
		return fonts[i];
	}

	/** Line height of the style. */
	public static int fontHeight(int style) {
		if (style >= 0 && style < texts.length && texts[style] != null) {
			return texts[style].getHeight();
		}
		return font(style).getHeight();
	}

	public static int stringWidth(int style, String s) {
		return font(style).stringWidth(s);
	}

	public static int charWidth(int style, char c) {
		return font(style).charWidth(c);
	}

	/** Draws the string in the style's font with its top left corner at x, y. */
	public static void drawString(int style, String s, int x, int y) {
		g.setFont(font(style));
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
