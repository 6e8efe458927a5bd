/*
 * Runs the game loop around timing, key input, music and saved data: update is called on each
 * timer step, paint draws each frame, and handleKey feeds key presses in. While ResourceLoader
 * still has work pending, update advances loading one step and returns, and paint shows progress
 * in place of the game. Key presses are posted into a queue under a lock and drained in update,
 * which also re-posts held keys and advances Audio in fixed 20 ms ticks. pendingResult is set by
 * the reset and mark methods and handed back once by the next full update, then cleared.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameController {
    public static void resetState() { Audio.stopAll(); pendingResult = 2; }
    public static void markPending() { if (pendingResult < 1) pendingResult = 1; }
    /**
     * Plain wrapper over System.arraycopy, with the same argument order.
     */
    public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }
    /**
     * Writes val into arr[off] through arr[off + count - 1]; a count of zero or less writes
     * nothing.
     */
    public static void fillArray(int[] arr, int off, int count, int val) {
        for (int i = 0; i < count; i++) arr[off + i] = val;
    }
    /**
     * Masking the sign bit keeps the value non-negative, so the result lies in 0..mod-1; mod must
     * be positive, since zero makes the remainder throw.
     */
    public static int randomInt(int mod) { return (rndGen.nextInt() & 0x7fffffff) % mod; }
    public static void waitBriefly() { Device.sleep(300); }
    public static void ignoreFlag(int n, boolean b) { }

    private static int repeatKeyCode;
    private static int repeatKeyChar;
    private static long repeatTimer;
    // 待执行按键事件（kind, type, rawKey, keyChar）
    private static int[] eventQueue = RenderUtil.createBuffer(4, 16);
    private static int[] event = new int[4];
    // 随机数生成器
    private static Random rndGen = new Random();
    private static int elapsedTotal;
    private static int tickTimer;
    /**
     * Result for the next update: 0 none, 1 from markPending, 2 from a reset; markPending never
     * lowers a 2.
     */
    private static int pendingResult;
    private static boolean paused;
    /**
     * Up to three items kept so resetAll can re-apply them after Device.clear.
     */
    private static int[] history = new int[3];
    private static int historySize;
    protected static int currentMusic;

    /**
     * Asking for the level already playing does nothing; level 0 stops the sound, any other picks
     * its sound through ResourceLoader.getSpriteIndex.
     */
    public static void playMusic(int level) {
        if (level != currentMusic) {
            currentMusic = level;
            if (level == 0) {
                Device.stopSound();
                return;
            }
            Device.playSound(ResourceLoader.getSpriteIndex(currentMusic), -1);
            Device.flush();
        }
    }

    /** Loads the saved progress. */
    public static void initialize() {
        GameBase.loadProgress(loadGameData(0));
    }

    /**
     * Each slot has its own record name, e.g. slot 0 reads "gamedata0".
     */
    public static byte[] loadGameData(int slot) {
        return (Device.readData(new StringBuffer().append("gamedata").append(slot).toString()));
    }

    public static void saveSlot(int slot, byte[] data) {
        Device.writeData(new StringBuffer().append("gamedata").append(slot).toString(), data, 0);
    }

    public static void saveSlotFlagged(int slot, byte[] data, boolean fl) {
        Device.writeData(new StringBuffer().append("gamedata").append(slot).toString(), data, 1);
    }

    public static void clearSaves() {
        // Slot 0 is cleared by writing null over it.
        saveSlot(0, null);
        Audio.playTrack(1);
    }

    public static void clearHistory() {
        Device.clear();
        historySize = 0;
    }

    /**
     * Callers must stay within three pushes between clearHistory calls, or the array index
     * overflows.
     */
    public static void pushHistory(int item) {
        history[historySize++] = item;
        Device.setItem(item, 0);
    }

    public static int getCounter() {
        // Two less than the size Device reports.
        return (Device.getSize() - 2);
    }

    public static boolean isPaused() {
        return paused;
    }

    // 定时方法回调(最小步长20ms)
    public static int update(int elapsed) {
        // While loading is pending, the call returns 0 without taking pendingResult, so a reset
        // result waits until loading ends.
        ResourceLoader.flushIfDue();
        if (ResourceLoader.hasPending()) {
            AppHolder.loading = true;
            ResourceLoader.nextStep();
            return 0;
        }

        // 处理主循环投递的按键事件
        synchronized (eventQueue) {
            // Drains every queued key event under the same lock postEvent uses, so a
            // half-written event is never read; stops early if loading starts.
            while (!ResourceLoader.hasPending() && RenderUtil.pushQueue(eventQueue, event)) {
                if (event[0] == 0) {
                    Audio.playSound(event[1], event[2], event[3]);
                } else {
                    Audio.playMusic(event[1], event[2], event[3]);
                }
            }
        }


        // 按键重复
        if (repeatTimer > 0L) {
            // While the timer runs, the key event is re-posted every 250 ms; a large step posts
            // several events to catch up.
            repeatTimer -= elapsed;
            // Example: repeatTimer 100 and elapsed 600 gives -500, then posts at -500, -250 and 0,
            // leaving 250, so three events.
            while (repeatTimer <= 0L) {
                postEvent(0, 2, repeatKeyCode, repeatKeyChar);
                repeatTimer += 250L;
            }
        }

        // 控制主循环20ms超时
        tickTimer -= elapsed;
        int steps = 0;
        // Ticks run only in whole 20 ms steps: from 0, elapsed 20 gives -20, one tick, back to 0.
        while (!ResourceLoader.hasPending() && tickTimer < 0) {

            // At most ten ticks per call; past that the backlog is dropped by zeroing tickTimer,
            // e.g. elapsed 500 runs ten ticks and discards the other 300 ms.
            if (steps++ == 10) {
                tickTimer = 0;
                break;
            }

            Audio.tick();

            tickTimer += 20;
            // Counts only the time ticks actually ran, not the dropped backlog.
            elapsedTotal += 20;

        }

        int res = pendingResult;
        pendingResult = 0;
        return res;

    }

    // 渲染方法
    public static void paint(Graphics g) {

        // The whole screen is filled first, so progress or game art is drawn over a cleared frame.
        Painter.fill(g, Device.getWidth(), Device.getHeight());



        // 渲染进度
        if (ResourceLoader.hasPending()) {
            ResourceLoader.reportProgress();
        } else {
            Audio.render();
        }
    }

    public static void handleKey(int keyCode, int type) {

        // Type 3 uses the key code directly; other types look up a key char for it.
        int keyChar = type == 3 ? keyCode : Device.toKeyChar(keyCode);

        // Type 2 is ignored fully: nothing is posted and the repeat timer is left running.
        if (type == 2) {
            return;
        }

        if (type == 0) {
            // Type 0 arms the repeat timer; any other type cancels a repeat already in
            // progress.
            repeatTimer = 300L;
            repeatKeyCode = keyCode;
            repeatKeyChar = keyChar;
        } else {
            repeatTimer = 0L;
        }

        // 通知线程处理按键
        postEvent(0, type, keyCode, keyChar);

    }

    // The event kind slot is always written as 0
    private static void postEvent(int kind, int type, int rawKey, int keyChar) {
        synchronized (eventQueue) {
            event[0] = 0;
            event[1] = type;
            event[2] = rawKey;
            event[3] = keyChar;
            // Called while holding the lock that update drains under, so the four slots are
            // written and queued as one unit.
            RenderUtil.popQueue(eventQueue, event);
        }
    }

    public static void resetToStart() {
        Audio.stopAll();
        pendingResult = 2;
    }

    public static void refreshView() {

        ResourceLoader.initTables();

        Painter.resize(Device.getWidth(), Device.getHeight());

        System.currentTimeMillis();
        RenderUtil.initSlots();


    }


    // 手动暂停
    public static void setPaused(boolean pause) {

        paused = pause;

    }


    public static void playEffect(int request) {
        Audio.playTrack(request);

    }

    public static void resetAll() {
        // Clears the device state, then re-applies each remembered history item before resetting
        // timers and the pending result.
        Device.clear();
        int i = 0;
        for (; i < historySize; ++i) {
            Device.setItem(history[i], 0);
        }
        tickTimer = 0;
        elapsedTotal = 0;
        pendingResult = 0;

        AppHolder.midlet.reset();
    }

    /** Whether the soft key of that item is up; there is room for three. */
    public static boolean hasInHistory(int item) {
        for (int i = 0; i < historySize; i++) {
            if (history[i] == item) return true;
        }
        // Also true once three items are held, even if this item is not among them.
        return historySize == 3;
    }

    public static boolean hasNineInHistory() {
        for (int i = 0; i < historySize; i++) {
            if (history[i] == 9) return true;
        }
        return false;
    }

}
