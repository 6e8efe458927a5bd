/**
 * A scene object of an event: the camera, the athletes, the props and the scenery. Objects are
 * kept by handle. position is x (along the track), y (depth, away from the camera) and z (height,
 * negative upward) in 13-bit fixed point; velocity is what the object moves by; attributes are
 * its kind's slots, attributes[0] mostly its sprite id.
 */
public final class Scene {
    private static Scene objects[] = new Scene[64];
    private static int count;
    private static boolean ready;

    public int handle;
    public int kind;
    public int variant;
    public int position[] = new int[3];
    public int velocity[] = new int[3];
    public int attributes[] = new int[0];

    public static Scene get(int id) {
        return objects[id];
    }

    public static Scene create(int kind, int variant) {
        if (count == objects.length) {
            Scene grown[] = new Scene[count << 1];
            System.arraycopy(objects, 0, grown, 0, count);
            objects = grown;
        }
        Scene object = new Scene();
        object.kind = kind;
        object.variant = variant;
        object.handle = count;
        objects[count++] = object;
        return object;
    }

    /** The object stays readable by its handle but is no longer moved or drawn. */
    public static void remove(int id) {
        objects[id].kind = 0;
    }

    public static void resetObjects() {
        for (int i = 0; i < count; i++)
            objects[i] = null;
        count = 0;
    }

    /**
     * Called once the level's scene is built. Each level makes its camera first, so whatever
     * an earlier scene left before that camera is dropped. Then the images are loaded.
     */
    public static void prepare() {
        for (int i = 0; i < LevelGame.activeBodyId && i < count; i++)
            objects[i].kind = 0;
        World.forgetTried();
        for (int i = 0; i < count; i++)
            if (objects[i].kind != 0)
                loadImages(objects[i]);
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    static int count() {
        return count;
    }

    /** Loads the images that World draws for the object. */
    static void loadImages(Scene object) {
        int first = World.imageOf(object);
        int frames = object.kind == 17 ? object.attributes[1] : object.kind == 21 ? object.attributes[8] : 1;
        for (int id = first; id < first + frames; id++)
            World.load(id);
    }
}
