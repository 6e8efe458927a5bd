import java.util.Vector;

/**
 * Queue of sprites whose images are still to be loaded. The loading screens call
 * <code>advance</code> once per pending entry so the progress bar can count them.
 */
public final class ResourceCache {
	private static Vector pending = new Vector();

	private ResourceCache() {
	}

	/** Drops every queued load. */
	public static void reset() {
		pending.removeAllElements();
	}

	/** Creates one sprite per resource id and queues its image for loading. */
	public static Sprite[] loadSprites(int[] ids) {
		Sprite[] sprites = new Sprite[ids.length];
		for (int i = 0; i < ids.length; i++) {
			sprites[i] = new Sprite(ids[i]);
			pending.addElement(sprites[i]);
		}
		return sprites;
	}

	public static int getPendingCount() {
		return pending.size();
	}

	/** Loads the oldest queued sprite, if any. */
	public static void advance() {
		if (pending.size() > 0) {
			Sprite sprite = (Sprite) pending.elementAt(0);
			pending.removeElementAt(0);
			sprite.image = Device.loadImage(sprite.id);
		}
	}
}
