/**
 * Moves the scene objects by their kind and draws them as seen from the camera body
 * LevelGame.activeBodyId: x across the screen, y the depth and z the height (negative upward),
 * in perspective with LevelGame.getSpeed() as the width of the view, farther objects first.
 * Kinds: 17 animated sprites, 18 timed and thrown bodies, 19 still sprites (variant 1 a row, 3 a
 * moving prop, 5 the sky, 6 terrain, 7 a tilted row, 8 the horizon), 20 the camera, 21
 * particles, 22 the jumper of the bar scenes, 23 the bar, 24 flight units, 33 a strip along the
 * track, 34 scaled sprites, 35 a ground area.
 */
public final class World {
    /** The eye is this far above the camera body. */
    private static final int EYE = 12288;
    private static final int MIN_VIEW = 512;
    static final int SKY = 0x78b4e8;
    static final int GROUND = 0x4c8c3c;
    /** Images of the bodies that LevelBuilder gives none: the thrown bodies and the chasers. */
    private static final int THROWN = 289;
    private static final int SLIDING = 292;
    private static final int CHASER = 447;

    private static int far;
    private static boolean tried[] = new boolean[495];
    private static Scene order[] = new Scene[64];
    private static int orderCount;
    private static int camX;
    private static int camY;
    private static int eyeZ;
    private static long lens;
    private static int horizon;

    /** Objects farther than farLimit are left out; this plain view needs no near limit. */
    public static void setRange(int nearLimit, int farLimit) {
        far = farLimit;
    }

    public static void update() {
        for (int i = 0, n = Scene.count(); i < n; i++) {
            Scene object = Scene.get(i);
            if (object == null)
                continue;
            int slots[] = object.attributes;
            switch (object.kind) {
            case 17:
                // LevelGame picks the frame; it wraps within the object's frames.
                if (slots[1] > 0 && slots[2] >= slots[1])
                    slots[2] %= slots[1];
                break;
            case 18:
                // The clock of the body: the chasers run through six frames of the runner.
                slots[2] += 20;
                if (object.variant == 3 && object.velocity[0] != 0)
                    slots[4] = 1 + slots[2] / 100 % 6;
                break;
            case 19:
                // A prop (mode 5) drifts sideways at slots[5] hundredths a second.
                if (object.variant == 3 && slots[6] == 5)
                    object.position[0] += slots[5] * 8192 / 5000;
                break;
            case 21:
                // A particle runs its frames over slots[5] hundredths of a second, rising by
                // slots[9] hundredths a step, and is gone after that.
                slots[6] += 20;
                object.position[2] += slots[9] * 8192 / 100;
                if (slots[6] >= slots[5] * 10)
                    Scene.remove(i);
                break;
            default:
                break;
            }
        }
    }

    /** Puts the objects in drawing order again, after LevelGame has moved several of them. */
    public static void rebuild() {
        orderCount = 0;
        for (int i = 0, n = Scene.count(); i < n; i++) {
            Scene object = Scene.get(i);
            if (object == null || object.kind == 0 || object.kind == 20 || isBackdrop(object))
                continue;
            if (orderCount == order.length) {
                Scene grown[] = new Scene[orderCount << 1];
                System.arraycopy(order, 0, grown, 0, orderCount);
                order = grown;
            }
            // Farther (greater y) first; insertion keeps equal depths in building order.
            int y = object.position[1];
            int at = orderCount++;
            while (at > 0 && order[at - 1].position[1] < y) {
                order[at] = order[at - 1];
                at--;
            }
            order[at] = object;
        }
    }

    public static void render(int level) {
        int width = Painter.screenWidth();
        int height = Painter.screenHeight();
        Scene camera = Scene.get(LevelGame.activeBodyId);
        camX = camera.position[0];
        camY = camera.position[1];
        eyeZ = camera.position[2] - EYE;
        // The width of the view; LevelGame narrows it after a race's finish, down to a limit here.
        int view = Math.max(LevelGame.getSpeed(), MIN_VIEW);
        // Pixels for one unit at unit depth, times 8192 * 8192 over the view's width.
        lens = (long) width * camera.attributes[0] / 1125 * 8192 * 8192 / view;
        horizon = height * 2 / 5;
        Painter.setClip(0, 0, width, height);
        Painter.setColor(SKY);
        Painter.fillRect(0, 0, width, horizon);
        Painter.setColor(GROUND);
        Painter.fillRect(0, horizon, width, height - horizon);
        for (int i = 0, n = Scene.count(); i < n; i++) {
            Scene object = Scene.get(i);
            if (object != null && isBackdrop(object))
                drawBackdrop(object, width);
        }
        rebuild();
        for (int i = 0; i < orderCount; i++)
            draw(order[i], width);
    }

    private static boolean isBackdrop(Scene object) {
        return object.kind == 19 && (object.variant == 5 || object.variant == 8);
    }

    /** The sky (variant 5) hangs from the top, the horizon line (variant 8) stands on it. */
    private static void drawBackdrop(Scene object, int width) {
        int image = object.attributes[0];
        load(image);
        int w = Painter.imageWidth(image);
        int h = Painter.imageHeight(image);
        if (w <= 0)
            return;
        // Far away: it slides a hundredth of the camera's travel.
        int shift = RenderUtil.fromFixed(camX - object.position[0]) / 100 % w;
        if (shift < 0)
            shift += w;
        int y = object.variant == 5 ? 0 : horizon - h;
        for (int x = -shift; x < width; x += w)
            Painter.drawImage(image, x, y);
    }

    private static void draw(Scene object, int width) {
        int pos[] = object.position;
        int slots[] = object.attributes;
        int depth = pos[1] - camY;
        if (depth < 2048 || far > 0 && depth > far)
            return;
        int sx = screenX(pos[0], depth);
        int sz = screenY(pos[2], depth);
        switch (object.kind) {
        case 19:
            if (object.variant == 1) {
                // A row of slots[8] images (-1: endless) slots[4] apart (0: side by side).
                int step = slots[4] != 0 ? scale(slots[4], depth) : Painter.imageWidth(slots[0]);
                drawRow(slots[0], sx, screenY(pos[2] + slots[3], depth), step, 0, slots[8], width);
            } else if (object.variant == 7) {
                // slots[8] images side by side, each slots[9] higher than the one before.
                drawRow(slots[0], sx, screenY(pos[2] + slots[3], depth), Painter.imageWidth(slots[0]),
                        scale(slots[9], depth), slots[8], width);
            } else
                drawStanding(slots[0], sx, screenY(pos[2] + slots[3], depth));
            break;
        case 33:
            // A strip of slots[5] images slots[1] apart along the track.
            drawRow(slots[0], sx, sz, Math.max(1, scale(slots[1], depth)), 0, slots[5], width);
            break;
        case 34:
            drawStanding(slots[0], sx, sz);
            break;
        case 35:
            drawArea(object);
            break;
        case 22:
            // The jumper, lifted by how high LevelGame says the jump goes.
            drawCentred(slots[0], sx, screenY(pos[2] - slots[1] / 100, depth));
            break;
        default:
            drawCentred(imageOf(object), sx, sz);
            break;
        }
    }

    /** The image drawn for the object: its sprite, plus its frame where it has frames. */
    static int imageOf(Scene object) {
        int slots[] = object.attributes;
        switch (object.kind) {
        case 17:
            return slots[0] + slots[2];
        case 18:
            return object.variant == 3 ? CHASER + slots[4] : object.variant == 1 ? SLIDING : THROWN;
        case 20:
        case 35:
            return -1;
        case 21:
            return slots[0] + (slots[5] > 0 ? slots[6] * slots[8] / (slots[5] * 10) : 0);
        default:
            return slots.length > 0 ? slots[0] : -1;
        }
    }

    private static int screenX(int x, int depth) {
        return Painter.screenWidth() / 2 + (int) ((x - camX) * lens / depth / 8192);
    }

    private static int screenY(int z, int depth) {
        return horizon + (int) ((z - eyeZ) * lens / depth / 8192);
    }

    private static int scale(int length, int depth) {
        return (int) (length * lens / depth / 8192);
    }

    private static void drawRow(int image, int sx, int sy, int step, int rise, int count, int width) {
        load(image);
        int w = Painter.imageWidth(image);
        if (step <= 0)
            step = Math.max(1, w);
        int first = 0;
        if (sx + w < 0)
            first = (-w - sx) / step;
        if (count < 0 && sx > 0)
            first = -((sx + step - 1) / step);
        for (int i = first; (count < 0 || i < count) && sx + i * step < width; i++)
            drawStanding(image, sx + i * step + (w >> 1), sy + i * rise);
    }

    private static void drawStanding(int image, int sx, int sy) {
        load(image);
        Painter.drawImage(image, sx - (Painter.imageWidth(image) >> 1), sy - Painter.imageHeight(image));
    }

    private static void drawCentred(int image, int sx, int sy) {
        if (image < 0)
            return;
        load(image);
        Painter.drawImage(image, sx - (Painter.imageWidth(image) >> 1), sy - (Painter.imageHeight(image) >> 1));
    }

    /**
     * A ground area: x from slots[0] over slots[1], depth from position[0] to position[1], at
     * height slots[4], in colour slots[2].
     */
    private static void drawArea(Scene object) {
        int slots[] = object.attributes;
        int nearY = object.position[0] - camY;
        int farY = object.position[1] - camY;
        if (nearY < 2048 || farY < 2048)
            return;
        int top = screenY(slots[4], farY);
        int bottom = screenY(slots[4], nearY);
        int farLeft = screenX(slots[0], farY);
        int farRight = screenX(slots[0] + slots[1], farY);
        int nearLeft = screenX(slots[0], nearY);
        int nearRight = screenX(slots[0] + slots[1], nearY);
        Painter.setColor(slots[2]);
        int rows = Math.max(1, bottom - top);
        for (int row = 0; row <= bottom - top; row++) {
            int left = farLeft + (nearLeft - farLeft) * row / rows;
            int right = farRight + (nearRight - farRight) * row / rows;
            Painter.fillRect(left, top + row, right - left, 1);
        }
    }

    /** Loads the image unless it is there or was tried since the scene was prepared. */
    static void load(int image) {
        if (image >= 0 && image < 495 && !tried[image] && !ResourceLoader.hasEntry(2, image)) {
            tried[image] = true;
            ResourceLoader.loadEntry(2, image);
        }
    }

    static void forgetTried() {
        tried = new boolean[495];
    }
}
