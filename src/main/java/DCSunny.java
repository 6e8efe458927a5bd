/*
 * Runs the game's startup and then its scenes as a frame-by-frame state machine: each update call
 * advances one phase through a timed splash, a title screen that waits for a key, a scripted intro
 * animation, a seven-step loading phase, and finally the loaded ScriptPlayer stage. Paint reads
 * the same phase flags (splashShowing, titleShown, introShowing, loadingActive) in the same order,
 * so update and paint must agree on them. Once a stage is current, update builds it in time slices
 * of about 50 ms, turning each key's script bytes into a Container, and then turns screen updates
 * and overlay actions into state changes. The key, pointer and soft-key handlers drop input while
 * loading and otherwise forward it to the current stage under their own conditions. The
 * title-screen keys decide whether sound and the background music start.
 */
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Main <code>AppHolder</code> implementation that keep the main logic of the game,
 * including scene management, resource loading, rendering...
 */
public class DCSunny extends AppHolder
{
	/** current running <code>ScriptPlayer</code>. */	
	private ScriptPlayer currentStage;
	/** next active <code>ScriptPlayer</code> context which will be used later. */
	private ScriptPlayer pendingStage;
	/** the <code>ScriptPlayer</code> which do the actual resource loading and other initiations. */
    private ScriptPlayer stage;
    /** the flag check if <code>stage</code> has been loaded. */
    private boolean stageLoaded;
    
	/** scene counter. */
	public static int sceneCounter = 0;

    /* fancy animation related fields */
    /** image used in opening animation. */
    private Image splashImage;
    /** timer for opening animation.*/
    private int splashElapsed = 0;
    /** duration of opening animation.*/
    private static int splashDuration = 2000;
    /** flag to indicate the fancy animation showing state. */
    private boolean splashShowing = false;
    /** flag to indicate the fancy animation done state. */
    private boolean splashDone = false;

    /** sound option flag, on/off. */
    public static boolean musicOn = false;

    /* images of the title screen and the intro animation */
    /** icons and background of the intro animation, footer of the title screen. */
    private Image leftIcon, rightIcon, backgroundImage, footerImage;
    /** animation frames of the water drop effects. */
    private Image[] frameImages;
    /** flag to indicate title showing state. */
    private boolean titleShown = false;
    /** flag to indicate title done state. */
    private boolean titleDone = false;

    /** flag to indicate the intro animation showing state. */
    private boolean introShowing = false;
    /** flag to indicate the intro animation done state. */
    private boolean introDone = false;
	/** vertical offsets of the water drop frames. */
    private int[] dropOffsets = {16, 14, 5, 1, -3, -2, 2};
    /** icon frame codes. */
    private int[] iconCodes = {18, 15, -2, 0};

    /** fancy animation script definition. */
	private static int defaultFrameDelay = 40;
	/**
	 * Each row is one intro frame, read by both paint and update. Indices 0-1, 2-3 and 4-5 are
	 * (frame, value) pairs for the left, middle and right columns, and index 6 is how many ms
	 * update sleeps while that row is current. A frame of -1 leaves the column empty, and 5 marks
	 * an icon frame whose value is compared with iconCodes. Other frames index frameImages and use
	 * the value as a vertical offset from the screen middle. The eighth element on some rows is
	 * not read here. The 33 rows sleep 500 + 31 * 40 + 1000 = 2740 ms in total.
	 */
	private int[][] animScript = {
		// WATER_DROP effects definition			
        {2, dropOffsets[6], 0, dropOffsets[6], 1, dropOffsets[6], 500},
		{2, dropOffsets[2], 0, dropOffsets[2], 1, dropOffsets[2], defaultFrameDelay},
		{2, dropOffsets[1], 0, dropOffsets[1], 1, dropOffsets[1], defaultFrameDelay},
		{2, dropOffsets[0], 0, dropOffsets[0], 1, dropOffsets[0], defaultFrameDelay, 2},
        // END_OF_WATER_DROP effects definition			
        {-1, iconCodes[0], -1, iconCodes[0], -1, iconCodes[0],defaultFrameDelay},		
		{-1, iconCodes[0], 5, iconCodes[0], -1, iconCodes[0],defaultFrameDelay},
		{-1, iconCodes[0], 5, iconCodes[1], -1, iconCodes[0],defaultFrameDelay},
		{-1, iconCodes[0], 5, iconCodes[2], -1, iconCodes[0],defaultFrameDelay},	
		{-1, iconCodes[0], 5, iconCodes[3], -1, iconCodes[0],defaultFrameDelay},
		{-1, iconCodes[0], 5, iconCodes[0], -1, iconCodes[0],defaultFrameDelay},
        {-1, iconCodes[0], 5, iconCodes[1], 5, iconCodes[0],defaultFrameDelay, 1},		
        {-1, iconCodes[0], 5, iconCodes[2], 5, iconCodes[1],defaultFrameDelay},
		{5, iconCodes[0], 5, iconCodes[3], 5, iconCodes[2],defaultFrameDelay},

		{5, iconCodes[2], 5, iconCodes[1], 5, iconCodes[0],defaultFrameDelay},

		{5, iconCodes[3], 5, iconCodes[2], 5, iconCodes[1],defaultFrameDelay},

		{5, iconCodes[0], 5, iconCodes[3], 5, iconCodes[2],defaultFrameDelay},

		{5, iconCodes[1], 5, iconCodes[0], 5, iconCodes[3],defaultFrameDelay},
		{5, iconCodes[2], 2, dropOffsets[0], 5, iconCodes[0], defaultFrameDelay},
		{5, iconCodes[3], 2, dropOffsets[1], 5, iconCodes[1], defaultFrameDelay},
        {5, iconCodes[0], 2, dropOffsets[2], 5, iconCodes[2], defaultFrameDelay},
		{5, iconCodes[1], 2, dropOffsets[3], 5, iconCodes[3], defaultFrameDelay},
		{5, iconCodes[2], 2, dropOffsets[4], 5, iconCodes[0], defaultFrameDelay},
		{5, iconCodes[3], 2, dropOffsets[5], 5, iconCodes[1], defaultFrameDelay},

		{3, dropOffsets[0], 2, dropOffsets[6], 5, iconCodes[2], defaultFrameDelay},
		{3, dropOffsets[1], 2, dropOffsets[6], 5, iconCodes[3], defaultFrameDelay},
		{3, dropOffsets[2], 2, dropOffsets[6], 5, iconCodes[0], defaultFrameDelay},
		{3, dropOffsets[3], 2, dropOffsets[6], 5, iconCodes[1], defaultFrameDelay},
		{3, dropOffsets[4], 2, dropOffsets[6], 5, iconCodes[2], defaultFrameDelay},
		{3, dropOffsets[5], 2, dropOffsets[6], 5, iconCodes[3], defaultFrameDelay},

		{4, dropOffsets[0], 2, dropOffsets[6], 3, dropOffsets[6], defaultFrameDelay},
		{4, dropOffsets[1], 2, dropOffsets[6], 3, dropOffsets[6], defaultFrameDelay},
        {4, dropOffsets[2], 2, dropOffsets[6], 3, dropOffsets[6], defaultFrameDelay},
		{4, dropOffsets[6], 2, dropOffsets[6], 3, dropOffsets[6],1000},     
	};
	/**
	 * Row index into animScript for the intro. It is static, so all instances share it, and this
	 * class never resets it. After the intro it equals animScript.length.
	 */
	private static int animStep = 0;
	
	/** MIDI player for opening background music. */
    private Player midiPlayer;

    /**
     * True from the first loading update until the stage is handed over. While it is set, paint
     * shows the first half of the progress bar and key and soft-key input is dropped.
     */
    private boolean loadingActive;
    /**
     * Number of loading steps, set to 7 when loading starts; it is the divisor for the first half
     * of the progress percent.
     */
    private int loadingSteps;
    /**
     * Index of the next loading step to run, from 0 up to loadingSteps; it only increases, by one
     * per update call.
     */
    private int loadingStep;
    
    /**
     * Stage loading percent that paint maps onto the 50-100 range of the bar. It starts at 0 and
     * is refreshed from the current stage on each update.
     */
    private int stageProgress;


    /**
     * Update procedure for each scene, show the fany animation first,
     * and load the resource for the actual scene.
     * It goes without say that the control flow here is very subtle.
     */
    public final void update(int ms)
    {
		// Each branch that starts or continues a startup phase returns, so one update call
		// advances at most one phase. Control reaches the loading and stage code below only after
		// splash, title and intro are all done, or when one of them throws.
		try
		{
			/**
			 * when starting MIDP application, first show the intro animation.
			 */
	        if (!splashDone && !splashShowing)
	        {
	            /**
	             * show SPLASH animation in opening.
	             */
	            splashElapsed = 0;
	            // The splash image is painted centered. footerImage is loaded now too, because the
	            // title screen that follows draws it.
	            splashImage = Device.loadImage(0x10004);
                footerImage = Device.loadImage(0x1000F);
	            // Setting this here makes the next update take the timing branch instead of
	            // repeating this setup.
	            splashShowing = true;

                // Clears the cache before the entry table is registered; loading step 0 clears it
                // again later.
                ResourceCache.reset();
	            // The table is a run of 11-byte records: an id byte, a 4-byte offset read with
	            // ScriptPlayer.readInt, five bytes not used here, and one final byte passed to
	            // registerEntry. A 22-byte buffer registers two entries. A trailing partial record
	            // indexes past the array, and the exception is caught by the handler at the end of
	            // this try block.
	            byte[] dataBuf = Device.loadBytes(0x90003);
	            for (int i = 0, e = dataBuf.length; i < e; )
	            {
	                byte id = dataBuf[i++];
	                int offset = ScriptPlayer.readInt(dataBuf, i); i += 4;
	                // skip the bytes not needed here
	                i += 5;
	                // The third argument is passed as null. Reading the record's last byte also
	                // moves i to the start of the next record.
	                Device.registerEntry(id, offset, null, dataBuf[i++]);
	            }
	            // Returns so the splash is painted before timing begins; this call adds nothing to
	            // splashElapsed.
	            return;
	        }
	        else if(splashShowing)
	        {
	            /**
	             * continue splash animation if needed
	             */
	            splashElapsed += ms;
	            // The test is strictly greater than 2000 ms, so with 40 ms frames the splash ends
	            // on the 51st timed call, at 2040 ms.
	            if (splashElapsed > splashDuration)
	            {
	                /**
	                 * SPLASH animation finished
	                 */
	                splashShowing = false;
	                // splashDone stops the first branch from loading the splash again once
	                // splashShowing is cleared.
	                splashDone = true;
	            }
	            return;
	        }

            // On entering the title, the first call only sets titleShown and returns. handleKey
            // ends the title by setting titleDone and clearing titleShown; until then every update
            // returns at once.
            if(!titleShown && !titleDone)
            {
                titleShown = true;
                // These two Device options are applied once, when the title first shows.
                Device.setOption(2, 1);
                Device.setOption(7, 3);

                return;
            }
            else if(titleShown)
            {
                //just return if title is not quited.
                return;
            }

            // Intro setup runs once, after the title closes. It resets Device, loads the
            // background, six frame images and two icons, then returns so paint draws the first
            // row before any sleep happens.
            if(!introShowing && !introDone)
            {
                Device.reset();
                //init fancy animation res
                try
                {
	                backgroundImage = Device.loadImage(0x10006);
	                // Paint indexes this array with each column's frame value, so frame values in
	                // animScript must stay below 6.
	                frameImages = new Image[6];
	                frameImages[0] = Device.loadImage(0x10007);
	                frameImages[1] = Device.loadImage(0x10008);
	                frameImages[2] = Device.loadImage(0x10009);
	                frameImages[3] = Device.loadImage(0x1000A);
	                frameImages[4] = Device.loadImage(0x1000B);
	                frameImages[5] = Device.loadImage(0x1000C);
	
	                leftIcon = Device.loadImage(0x1000D);
	                rightIcon = Device.loadImage(0x1000E);
                }
                catch(Exception exp)
                {
                    // A failed load only prints a message. Images loaded before the failure are
                    // kept, the rest keep their earlier values, and the intro still starts.
                    System.out.println("there is a error when init gplus resource"); 
                    
                }

                // From here paint draws animScript rows, starting at the current animStep.
                introShowing = true;
                introDone = false;

                return;
            }
            else if(introShowing) 
            {
                //show fancy animation
                Thread.sleep(animScript[animStep][6]);
                // The sleep above blocks the update thread for the current row's delay. After the
                // last row the intro ends with animStep equal to animScript.length; paint reads
                // animScript only while introShowing is set.
                if ((++animStep) >= animScript.length)
                {
                    introShowing = false;
                    introDone = true;
                }
                return;
            }
        }
        catch (Exception e)
        {
			// Any exception from the startup phases, including an interrupted sleep, is printed.
			// The same call then continues into the loading and stage code below.
			System.out.println("*** logic Exception ***");
            e.printStackTrace();
		}
        
        // Loading runs one step per call. The first call only arms it, calls 2 to 8 run steps 0 to
        // 6, and the ninth hands the stage over, so loading spans nine update calls.
        if (!stageLoaded)
        {
            /**
             * when loading is not finished, the loading progress bar is used
             * to report its status
             */
            if (!loadingActive)
            {
                loadingSteps = 7;
                loadingStep = 0;
                loadingActive = true;
            }
            else if (loadingStep < loadingSteps)
            {
                // Step 5 has no case: it only advances the counter, which moves the bar one
                // seventh of its first half.
                switch (loadingStep)
                {
                case 0:
                    // Clears the cache again before anything for the stage is queued.
                    ResourceCache.reset();
                    break;
                case 1:
                    GameController.refreshView();
                    break;
                case 2:
                	// Two slots are marked first. The pending count is read once before the loop,
                	// so the number of nextStep calls does not change if nextStep changes that
                	// count.
                	ResourceLoader.markSlot(4, 2);
                    ResourceLoader.markSlot(4, 1);

                    for (int i = 0, size = ResourceLoader.getPendingCount(); i < size; i++)
                    {
                        ResourceLoader.nextStep();
                    }
                    // The three texts are stored in static Container fields, so they are held by
                    // the class rather than by any one container.
                    StyledText leftText = Painter.createText(2);
                    StyledText rightText = Painter.createText(1);
                    StyledText centerText = Painter.createText(2);
                    Container.leftText = leftText;
                    Container.rightText = rightText;
                    Container.centerText = centerText;
                    break;

                case 3:
                    // Each id triple is loaded as sprites and wrapped in one Hint, for the left
                    // tip and for the right tip.
                    int[] leftbgIds = {0x7001D, 0x7001F, 0x7001E};
                    Sprite[] leftTipSprite = ResourceCache.loadSprites(leftbgIds);
                    int[] rightbgIds = {0x70020, 0x70022, 0x70021};
                    Sprite[] rightTipSprite = ResourceCache.loadSprites(rightbgIds);
                    Hint leftTip = new Hint(leftTipSprite, true);
                    Hint rightTip = new Hint(rightTipSprite, true);
                    Container.leftHints = leftTip;
                    Container.rightHints = rightTip;

                    Container.leftWidth = 0;
                    for (int i = 0; i < leftTip.count(); i++)
                    {
                        leftTip.setLine(i, -1, true);
                        Container.leftWidth = Math.max(Container.leftWidth, leftTip.getWidth() + 2);
                    }

                    Container.rightWidth = 0;
                    for (int i = 0; i < rightTip.count(); i++)
                    {
                        rightTip.setLine(i, -1, true);
                        Container.rightWidth = Math.max(Container.rightWidth, rightTip.getWidth() + 2);
                    }

                    break;
                // The stage and its GameScreen are built here, but the stage becomes current only
                // after the last step.
                case 4:
                    //create the main stage
                    stage = new ScriptPlayer(0x10000, new GameScreen(this));
                    break;
                // Drains everything the earlier steps queued, calling advance until the pending
                // count reaches 0.
                case 6:
                    //load all pending resources
                    while (ResourceCache.getPendingCount() > 0)
                    {
                        ResourceCache.advance();
                    }
                    break;
                }
                loadingStep++;
            }
            else
            {
                // Loading is complete. The stage built in step 4 becomes pendingStage and is
                // started, and the check below copies it into currentStage on the next update.
                stageLoaded = true;
                loadingActive = false;

                pendingStage = stage;
                startCurrentStage();
            }

            // Returns throughout the loading phase, so the disposal code at the end of this method
            // first runs on the call after loading completes.
            return;
        }

        // pendingStage is the handoff point: whichever stage it names becomes current at the start
        // of an update.
        if (pendingStage != currentStage)
        {
            currentStage = pendingStage;
        }
        /**
         * otherwise, check if we can proceed with the current stage
         */
        if (currentStage != null)
        {
            ScriptPlayer stage = currentStage;
            // Any state other than 0 marks the application busy; this method only sets the flag
            // and never clears it.
            if (stage.state != 0)
            {
                AppHolder.busyFlag = true;
            }
            // In state 3 the stage is built in steps that position walks through. Positions below
            // headerCount go to handleSelection, the next bodyCount positions go to
            // onSelectionChanged, and each remaining position builds one Container from a key's
            // script data.
            if (stage.state == 3)
            {
                if (stage.position < stage.length)
                {
                    /**
                     * load as many entries as possible within 50 ms
                     */
                    long start = System.currentTimeMillis();
                    // Each pass handles one position and then increments it. The loop stops at
                    // length or after 50 ms, but it always handles at least one position per call.
                    do
                    {
                        // In batch mode, set below once the script positions are done, each
                        // position only advances the cache by one resource.
                        if (stage.batchActive)
                        {
                            ResourceCache.advance();
                        }
                        else if (stage.position < stage.headerCount)
                        {
                            // The resource type is read at codeIndex, not at position.
                            byte resourceType = stage.codes[stage.codeIndex];
                            stage.screen.handleSelection(resourceType, stage.position);
                        }
                        else if (stage.position - stage.headerCount < stage.bodyCount)
                        {
                            // Body positions are passed relative to the body range: with
                            // headerCount 4, position 6 is body entry 2.
                            stage.screen.onSelectionChanged(stage.codeIndex, stage.position - stage.headerCount);
                        }
                        else
                        {
                            /**
                             * build the container of this key from the script data
                             */
                            int index = stage.position - stage.headerCount - stage.bodyCount;
                            // index counts keys from the end of the body range: with headerCount 4
                            // and bodyCount 3, position 9 is index 2. keys maps that index to the
                            // code used for scriptOffsets, containers and patches.
                            short code = stage.keys[index];

                            // The shared cache table is created lazily, when the first key is
                            // built.
                            if (ScriptPlayer.cache == null)
                            {
                                ScriptPlayer.cache = new Hashtable();
                            }
                            byte[] data = stage.data;
                            // A key record starts at scriptOffsets[code]. It holds item count,
                            // layout type, layout flags and style as single bytes, then a 4-byte
                            // title id, the title graphics, a title align byte, and two
                            // command/target byte pairs, followed by the items.
                            int offset = stage.scriptOffsets[code];
                            byte itemCount = data[offset++];
                            Vector patch = new Vector();
                            // These one-element holders let readGraphics return an image array and
                            // a hint along with the offset it returns. They are reused by every
                            // read, so each value is copied out before the next read.
                            Image[][] images = new Image[1][];
                            Hint[] hints = new Hint[1];
                            byte layoutType = data[offset++];
                            byte layoutFlags = data[offset++];
                            Container container = new Container();
                            stage.screen.applyOption(code, container, 0);
                            stage.screen.configure(container, layoutType, itemCount, layoutFlags);
                            byte style = data[offset++];
                            stage.screen.setIndex(container, style);
                            int titleId = ScriptPlayer.readInt(data, offset);
                            offset += 4;
                            String title = stage.screen.getLabel(code, titleId, -1);
                            offset = ScriptPlayer.readGraphics(data, offset, 1, images, hints);
                            // Only the first image of the title graphics is used, and a null array
                            // gives a null title image.
                            Image titleImage = images[0] == null ? null : images[0][0];
                            Hint titleHint = hints[0];
                            byte titleAlign = data[offset++];
                            // A title is set only when text, hint or image exists. A hint takes
                            // precedence and goes to setTitle; otherwise the text and image go to
                            // setTextImage.
                            if (title != null || titleHint != null || titleImage != null)
                            {
                                if (titleHint != null)
                                {
                                    stage.screen.setTitle(container, title, titleHint, titleAlign);
                                }
                                else
                                {
                                    stage.screen.setTextImage(container, title, titleImage, titleAlign);
                                }
                            }

                            // commands with a target state are kept as (command, state) pairs
                            byte leftCommand = data[offset++];
                            // Targets are read unsigned, so the byte 0xFF compares as 255 and adds
                            // no pair; commands stay signed. A left command 4 with target 12 and a
                            // right target of 255 leave patch as {4, 12}.
                            int leftTarget = data[offset++] & 0xff;
                            if (leftTarget != 255)
                            {
                                patch.addElement(new Integer(leftCommand));
                                patch.addElement(new Integer(leftTarget));
                            }
                            // The command is set on slot 0 even when it has no target; the right
                            // command goes to slot 1.
                            stage.screen.setValue(container, leftCommand, 0);
                            byte rightCommand = data[offset++];
                            int rightTarget = data[offset++] & 0xff;
                            if (rightTarget != 255)
                            {
                                patch.addElement(new Integer(rightCommand));
                                patch.addElement(new Integer(rightTarget));
                            }
                            stage.screen.setValue(container, rightCommand, 1);

                            // Items are read back to back, and each starts with a type byte that
                            // decides how many bytes follow. Any other type value reads nothing
                            // more, so the next item starts at the following byte.
                            for (int i = 0; i < itemCount; i++)
                            {
                                byte type = data[offset++];
                                switch (type)
                                {
                                case 0:
                                {
                                    // Type 0 reads a 4-byte label id, graphics with count 3, then
                                    // one style byte widened by byteToShort.
                                    int labelId = ScriptPlayer.readInt(data, offset);
                                    offset += 4;
                                    String label = stage.screen.getLabel(code, labelId, i);
                                    offset = ScriptPlayer.readGraphics(data, offset, 3, images, hints);
                                    Image[] itemImages = images[0];
                                    Hint itemHint = hints[0];
                                    short itemStyle = ScriptPlayer.byteToShort(data[offset++]);
                                    stage.screen.setItem(code, container, i, type, label, itemHint, itemImages, itemStyle);
                                    break;
                                }
                                case 1:
                                {
                                    int labelId = ScriptPlayer.readInt(data, offset);
                                    offset += 4;
                                    String label = stage.screen.getLabel(code, labelId, i);
                                    // Type 1 reads two graphics blocks. The item's own block uses
                                    // count 4. It is followed by optionCount 4-byte option label
                                    // ids, then one block with count optionCount for the options;
                                    // next tracks the position in between. Every option label is
                                    // looked up with the same item index i, and an option count of
                                    // 0 gives an empty array.
                                    int next = ScriptPlayer.readGraphics(data, offset, 4, images, hints);
                                    Image[] itemImages = images[0];
                                    Hint itemHint = hints[0];
                                    byte optionCount = data[next++];
                                    String[] options = new String[optionCount];
                                    for (int j = 0; j < optionCount; j++)
                                    {
                                        int optionId = ScriptPlayer.readInt(data, next);
                                        next += 4;
                                        options[j] = stage.screen.getLabel(code, optionId, i);
                                    }
                                    offset = ScriptPlayer.readGraphics(data, next, optionCount, images, hints);
                                    Image[] optionImages = images[0];
                                    Hint optionHint = hints[0];
                                    short itemStyle = ScriptPlayer.byteToShort(data[offset++]);
                                    stage.screen.setItemWithOptions(code, container, i, label, itemHint, itemImages,
                                            options, optionHint, optionImages, itemStyle);
                                    break;
                                }
                                case 2:
                                {
                                    int labelId = ScriptPlayer.readInt(data, offset);
                                    offset += 4;
                                    String label = stage.screen.getLabel(code, labelId, i);
                                    offset = ScriptPlayer.readGraphics(data, offset, 4, images, hints);
                                    Image[] itemImages = images[0];
                                    Hint itemHint = hints[0];
                                    // Type 2 range bounds are read unsigned, so each lies between
                                    // 0 and 255.
                                    int min = data[offset++] & 0xff;
                                    int max = data[offset++] & 0xff;
                                    short itemStyle = ScriptPlayer.byteToShort(data[offset++]);
                                    stage.screen.setItemWithRange(code, container, i, label, itemHint, itemImages, min, max, itemStyle);
                                    break;
                                }
                                case 3:
                                    // this item type is skipped
                                    offset += 9;
                                    // Type 3 consumes 9 fixed bytes, a graphics block with count 3
                                    // and 2 trailing bytes. This keeps the offset aligned for the
                                    // next item without calling the screen.
                                    offset = ScriptPlayer.readGraphics(data, offset, 3, images, hints);
                                    offset += 2;
                                    break;
                                // Type 4 has no style byte. It is passed to setItem as item type 1
                                // with style -1, after graphics read with count 1.
                                case 4:
                                {
                                    int labelId = ScriptPlayer.readInt(data, offset);
                                    offset += 4;
                                    String label = stage.screen.getLabel(code, labelId, i);
                                    offset = ScriptPlayer.readGraphics(data, offset, 1, images, hints);
                                    Image[] itemImages = images[0];
                                    Hint itemHint = hints[0];
                                    stage.screen.setItem(code, container, i, 1, label, itemHint, itemImages, -1);
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                            // applyOption is called with phase 0 before items are added and
                            // phase 1 afterwards. The layout and initial selection come last, once
                            // all items exist.
                            stage.screen.applyOption(code, container, 1);
                            stage.screen.layoutContent(container);
                            container.setSelected(0);

                            // The container is stored under its key code. Patches are stored under
                            // the same code only when at least one command had a target, so keys
                            // without targets leave their patches slot untouched.
                            stage.containers[code] = container;

                            // separately store keystate specific patches
                            if (patch.size() > 0)
                            {
                                short[] patches = new short[patch.size()];
                                for (int i = 0; i < patch.size(); i++)
                                {
                                    // Pairs are flattened in order as command, target, command,
                                    // target. They fit a short because commands are bytes and
                                    // targets range from 0 to 254.
                                    patches[i] = (short)((Integer)patch.elementAt(i)).intValue();
                                }
                                stage.patches[code] = patches;
                            }
                        }
                        
                        // Every branch of the pass, the batch step included, consumes exactly one
                        // position.
                        stage.position++;
                    }
                    while (stage.position < stage.length &&
                            (System.currentTimeMillis() - start) < 50);
                }
                else
                {
                    // When all positions are done and resources are still pending in the cache, a
                    // second pass starts. position and length are reused to count them, and
                    // batchActive routes the loop to advance. This method does not clear
                    // batchActive.
                    int pending;
                    if (!stage.batchActive && (pending = ResourceCache.getPendingCount()) > 0)
                    {
                        stage.position = 0;
                        stage.length = pending;
                        stage.batchActive = true;
                    }
                    /**
                     * or finalize loading process after a short delay
                     */
                    else
                    {
                        // Once nothing is pending, finishLoad runs on the first call at least 150
                        // ms after the first idle check. With a first check at 1000 ms and 40 ms
                        // frames, it runs on the call at 1160 ms. Clearing delayStarted makes a
                        // later load start its own wait.
                        long now = System.currentTimeMillis();
                        if (!stage.delayStarted)
                        {
                            stage.delayStarted = true;
                            stage.delayStart = now;
                        }
                        boolean delayOver;
                        if ((int)(now - stage.delayStart) < 150)
                        {
                            delayOver = false;
                        }
                        else
                        {
                            stage.delayStarted = false;
                            delayOver = true;
                        }
                        if (delayOver)
                        {
                            stage.finishLoad();
                        }
                    }
                }
            }
            /**
             * or resume the pending code
             */
            else if (stage.state == 0 && stage.codeIndex != -1)
            {
                // In state 0, a pending codeIndex means the stage's script is resumed, and the
                // application is marked busy.
                AppHolder.busyFlag = true;
                stage.resume();
            }
            /**
             * or if we can continue with event handling
             */
            else
            {
                // Otherwise the screen's update result for the current state is applied. The
                // overlay, if any, may then return an action: type 1 applies its value as a state,
                // and type 0 is a command looked up in this state's patch pairs.
                stage.applyState(stage.screen.update(stage.stateIndex, ms));
                if (stage.overlay != null)
                {
                    int[] action = stage.overlay.getAction(ms);
                    // The overlay id is recorded as the state's code on every frame, whether or
                    // not an action comes back.
                    stage.stateCodes[stage.stateIndex] = (byte)stage.overlay.id;
                    if (action != null)
                    {
                        if (action[0] == 1)
                        {
                            stage.applyState(action[1]);
                        }
                        else if (action[0] == 0)
                        {
                            boolean handled = false;
                            short[] patches = stage.patches[stage.stateIndex];
                            if (patches != null)
                            {
                                // Every pair whose command matches is applied in order. With {4,
                                // 12, 4, 13} and command 4, both states are applied and 13 is
                                // applied last.
                                for (int i = 0; i < patches.length; )
                                {
                                    short id = patches[i++];
                                    short state = patches[i++];
                                    if (id == action[1])
                                    {
                                        stage.applyState(state);
                                        handled = true;
                                    }
                                }
                            }
                            // An unmatched command other than -1 applies state -3 only when
                            // getKeyState reports 2 for it.
                            if (!handled && action[1] != -1 && Device.getKeyState(action[1]) == 2)
                            {
                                stage.applyState(-3);
                            }
                        }
                    }
                }
            }
            // While stageProgress is not -1 it tracks the stage's loading percent, which paint uses for
            // the second half of the bar. Once the value -1 is reached, it is never overwritten again.
            if (stageProgress != -1)
            {
                stageProgress = currentStage.getLoadProgress();
            }
        }
        
        /* Firstly, dispose fancy animation resource */
        if(splashImage != null)
        {
            // The startup images are no longer painted once loading ends, so their references are
            // dropped. This code is reached on every later update, and nulling them again has no
            // further effect.
            splashImage = null;
        }

        // If the intro setup failed before allocating frameImages, the first array access throws
        // and is caught, and the icon fields after it are left as they were.
        try
        {
	        backgroundImage = null;
	        footerImage = null;
	        frameImages[0] = null;
	        frameImages[1] = null;
	        frameImages[2] = null;
	        frameImages[3] = null;
	        frameImages[4] = null;
	        frameImages[5] = null;
	        leftIcon = null;
	        rightIcon = null;
        }
        catch(Exception exp)
        {
        	System.out.println("there is a error when uninit Gplus Resource");
        }

        //stop and close midi player
        if(midiPlayer != null)
        {
            // Music started on the title screen plays through the intro and loading. It is stopped
            // and closed on the first update after loading, and nulling the player makes this run
            // only once.
            try
            {
                midiPlayer.stop();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }
            midiPlayer.close();
            midiPlayer = null;
        }
    }

    /**
     * Rendering procedure for each scene, the main logic here is about
     * the showing of loading progress bar, scene main body, as well as overlay
     * menulist when triggered.
     */
    public final void paint(Graphics g)
    {
        // Phases are checked in the same order as in update, and each branch returns after
        // drawing, so only one phase is drawn.
        if (splashShowing)
        {
            int scrW = Device.getWidth();
            int scrH = Device.getHeight();

            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, scrW, scrH);

            /* paint the image for splash animation */
            if(splashImage != null)
            {
                g.drawImage(splashImage, scrW/2, scrH/2, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }

        // The title screen reuses the splash image and adds the footer, centered 30 pixels above
        // the bottom edge.
        if (titleShown && !titleDone)
        {
            int scrW = Device.getWidth();
            int scrH = Device.getHeight();

            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, scrW, scrH);

            /* paint the image for splash animation */
            if(splashImage != null)
            {
                g.drawImage(splashImage, scrW/2, scrH/2, Graphics.VCENTER | Graphics.HCENTER);
            }
            if(footerImage != null)
            {
                g.drawImage(footerImage, scrW/2, scrH - 30, Graphics.VCENTER | Graphics.HCENTER);
            }
            return;
        }

        if(introShowing && !introDone)
        {
            // Column positions are recomputed from the screen width below. On a 176-pixel-wide
            // screen they come out as 35, 88 and 140, the same as these starting values.
            int[] frameX = {35, 88, 140};                         // x coordinate for 3 icons
            // Horizontal nudges per column, applied only to the two icon images.
            final int[] iconOffsetX = {0, -2, -2};                   // x offsets of the icon frames
            
            g.setColor(0x00000000);
            g.fillRect(0, 0, Device.getWidth(), Device.getHeight());
            g.drawImage(backgroundImage, Device.getWidth()/2, Device.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            frameX[0] = (Device.getWidth() - 105)/2;
            frameX[1] = (Device.getWidth()/2);
            frameX[2] = Device.getWidth() - frameX[0] - 1;
            
            for (int i = 0; i < 3; i++)
            {      
                // Column i reads its frame at index 2i and its value at 2i + 1.
                if (animScript[animStep][i<<1] != -1)
                {
                    // Water-drop frames draw frameImages[frame] centered at the column x, moved
                    // down by the value. The row {2, 2, ...} puts frameImages[2] 2 pixels below
                    // the middle, and a value of -3 moves an image 3 pixels up.
                    int x = frameX[i];
                    // Frame types 3 and 4 replace the column's own x. In the last four rows column
                    // 0 holds type 4 and column 2 holds type 3, so those images trade sides.
                    if (animScript[animStep][i<<1] == 3)
                    {
                        /**
                         * frame type 3 is drawn in the left column, type 4 in the right one
                         */
                        x = frameX[0];
                    }
                    else if(animScript[animStep][i<<1] == 4)
                    {
                        x = frameX[2];
                    }
                    
                    // For icon frames the value picks the image. iconCodes[0] draws leftIcon and
                    // iconCodes[2] draws rightIcon, each with its top edge 30 pixels above the
                    // middle. iconCodes[1] draws frameImages[5] centered, and iconCodes[3] draws
                    // nothing.
                    if (animScript[animStep][i<<1] == 5)
                    {
                        /**
                         * ICON FRAMES
                         */
                        if (animScript[animStep][(i<<1) + 1] == iconCodes[0])
                        {
                            g.drawImage(leftIcon, x + iconOffsetX[i], 
                                            (Device.getHeight()/2) - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                        else if(animScript[animStep][(i<<1) + 1] == iconCodes[1])
                        {
                            g.drawImage(frameImages[animScript[animStep][i<<1]], x, 
                                            (Device.getHeight()/2), Graphics.HCENTER | Graphics.VCENTER);
                        }
                        else if(animScript[animStep][(i<<1) + 1] == iconCodes[2])
                        {
                            g.drawImage(rightIcon, x + iconOffsetX[i], 
                                            (Device.getHeight()/2) - 30, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    else
                    {
                        /**
                         * WATER_DROP frames
                         */
                        g.drawImage(frameImages[animScript[animStep][i<<1]], x, 
                                        (Device.getHeight()/2) + animScript[animStep][(i<<1) + 1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }

            return;
        }

        /**
         * show loading progress bar when resource pre-loading is still pending
         */
        if (loadingActive)
        {
            // First half of the bar, computed in integer math: step 3 of 7 gives 50 * 3 / 7 = 21
            // percent, and the bar reaches 50 when all seven steps are done.
            int percent = 50 * loadingStep / loadingSteps;
            drawLoadingBar(g, percent);
        }
        else if (currentStage != null)
        {
            if (stageProgress != -1)
            {
                // The stage phase fills 50..100 percent. stageProgress 60 gives 50 + 30 = 80.
                drawLoadingBar(g, 50 + (stageProgress >> 1));
            }
            else
            {
                ScriptPlayer stage = currentStage;
                // While the stage is busy, the screen paints an overlay with the load progress
                // instead of the state, and nothing else is drawn.
                if (stage.isBusy())
                {
                    stage.screen.paintOverlay(g, stage.getLoadProgress());
                    return;
                }
                // The state is painted first, then the overlay on top of it when there is one.
                stage.screen.paint(stage.stateIndex, g);
                if (stage.overlay != null)
                {
                    stage.screen.paintWithLayer(stage.stateIndex, g, stage.overlay);
                }
            }
        }
    }

    /**
     * Turns sound playback on or off.
     *
     * @param on if true, turns on sound playback in the screen, otherwise off
     */
    private static void setSoundEnabled(boolean on)
    {
        // sound mode toggling
        int mode = Device.getSoundMode();
        // Turning sound on keeps any non-zero mode already set and only replaces mode 0 with 3.
        // Turning it off always sets 0. The mode is both stored and applied.
        if (on)
        {
            if (mode == 0)
            {
                mode = 3;
            }
        }
        else
        {
            mode = 0;
        }
        Device.setSoundMode(mode);
        Device.applySound(mode);
    }

    /*
     ****************************************************************************
     * input event handling functions
     ****************************************************************************
     */
    /**
     * Handle the key event from the device.
     * @param code key code defined in Device
     */
    public final void handleKey(int code, int action)
    {

        // While the title shows, only three inputs end it. Action 0 with key char 53, or action 3
        // with code 2, starts music and sound; action 3 with code 7 ends the title silently. Other
        // keys fall through, but currentStage is still null during the title, so they have no
        // effect.
        if (titleShown)
        {
            int key = Device.toKeyChar(code);

            //check if need quit title.
            boolean exit = false;
            boolean exitNoSound = false;

            if(action == 0 && key == 53)
            {
                exit = true;
            }
            else if(action == 3 && code == 2)
            {
                exit = true;
            }
            else if(action == 3 && code == 7)
            {
                exitNoSound = true;
            }
            

            if(exit)
            {
                //enable background music play.
                try
                {
                    // An existing player is restarted. Otherwise one is created from the MIDI
                    // bytes, realized, and set to volume 60 when a volume control is available.
                    if (midiPlayer != null)
                    {
                        midiPlayer.start();
                    }
                    else
                    {
                        try
                        {
                            midiPlayer = Manager.createPlayer(
                                new ByteArrayInputStream(Device.loadBytes(0x7001C)),
                                "audio/midi");
                            midiPlayer.realize();
                            VolumeControl vol = (VolumeControl)midiPlayer.getControl("VolumeControl");
                            if (vol != null)
                            {
                                vol.setLevel(60);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // If creation failed, midiPlayer is still null here. The exception this
                        // raises is swallowed by the outer catch, so the title still closes with
                        // sound turned on.
                        midiPlayer.start();
                    }
                }
                catch(Exception exp)
                {

                }

                // Sound is enabled and the title flags are switched whether or not the music
                // started.
                setSoundEnabled(true);
                titleDone = true;
                titleShown = false;
                musicOn = true;
                return;
            }
            else if(exitNoSound)
            {
                titleDone = true;
                titleShown = false;
                musicOn = false;
                setSoundEnabled(false);
                return;
            }
        }

        if (loadingActive)
        {
            // nothing to do for key event if loading...
            return;
        }

        if (currentStage != null)
        {
            ScriptPlayer stage = currentStage;
            // Input reaches the stage only in state 0 or 5 with no pending code. Both the overlay,
            // if present, and the screen then get the key, overlay first.
            boolean wait = (stage.state != 0) && (stage.state != 5);
            wait |= stage.codeIndex != -1;
            if (!wait)
            {
                if (stage.overlay != null)
                {
                    stage.overlay.handleKey(code, action);
                }
                if (stage.screen != null)
                {
                    stage.screen.handleCommand(stage.stateIndex, code, action);
                }
            }
        }
    }

    /** Pointer events go to the game while the menu shows it (state 35). */
    public final void handlePointer(int x, int y, int type)
    {
        // Pointer input is also dropped while loading and before any stage exists.
        if (!loadingActive && currentStage != null && currentStage.stateIndex == 35)
        {
            Audio.handlePointer(x, y, type);
        }
    }

    public final void handleSoftKey(int code)
    {
        if (loadingActive)
        {
            // nothing to do for key event if loading...
            return;
        }

        if (currentStage != null)
        {
            // Soft key 1 activates the screen only when the stage is not busy. Soft key 5 calls
            // setSkipNext even while the stage is busy. Other codes are ignored.
            if (code == 1)
            {
                ScriptPlayer stage = currentStage;
                if (!stage.isBusy())
                {
                    stage.screen.activate();
                }
            }
            else if (code == 5)
            {
                ScriptPlayer stage = currentStage;
                stage.screen.setSkipNext();
            }
        }
    }

    /*
     ****************************************************************************
     * toolkit functions
     ****************************************************************************
     */
    /**
     * display the progress bar with the given progress
     */
    private static void drawLoadingBar(Graphics g, int percent)
    {
        // clear background
        g.setColor(0xffffff);
        g.fillRect(0, 0, Device.getWidth(), Device.getHeight());
        // draw the progress bar
        int w = Device.getWidth() * 88 / 176;
        // The bar is half the screen wide and 8/208 of its height, at least 5 pixels. On a 176 by
        // 208 screen it is 88 by 8 at (44, 100), and 50 percent fills (88 - 4) * 50 / 100 = 42
        // pixels.
        int h = (Device.getHeight() << 3) / 208;
        h = h < 5 ? 5 : h;
        int left = (Device.getWidth() - w) >> 1;
        int top = (Device.getHeight() - h) >> 1;
        int fillWidth = (w - 4) * percent / 100;
        g.setColor(0);
        // The outline uses w - 1 and h - 1 because drawRect covers one pixel more than its size in
        // each direction; the fill sits 2 pixels inside the outline.
        g.drawRect(left, top, w - 1, h - 1);
        g.fillRect(left + 2, top + 2, fillWidth, h - 4);
    }
}
