import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pixel work buffer holding up to nine growable int arrays.
 */
public final class ScreenBuffer {

	int cursor;
	int frameIndex;
	Image image;
	Graphics graphics;
	int sampleCount;
	int[] xs;
	int[] ys;
	int lineWidth;
	int height;
	boolean initialized;
	int stride;
	int originX;
	int originY;
	int rowCount;
	Image backBuffer;

	int pixelRows[][] = new int[9][];
	int[] lineBuffer;
	int colorSlots[] = new int[6];
	static int[] palette;

	/**
	 * Grows only when the array is missing or too small; withHeadroom asks for 20 percent extra,
	 * so 100 becomes 120. It returns true when the old data was dropped.
	 */
	boolean ensureCapacity(int slot, int size, boolean withHeadroom) {
		if (pixelRows[slot] == null || size > pixelRows[slot].length) {
			if (withHeadroom) {
				size = size * 120 / 100;
			}

			pixelRows[slot] = new int[size];
			return true;
		}
		return false;
	}

	int[] getActiveBuffer() {
		if (colorSlots[0] != 0xFF808080) {
			return pixelRows[0];
		}
		return pixelRows[8];
	}
}
