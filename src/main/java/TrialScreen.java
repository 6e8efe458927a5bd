/**
 * Gates play behind a trial: the constructor reads link, timeout and play-limit properties, counts
 * this launch in the "pc" record and picks the first screen state. update lazily builds three menu
 * screens, opens the one for state on one call and routes its input on later calls, returning 4 to
 * exit, while handleCommand lets the host switch state. Choosing the link opens linkUrl and ends
 * the app; the finish action ends it without a link. When no link property exists, every entry
 * point answers as disabled: update returns 2, handleCommand false, getTitle null.
 */
public final class TrialScreen implements Runnable {
    int timeoutMillis;
    int elapsedMillis;
    boolean finished;
    int state;
    private Container[] screens;
    Container currentScreen;
    boolean exitRequested;
    private int playCount;
    private int maxPlays;

    private boolean hasLink;
    private String linkUrl;
    boolean linkEnabled;

    public final boolean handleCommand(int cmd) {
        if (!linkEnabled) {
            return false;
        }
        if (cmd == 2) {
            Device.setBusy(false);
            // Command 2 picks the free-play screen while plays remain, otherwise the trial-over
            // screen.
            if (playCount > maxPlays) {
                state = 1;
            } else {
                state = 0;
            }
            return true;
        } else if (cmd == 4) {
            exitRequested = false;
            state = 2;
            return true;
        }
        return false;
    }

    public final int update(int arg) {


        if (!linkEnabled) {
            return 2;
        }
        if (finished) {
            return 0;
        }
        int result = 0;

        if (screens == null) {
            buildMenu();
        }

        // A changed state first opens its screen on one call; input is handled only from the next
        // call on.
        if (this.currentScreen != null && this.currentScreen == screens[this.state]) {
            int[] cmds = this.currentScreen.handleInput(arg);
            if (cmds != null) {
                if (cmds[1] == 1) {
                    exitRequested = true;
                    result = 4;
                } else if (cmds[1] == 24) { //购买下载
                    AppHolder.openLink(linkUrl);
                    finished = true;
                } else if (cmds[1] == 5) {
                    exitRequested = true;
                    result = 4;
                } else if (cmds[1] == 6) {
                    finished = true;
                }

            }
        } else {
            this.currentScreen = screens[this.state];
            this.currentScreen.open();

        }





        // An exit result drops the screens and returns to state 0, so buildMenu runs afresh with
        // current counts next time.
        if (result != 0) {
            this.state = 0;
            Device.clear();
            this.currentScreen = null;
            screens = null;
        }


        if (finished) {
            // Once finished, later updates return 0 at the top, so the midlet is destroyed from
            // this call only.
            try {
                AppHolder.midlet.destroyApp(false);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public final void run() {

    }


    public final void buildMenu() {
        
        String typeInfo = Device.getLabel(-2);
        String LB_FREE = typeInfo;
        String LB_END;
        if (maxPlays > 0) {
            String pattern = Device.getLabel(-2);
            // Device.format fills {0} with the remaining count.
            if (pattern.indexOf("{0}") < 0) {
                // A pattern without a place for the count is followed by it.
                pattern += "{0}";
            }
            // Remaining plays include this launch: limit 5 and count 1 on the first start shows 5.
            // Parts are joined with a literal backslash-n pair, not a newline.
            LB_FREE += "\\n" + Device.format(pattern, new String[]{"" + (maxPlays - playCount + 1)});
            if (playCount <= maxPlays) {
                LB_END = Device.getLabel(-2);
            } else {
                LB_END = Device.getLabel(-2);
            }

        } else {
            LB_END = Device.getLabel(-2);

        }
        String LB_CLOSE;
        if (hasLink) {
            Device.drawText(24, 190, null, 0);
            LB_END += "\\n" + Device.getLabel(-2);
            LB_CLOSE = Device.getLabel(-2);
        } else {
            LB_CLOSE = Device.getLabel(-2);
            LB_END += "\\n" + LB_CLOSE;
        }


        String soloEnd = Device.getLabel(-2);
        this.screens = new Container[3];


        int MM_SELECT = 1;

        this.screens[0] = new Container();
        this.screens[0].setStyle(1, 2, 0);
        this.screens[0].addText(soloEnd, null, 1);
        this.screens[0].addItem(MM_SELECT, 1, LB_FREE, null, 0);
        // Screen 0 only maps its first action to 1, which update treats as exit with result 4.
        this.screens[0].actions[0] = 1;
        this.screens[0].setPosition(Device.getWidth(), Device.getHeight(), false);

        // 试玩
        this.screens[1] = new Container();
        this.screens[1].setStyle(1, 2, 0);
        this.screens[1].addText(soloEnd, null, 1);
        this.screens[1].addItem(MM_SELECT, 1, LB_END, null, 0);
        if (hasLink) {
            this.screens[1].actions[0] = 24;
        }
        // Trial-over screen: the second action always ends the app; the first opens the link when
        // one exists.
        this.screens[1].actions[1] = 6;
        this.screens[1].setPosition(Device.getWidth(), Device.getHeight(), false);


        // 关闭游戏
        this.screens[2] = new Container();
        this.screens[2].setStyle(1, 2, 0);
        this.screens[2].addText(soloEnd, null, 1);
        this.screens[2].addItem(MM_SELECT, 1, LB_CLOSE, null, 0);
        if (hasLink) {
            this.screens[2].actions[0] = 24;
        }
        // Closing ends the app when plays are used up, otherwise exits back with result 4.
        if (playCount > maxPlays) {
            this.screens[2].actions[1] = 6;
        } else {
            this.screens[2].actions[1] = 5;
        }
        this.screens[2].setPosition(Device.getWidth(), Device.getHeight(), false);
    }


    public final String getTitle() {


        if (!linkEnabled) {
            return null;
        }
        return Device.getLabel(-2);
    }

    public TrialScreen() {
        state = 0;
        linkUrl = Device.getProperty(10);
        linkEnabled = linkUrl != null;
        // True for any URL except the text "nolink"; a null URL already disables the screen
        // through linkEnabled.
        hasLink = !"nolink".equals(linkUrl);
        String sval;

        if ((sval = Device.getProperty(11)) != null) {
            // Property 11 is in seconds: "30" gives 30000.
            timeoutMillis = Integer.parseInt(sval) * 1000;
        }
        byte[] data;
        if ((sval = Device.getProperty(12)) != null) {
            // The one-byte count below reaches 255 at most, so a higher limit is taken as 254.
            maxPlays = Math.min(Integer.parseInt(sval), 254);
            // A limit of 0 turns off counting: no record is read or written and state stays 0.
            if (maxPlays != 0) {
                if ((data = Device.readData("pc")) != null) {
                    // The count is kept in one byte, read unsigned.
                    playCount = data[0] & 0xff;
                } else {
                    data = new byte[1];
                }
                // Every launch with a nonzero limit counts as a play and is saved at once, before
                // the menu is shown. The count stops at 255, so that starts cannot wrap it back
                // below the limit.
                if (playCount < 255) {
                    playCount++;
                }
                data[0] = (byte) playCount;
                Device.writeData("pc", data, 1);
                // Example: limit 3 with a stored count of 3 becomes 4 and starts on the trial-over
                // screen.
                if (playCount > maxPlays) {
                    state = 1;
                }
            }
        }
    }

}
