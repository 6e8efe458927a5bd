import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: a device font with a line height. The sizes given are the extra spacing below
 * each line and the line height, -1 for the font's own height.
 */
public final class StyledText {
	final Font font;
	private final int spacing;
	private final int lineHeight;

	public StyledText(Font font, int spacing, int lineHeight) throws IOException {
		if (font == null) {
			throw new IOException("no font");
		}
		this.font = font;
		this.spacing = spacing < 0 ? 0 : spacing;
		this.lineHeight = lineHeight < 0 ? font.getHeight() : lineHeight;
	}

	public final int getHeight() {
		return lineHeight + spacing;
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** Draws one line of text in this style, in the current colour. */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Breaks a text into lines no wider than width. A line break is written "\n" or as the two
	 * characters backslash and n.
	 */
	public final String[] wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int len = text.length();
		while (start <= len) {
			int end = text.indexOf('\n', start);
			int esc = text.indexOf("\\n", start);
			int skip = 1;
			if (esc >= 0 && (end < 0 || esc < end)) {
				end = esc;
				skip = 2;
			}
			if (end < 0) {
				end = len;
			}
			wrapLine(text.substring(start, end), width, lines);
			start = end + skip;
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	private void wrapLine(String line, int width, Vector lines) {
		while (font.stringWidth(line) > width && line.length() > 1) {
			int cut = line.length() - 1;
			while (cut > 1 && font.substringWidth(line, 0, cut) > width) {
				cut--;
			}
			int space = line.lastIndexOf(' ', cut);
			if (space > 0) {
				cut = space;
			}
			lines.addElement(line.substring(0, cut));
			line = line.substring(space > 0 ? cut + 1 : cut);
		}
		lines.addElement(line);
	}
}
