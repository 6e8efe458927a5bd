import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: a device font with a fixed line spacing and colour. The width and height given
 * are the extra spacing between lines and the colour is the text colour; -1 keeps the default.
 */
public final class StyledText {
	final Font font;
	private final int spacing;
	private final int color;

	public StyledText(Font font, int spacing, int color) throws IOException {
		if (font == null) {
			throw new IOException("no font");
		}
		this.font = font;
		this.spacing = spacing < 0 ? 0 : spacing;
		this.color = color < 0 ? 0 : color;
	}

	public final int getHeight() {
		return font.getHeight() + spacing;
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/** Draws one line of text in this style. */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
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
