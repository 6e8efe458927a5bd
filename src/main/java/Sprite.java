import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image resource that is loaded later by <code>ResourceCache</code>; until then it has no
 * image and a size of zero.
 */
public final class Sprite {
	/** resource id of the image. */
	final int id;
	/** the loaded image, or null while the load is pending. */
	Image image;

	Sprite(int id) {
		this.id = id;
	}

	public final int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public final int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	/** Draws the image with the given anchor; nothing is drawn while it is not loaded. */
	public final void draw(Graphics g, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}
}
