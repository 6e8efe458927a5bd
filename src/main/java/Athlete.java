/**
 * The player's part in an event: the keys drive the athlete and update() turns them, frame by
 * frame, into the figures that LevelGame reads. The mode is LevelGame's phase: 0 standing, 1
 * running (the races, the jump and the courses), 2 run-up and throw (53, 56), 3 the limbo walk
 * (48, 55), 4 the flight (50), 5 aiming (49). Speeds and heights are 13-bit fixed point (8192 =
 * 1.0) per 20 ms frame. Keys come as key chars: 52/54 (4/6, left/right) are the strides, 53 (5,
 * fire) takes off or throws, 50/56 (2/8, up/down) raise and lower.
 */
public final class Athlete {
    /** Set by the fire key: LevelGame takes off and clears it again. */
    public static boolean triggered;
    /** Aim of the throw in 49: the sideways and the vertical drift of the body in hand. */
    public static int aimX;
    public static int aimY;
    /** The body's heights in the limbo walk: how deep the athlete leans back. */
    public static int jumpCount;
    public static int jumpHeights[] = new int[1];
    /** The flight of 50: height band (LevelGame writes it), fuel left, throttle and its peak. */
    public static int altitude;
    public static int fuel;
    public static int throttle;
    public static boolean boosted;

    private static final int STRIDE = 150;
    private static final int MAX_POWER = 2600;
    /** On the hurdle course a frame never carries the runner past a hurdle's width (1638). */
    private static final int HURDLE_POWER = 1600;
    /** The run-up of a throw: scrollLimit steps of 4 units; a foul past its end. */
    private static final int RUN_UP_STEP = 32768;
    private static final int LEAN_STEP = 9 << 13;
    private static final int LEAN_SAFE = 45 << 13;
    private static final int IDLE_THROTTLE = 20000;
    private static final int MAX_THROTTLE = 104000;
    private static final int THRUST = 4800;
    private static final int FULL_FUEL = 2457600;
    /** A full draw in 49: slow enough that the body cannot skip the target window. */
    private static final int DRAW = 700 * 23;

    private static int mode;
    private static int power;
    private static int lastStride;
    private static int stumbleTicks;
    private static int runUp;
    private static int steerDir;
    private static int steerTicks;
    private static int leanTarget;

    public static void reset() {
        triggered = false;
        power = 0;
        lastStride = 0;
        stumbleTicks = 0;
        steerTicks = 0;
        boosted = false;
    }

    public static void setMode(int phase) {
        mode = phase;
        switch (phase) {
        case 2:
            power = 0;
            runUp = 0;
            lastStride = 0;
            steerTicks = 0;
            // a side wind for the javelin of 53, a head or tail wind that lifts the throw of 56
            LevelGame.wind = LevelGame.levelId == 53 ? GameController.randomInt(601) - 300
                    : GameController.randomInt(201) - 100;
            break;
        case 3:
            jumpCount = 1;
            jumpHeights[0] = 0;
            leanTarget = 0;
            break;
        case 4:
            fuel = FULL_FUEL;
            throttle = IDLE_THROTTLE;
            altitude = 737280;
            boosted = false;
            lastStride = 0;
            break;
        case 5:
            aimX = 0;
            aimY = 0;
            LevelGame.wind = 0;
            break;
        default:
            break;
        }
    }

    /** A run begins from standing. */
    public static void start() {
        power = 0;
        lastStride = 0;
        triggered = false;
        stumbleTicks = 0;
    }

    /**
     * A key event: type 0 pressed, 1 released, 2 repeated. Keys count once the event is under
     * way (after the countdown) and until its result is shown.
     */
    public static void handleInput(int type, int key) {
        if (type == 1 || LevelGame.stageTimer <= 3000 || LevelGame.roundRunning)
            return;
        switch (mode) {
        case 0:
        case 1:
            if (key == 52 || key == 54) {
                if (!LevelGame.launched)
                    stride(key);
            } else if (key == 53 && !triggered && !LevelGame.launched
                    && (LevelGame.levelId != 52 || Scene.get(LevelGame.playerBodyId).position[0] <= 0))
                triggered = true;
            break;
        case 2:
            if (!LevelGame.bodyThrown) {
                if (key == 52 || key == 54)
                    stride(key);
                else if (key == 53 && !LevelGame.throwFouled) {
                    LevelGame.throwPower = power * 30;
                    LevelGame.launch();
                }
            } else if (key == 52 || key == 54 || key == 50 || key == 56) {
                // each press nudges for 10 frames more; the other way starts afresh
                int dir = key == 52 ? 0 : key == 54 ? 1 : key == 50 ? 2 : 3;
                steerTicks = dir == steerDir ? steerTicks + 10 : 10;
                steerDir = dir;
            }
            break;
        case 3:
            if (key == 56)
                leanTarget += LEAN_STEP;
            else if (key == 50 && (leanTarget -= LEAN_STEP) < 0)
                leanTarget = 0;
            break;
        case 4:
            if ((key == 52 || key == 54) && key != lastStride) {
                lastStride = key;
                if ((throttle += THRUST) > MAX_THROTTLE)
                    throttle = MAX_THROTTLE;
            }
            break;
        case 5:
            if (LevelGame.bodyThrown)
                break;
            if (key == 52)
                aimX = Math.max(aimX - 16, -160);
            else if (key == 54)
                aimX = Math.min(aimX + 16, 160);
            else if (key == 50)
                aimY = Math.max(aimY - 40, -400);
            else if (key == 56)
                aimY = Math.min(aimY + 40, 400);
            else if (key == 53) {
                LevelGame.throwPower = DRAW;
                LevelGame.launch();
            }
            break;
        default:
            break;
        }
    }

    /** Alternating stride keys build the power; the same key twice is no stride. */
    private static void stride(int key) {
        if (key == lastStride)
            return;
        lastStride = key;
        int max = LevelGame.levelId == 59 ? HURDLE_POWER : MAX_POWER;
        if ((power += STRIDE) > max)
            power = max;
    }

    /** One frame of the event under way. */
    public static void update() {
        if (stumbleTicks > 0)
            stumbleTicks--;
        switch (mode) {
        case 0:
        case 1:
            power -= power >> 6;
            break;
        case 2:
            if (!LevelGame.bodyThrown) {
                power -= power >> 6;
                runUp += power;
                // running past the line without a throw is a foul: the round ends without a mark
                if ((LevelGame.scrollStep = runUp / RUN_UP_STEP) >= LevelGame.scrollLimit)
                    LevelGame.throwFouled = true;
            } else if (steerTicks > 0) {
                steerTicks--;
                LevelGame.steer(steerDir);
            }
            break;
        case 3:
            // a deep lean is hard to hold: past 45 it sinks further by itself
            if (leanTarget > LEAN_SAFE)
                leanTarget += (leanTarget - LEAN_SAFE) >> 8;
            int lean = jumpHeights[0];
            jumpHeights[0] = lean < leanTarget ? Math.min(lean + 8192, leanTarget) : Math.max(lean - 8192, leanTarget);
            break;
        case 4:
            throttle -= (throttle - IDLE_THROTTLE) >> 6;
            boosted = throttle >= MAX_THROTTLE - THRUST;
            // a weaker throttle burns the fuel faster, and more so as the flight goes lower
            if (altitude > 8192)
                fuel -= ((MAX_THROTTLE + IDLE_THROTTLE - throttle) >> 3) * 90 / (altitude >> 13);
            break;
        case 5:
            if (!LevelGame.bodyThrown) {
                // the body in hand drifts as aimed until it is thrown
                Scene body = Scene.get(LevelGame.thrownBodyId);
                body.position[0] = Math.max(-24576, Math.min(24576, body.position[0] + body.velocity[0]));
                body.position[2] = Math.max(-40960, Math.min(-2048, body.position[2] + body.velocity[2]));
            }
            break;
        default:
            break;
        }
    }

    public static int getPower() {
        return power < 1 ? 1 : power;
    }

    /** Back on the ground after a hurdle; a touched hurdle costs half the speed, once. */
    public static void finishJump(boolean clean) {
        if (!clean && stumbleTicks == 0) {
            power >>= 1;
            stumbleTicks = 10;
        }
    }

    /** Back to running after a tuck or a ride with the pack, at the speed the body kept. */
    public static void land() {
        // caught by the oncoming pack in 54, the body was carried backwards: the run starts over
        power = Math.max(0, Math.min(Scene.get(LevelGame.playerBodyId).velocity[0], MAX_POWER));
        triggered = false;
    }

    /** The result has gone into the championship's series: the athlete is done with the event. */
    public static void submitResult() {
        mode = 0;
        triggered = false;
    }
}
