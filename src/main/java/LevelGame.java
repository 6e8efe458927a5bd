/**
 * Runs the level loop for intro levels (ids below 48) and event levels (48 and up), keeping all
 * state in static fields shared by every method. startLevel must run first: it resets flags,
 * builds the scene and sizes arrays such as roundScores, laneScores and propTimers, which update
 * then indexes. update is called once per tick and advances timers by 20. For event levels, play
 * continues until recordResult stores a score and sets roundRunning. The result timer then moves
 * play to the next lane or round through restartRound or toggleView, and commitScores runs after
 * the last round.
 */
public final class LevelGame extends GameBase {
	/**
	 * Mode handed to Athlete.setMode. startLevel sets it to 0 and the level 50 case sets it to 4;
	 * toggleView then switches it to 1 when the view turns on and to 0 when it turns off.
	 */
	private static int phase;
	public static int levelId;
	/**
	 * Indexes the twelve-entry speed, range and offset tables as well as bestScores and
	 * highScores.
	 */
	public static int eventIndex;
	public static int[] slotFlags;
	/**
	 * Scores indexed by [lane - 1][round]. startLevel reallocates the array once roundCount is
	 * known.
	 */
	public static int[][] roundScores;
	/**
	 * Camera point sprite. Its position and velocity are changed in place each tick to scroll the
	 * view, and several cases rebuild it.
	 */
	public static int activeBodyId;
	private static int speed;
	public static int playerBodyId;
	/**
	 * Run time in ticks, increased by 20 per update while isToggled is set. Lap levels use it as
	 * the score, and checkpoint splits are taken from it.
	 */
	public static int gameTicks;
	/**
	 * x coordinate in fixed point where the intro scroll stops. update compares it with the camera
	 * position.
	 */
	private static int targetX;
	/**
	 * newBestFlag, bestRound and bestVariant mark a change to bestScores. bestChanged,
	 * bestRoundIndex and bestLane mark a change to highScores.
	 */
	public static boolean newBestFlag;
	public static int bestRound;
	public static boolean bestChanged;
	public static int bestRoundIndex;
	public static int bestVariant;
	public static int bestLane;
	public static int extraScore;
	public static int lastScore;
	/**
	 * Becomes true once recordResult has stored a score. While it is true, update shows the result
	 * and counts resultTimer up, then restartRound clears it.
	 */
	public static boolean roundRunning;
	/**
	 * Ticks since the current result was recorded. Below 3500 the result is on screen, and past
	 * the display time play moves on.
	 */
	public static int resultTimer;
	public static int panelHeight;
	/**
	 * Play logic runs only once this exceeds 3000, so cases that preset it to 3000 start play on
	 * the next tick.
	 */
	public static int stageTimer;
	public static int roundIndex;
	public static int roundCount;
	public static int extraCount;
	public static int playMode;
	public static int laneCount;
	/**
	 * Lane numbers are 1-based, running from 1 to laneCount, and they index arrays as currentLane
	 * - 1.
	 */
	public static int currentLane;
	public static int[] laneCompetitors;
	public static int[] lanePoints;
	public static boolean attemptActive;
	public static boolean showingResult;
	public static int dialogIcon;
	public static int dialogExtraTextId;
	public static int offsetX;
	public static int offsetY;
	public static boolean gateOpen;
	public static boolean gateClosed;
	private static boolean smoothCamera;
	private static int lastVelocity;
	private static boolean accelerating;
	private static int cameraLead;
	/**
	 * Split times indexed by [lane][lap]. The checkpoint code writes only row 0.
	 */
	public static int[][] laneScores;
	public static int lapCount;
	/**
	 * 1-based number of the next section split, reset to 1 in startLevel.
	 */
	public static int checkpoint;
	public static int checkpointTicks;
	private static boolean restartPending;
	private static boolean resultSubmitted;
	private static boolean crowdCheered;
	public static boolean isToggled;
	public static boolean resumed;
	public static boolean launched;
	public static boolean[] flags;
	/**
	 * cycleTicks counts through cycleLength to choose the animation frame shown in attribute 2.
	 */
	private static int cycleTicks;
	private static int cycleLength;
	private static boolean inTurn;
	private static boolean landed;
	private static int airTicks;
	private static int cameraHeight;
	private static int minSpeed;
	public static int[] hurdleIds;
	public static boolean introDone;
	public static boolean resultShown;
	private static boolean wonRound;
	public static int playerEnd;
	private static int roundPenalty;
	/**
	 * Bar height for each lane, in units. It starts at 9, rises in steps of 9 and stops at 72.
	 */
	public static int[] barHeights;
	public static int idleTicks;
	public static int[] barPartIds;
	public static int[] leftSparkIds;
	public static int[] rightSparkIds;
	public static int[] leftLightIds;
	public static int[] rightLightIds;
	private static boolean pastBar;
	private static int bonusCount;
	public static int propId;
	public static int backgroundId;
	/**
	 * [0] is how long the prop has been visible, [1] how long it has been hidden, and [2] the
	 * random hidden duration.
	 */
	private static int[] propTimers;
	public static int[] chaserIds;
	private static boolean chaseStarted;
	private static int holdTicks;
	public static boolean flightStarted;
	private static int flightTicks;
	public static boolean flightEnded;
	public static int[][] gridIds;
	/**
	 * One flag per spawn wave (six waves) in updateFlight. index 1 is also used during the
	 * pre-start climb.
	 */
	public static boolean[] spawnedFlags;
	public static int[] crowdIds;
	public static int[] sideIds;
	public static boolean signalSent;
	private static int spawnTicks;
	private static int spawnInterval;
	public static int thrownBodyId;
	private static boolean landingDone;
	public static boolean bodyLanded;
	public static boolean bodyThrown;
	private static int lastDistance;
	public static int frame;
	public static int throwPower;
	public static int roundBonus;
	public static boolean bonusShown;
	public static int scrollStep;
	public static int scrollLimit;
	public static boolean warned;
	public static int hits;
	public static int wind;
	public static boolean throwFouled;

	/**
	 * Starting speed for intro levels, one entry per event index. update later lowers speed toward
	 * the floor in defaultSpeeds.
	 */
	private static int introSpeeds[] = { 2457, 983, 1638, 1638, 3522, 983, 1638, 2457, 983, 6144, 1638, 6144 };
	private static int defaultSpeeds[] = { 2457, 491, 1638, 1638, 1064, 491, 1638, 2457, 491, 2457, 1638, 2457 };
	/**
	 * Pairs of values passed to World.setRange, one pair per event index.
	 */
	private static int levelRanges[][] = { { 122880, 2048000 }, { 655360, 9830400 }, { 122880, 2048000 },
			{ 122880, 2048000 }, { 163840, 1884160 }, { 655360, 9830400 }, { 122880, 2048000 },
			{ 122880, 2048000 }, { 655360, 9830400 }, { 245760, 1884160 }, { 122880, 2048000 },
			{ 245760, 1884160 } };
	/**
	 * Start x of the camera per event. createPointSprite takes it as is, and update converts it
	 * with << 13 / 100 before comparing it with fixed-point positions.
	 */
	public static final int levelOffsets[] = { -1, -1, 0, -5000, -1, -1, -10000, -1, -1, -1, -20000, -1 };

	/**
	 * Gets a level ready to play. It clears the per-level flags, picks the speeds and world range
	 * for eventIndex, builds the scene for levelIdx and sets any level-specific timers or counts.
	 * After that it prepares Scene and Hud, sizes roundScores, and for events either resets the
	 * result panel or pushes audio state 25.
	 */
	public static void startLevel(int levelIdx) {
		resultSubmitted = false;
		restartPending = false;
		smoothCamera = false;
		accelerating = true;
		cameraLead = 0;
		showingResult = false;
		crowdCheered = false;
		// attemptActive is true only for intro levels.
		attemptActive = levelIdx < 48;
		// Only mode 0 sets enabled, and this method never clears it.
		if (playMode == 0)
			ResultPanel.enabled = true;
		ResultPanel.pending = true;
		currentLane = 1;
		phase = 0;
		levelId = levelIdx;
		roundRunning = false;
		newBestFlag = false;
		bestChanged = false;
		flags = new boolean[3];
		inTurn = false;
		bonusCount = 1;
		resultTimer = 0;
		stageTimer = 0;
		roundIndex = 0;
		idleTicks = 0;
		// Intro levels start at the larger intro speed and remember the default as a floor
		// (minSpeed) for the descent in update(); events start directly at the default speed.
		if (levelIdx < 48) {
			speed = introSpeeds[eventIndex];
			minSpeed = defaultSpeeds[eventIndex];
		} else
			speed = defaultSpeeds[eventIndex];
		// Both tables are indexed by eventIndex, so eventIndex must stay within 0..11 to
		// match the twelve entries of each table.
		World.setRange(levelRanges[eventIndex][0], levelRanges[eventIndex][1]);
		cycleLength = 2000;
		cycleTicks = 0;
		checkpoint = 1;
		// Cases 32 to 43 set up the intro camera scrolls and cases 48 and up set up the events.
		// Any other id builds no body and leaves activeBodyId at its previous value.
		switch (levelIdx) {
		case 32:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 0, -350, 750);
			barPartIds = new int[6];
			// Every lane's bar starts at 9 units.
			GameController.fillArray(barHeights = new int[laneCount], 0, laneCount, 9);
			LevelBuilder.buildLevelThree();
			targetX = -40960;
			break;
		case 33:
		case 37:
		case 40:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 110, -310, 750);
			LevelBuilder.buildLevelFive();
			targetX = 0;
			break;
		case 34:
		case 35:
		case 38:
		case 42:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex] + 250, -250, 750);
			LevelBuilder.buildStage(eventIndex);
			GameController.fillArray(propTimers = new int[3], 0, 3, 0);
			break;
		case 36:
			panelHeight = 0;
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 300, -520, 750);
			LevelBuilder.buildBonusLevel();
			// A negative x velocity moves the camera toward targetX. It is then eased toward 8000
			// and later back to 1000 in update().
			Scene.get(activeBodyId).velocity[0] = -1000;
			// -409600 is -50 units at 8192 per unit, the stop point for this scroll.
			targetX = -409600;
			break;
		case 39:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 0, -350, 750);
			barPartIds = new int[6];
			GameController.fillArray(barHeights = new int[laneCount], 0, laneCount, 9);
			LevelBuilder.buildLevelTwo();
			targetX = -40960;
			break;
		case 41:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -8000, -380, 750);
			LevelBuilder.buildLevelFour();
			cameraHeight = -150;
			targetX = -821657;
			break;
		case 43:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -38000, -380, 750);
			LevelBuilder.buildLevelOne();
			cameraHeight = -150;
			targetX = -3279257;
			break;
		// startPhaseOne runs before the body is built because it only resets counters and the
		// Athlete mode.
		case 48:
			stageTimer = 3000;
			roundCount = 3;
			startPhaseOne();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -500, -350, 750);
			barPartIds = new int[6];
			LevelBuilder.buildLevelThree();
			break;
		case 49:
		case 53:
		case 56:
			stageTimer = 3000;
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 0, -200, 750);
			LevelBuilder.buildLevelFive();
			roundCount = 3;
			initRound();
			break;
		case 50:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], -250, 750);
			LevelBuilder.buildStage(eventIndex);
			phase = 4;
			flightEnded = false;
			roundCount = 1;
			flightStarted = false;
			break;
		// Falls through into the 51/58 setup after turning on the smooth camera with four laps.
		// lapCount is only reassigned below for 51 and 58.
		case 54:
			smoothCamera = true;
			lapCount = 4;
		case 51:
		case 58:
			chaseStarted = false;
			launched = false;
			roundCount = 1;
			gameTicks = 0;
			holdTicks = 0;
			// roundRunning was just cleared, so toggleView only flips the view and starts the
			// athlete without restarting the round.
			toggleView();
			if (levelIdx == 51) {
				lapCount = 2;
			}
			if (levelIdx == 58) {
				lapCount = 8;
			}
			// One split slot per lap for each lane, filled by the checkpoint code in update.
			laneScores = new int[laneCount][lapCount];
			if (playMode != 1) {
				ResultPanel.init(lapCount);
			}
			activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], -250, 750);
			LevelBuilder.buildStage(eventIndex);
			GameController.fillArray(propTimers = new int[3], 0, 3, 0);
			break;
		case 52:
			smoothCamera = true;
			launched = false;
			landed = false;
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -5000, -260, 750);
			LevelBuilder.buildBonusLevel();
			toggleView();
			roundCount = 3;
			break;
		case 55:
			stageTimer = 3000;
			roundCount = 1;
			pastBar = false;
			startPhaseTwo();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -500, -350, 750);
			barPartIds = new int[6];
			LevelBuilder.buildLevelTwo();
			break;
		case 57:
			launched = false;
			// The camera height is taken from cameraHeight as it stands. Within this switch only
			// the 41 and 43 cases assign it.
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -10030, cameraHeight, 750);
			LevelBuilder.buildLevelFour();
			roundCount = 1;
			gameTicks = 0;
			toggleView();
			lapCount = 2;
			laneScores = new int[laneCount][lapCount];
			if (playMode != 1) {
				ResultPanel.init(lapCount);
			}
			break;
		case 59:
			smoothCamera = true;
			launched = false;
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -40030, cameraHeight, 750);
			LevelBuilder.buildLevelOne();
			roundCount = 1;
			gameTicks = 0;
			toggleView();
			lapCount = 8;
			laneScores = new int[laneCount][lapCount];
			if (playMode != 1) {
				ResultPanel.init(lapCount);
			}
			break;
		default:
			break;
		}
		// Runs once the case has created the bodies, so every object the level built is prepared.
		Scene.prepare();
		Hud.init(levelIdx);
		BoardRenderer.currentStage = levelIdx;
		// Sized after the switch because roundCount is set per case. recordResult() indexes it
		// with [currentLane - 1][roundIndex], so both must stay inside laneCount x roundCount.
		roundScores = new int[laneCount][roundCount];
		// In mode 1, an event level pushes state 25 only when every bit of 1 << eventIndex is
		// already in flagBits; otherwise it returns without pushing.
		if (playMode == 1 && levelId >= 48) {
			if (isFlagMissing(1 << eventIndex)) {
				return;
			}
			Audio.pushState(25);
			return;
		} else if (playMode != 1 && levelId >= 48) {
			// Event levels outside mode 1 clear the result panel for the new attempt.
			ResultPanel.reset();
		}
	}

	/**
	 * Clears shared state through clearState. It builds nothing, so a startLevel or restart call
	 * has to follow before update.
	 */
	public static void reset() {
		clearState();
	}

	/**
	 * Removes scene objects and resets the athlete. Every caller creates the bodies it needs again
	 * afterwards.
	 */
	private static void clearState() {
		introDone = false;
		flightStarted = false;
		isToggled = false;
		Athlete.reset();
		Scene.resetObjects();
	}

	/**
	 * Target for the panelHeight easing in update(): the platform base offset plus a fixed 55.
	 */
	public static int getScrollOffset() {
		return Platform.getBaseOffset() + 45 + 10;
	}

	/**
	 * Advances the current level by one tick. Intro cases move the camera toward targetX and
	 * switch to audio state levelId + 16 when it arrives. Event cases first run the result and
	 * lane/round sequencing, then once stageTimer passes 3000 run the physics for the event
	 * family. World and Hud are updated at the end for every level.
	 */
	public static void update() {
		// Both arrays are the sprite's own storage, so writes through them move the camera
		// directly.
		int vel[] = Scene.get(activeBodyId).velocity;
		int pos[] = Scene.get(activeBodyId).position;
		switch (levelId) {
		case 33:
		case 37:
		case 40:
			// Eases panelHeight toward the scroll offset in fixed point, 512 per step, with a
			// threshold of 1/16 of the target. The same line repeats in every intro case.
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			// The camera moves diagonally by (-100, +100) per tick until x reaches 0. An overshoot
			// snaps it to (0, -16384).
			if (pos[0] > 0) {
				vel[0] = -100;
				vel[1] = 100;
				pos[0] += vel[0];
				pos[1] += vel[1];
				if (pos[0] < 0) {
					pos[0] = 0;
					pos[1] = -16384;
				}
				// Speed scales with the x still left to travel and is held at no less than 491.
				if ((speed = 491 + RenderUtil.fixedMultiply(RenderUtil.fixedDivide(pos[0], 9011), 491)) < 491)
					speed = 491;
			} else
				Audio.setState(levelId + 16);
			break;
		case 41:
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			if (pos[0] > targetX) {
				pos[0] += vel[0];
				if (pos[0] < targetX)
					pos[0] = targetX;
				// Height follows x. For example x = -737280 gives -31129 + (-81920 / 20 * 230 /
				// 100) = -31129 - 9420 = -40549, and the result is capped at 8192 * cameraHeight /
				// 100.
				pos[1] = -31129 + (-pos[0] - 655360) / 20 * 230 / 100;
				if (pos[1] > 8192 * cameraHeight / 100)
					pos[1] = 8192 * cameraHeight / 100;
				// Before -737280 the leftward velocity grows by 5 per tick. Past it the camera
				// slows by 1 per tick and speed drops from 6144 by 45 per 1000 of x, never going
				// below minSpeed.
				if (pos[0] < -737280) {
					if ((speed = 6144 - (-pos[0] - 737280) / 10 * 45 / 100) < minSpeed)
						speed = minSpeed;
					vel[0]++;
				} else
					vel[0] -= 5;
			} else
				Audio.setState(levelId + 16);
			break;
		case 43:
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			if (pos[0] > targetX) {
				pos[0] += vel[0];
				if (pos[0] < targetX)
					pos[0] = targetX;
				// Same ramp as the 41 case with every threshold moved left by 2457600.
				pos[1] = -31129 + (-pos[0] - 3112960) / 20 * 230 / 100;
				if (pos[1] > 8192 * cameraHeight / 100)
					pos[1] = 8192 * cameraHeight / 100;
				if (pos[0] < -3194880) {
					if ((speed = 6144 - (-pos[0] - 3194880) / 10 * 45 / 100) < minSpeed)
						speed = minSpeed;
					vel[0]++;
				} else
					vel[0] -= 5;
			} else
				Audio.setState(levelId + 16);
			break;
		case 34:
		case 35:
		case 38:
		case 42:
			// Each tick adds 20. After 500 the prop is removed once and stays hidden for a random
			// 500 to 2499. Then all three timers are zeroed and a new prop is created at a random
			// position.
			propTimers[0] += 20;
			if (propTimers[0] >= 500) {
				if (propTimers[1] == 0) {
					Scene.remove(propId);
					propTimers[2] = 500 + GameController.randomInt(2000);
				}
				propTimers[1] += 20;
				if (propTimers[1] >= propTimers[2]) {
					GameController.fillArray(propTimers, 0, 3, 0);
					propId = LevelBuilder.createMovingSprite(-500 + GameController.randomInt(1000), 900 + GameController.randomInt(350), 472, 0, 5);
				}
			}
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			// The stop point is the event offset in fixed point. For example -5000 gives (-5000 <<
			// 13) / 100 = -409600.
			if (pos[0] > (levelOffsets[eventIndex] << 13) / 100) {
				vel[0] = -300;
				pos[0] += vel[0];
				if (pos[0] < (levelOffsets[eventIndex] << 13) / 100)
					pos[0] = (levelOffsets[eventIndex] << 13) / 100;
			} else
				Audio.setState(levelId + 16);
			break;
		case 39:
		case 32:
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			// The move uses the velocity from the previous tick, so the first step uses whatever
			// velocity the sprite was created with. -40960 is -5 units.
			if (pos[0] > -40960) {
				pos[0] += vel[0];
				vel[0] = -300;
				if (pos[0] < -40960)
					pos[0] = -40960;
			} else
				Audio.setState(levelId + 16);
			break;
		case 36:
			panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate((panelHeight * 8192), 8192 * getScrollOffset(), 512, 8192 * getScrollOffset() >> 4));
			// Leftward camera speed eases toward 8000 until x passes -204800 (-25 units), then
			// back toward 1000.
			if (pos[0] > -204800)
				vel[0] = -RenderUtil.interpolate(-vel[0], 8000, 8, 8);
			else
				vel[0] = -RenderUtil.interpolate(-vel[0], 1000, 16, 16);
			if (pos[0] > targetX) {
				pos[0] += vel[0];
				if (pos[0] < targetX)
					pos[0] = targetX;
				// At x = -204800, -x / 50 = 4096, so the height is -42598 + 10649 = -31949 and the
				// speed is 3522 - 1228 = 2294.
				pos[1] = -42598 + -pos[0] / 50 * 260 / 100;
				speed = 3522 - -pos[0] / 50 * 30 / 100;
			} else
				Audio.setState(levelId + 16);
			break;
		case 50:
			// On level 50's first tick the flight scene is built once. Control then falls through
			// into the shared event handling.
			if (!flightStarted && !flightEnded) {
				clearState();
				activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], 300, 750);
				LevelBuilder.buildSpawnTables();
				Athlete.setMode(phase);
				flightTicks = 0;
				flightStarted = true;
				spawnInterval = 2000;
				spawnTicks = 0;
			}
		case 51:
		case 54:
		case 53:
		case 48:
		case 49:
		case 55:
		case 56:
		case 52:
		case 57:
		case 58:
		case 59:
			// restartRound sets restartPending outside mode 1, and the panel reset and state 67
			// push are done here on the next tick.
			if (restartPending) {
				if (playMode != 1)
					ResultPanel.reset();
				Audio.pushState(67);
				restartPending = false;
			}
			// The result is on screen for its first 3500 ticks, and resultSubmitted keeps the
			// panel submit to once per result.
			showingResult = roundRunning && resultTimer < 3500;
			if (showingResult && !resultSubmitted) {
				// The flag is true for event indexes 1, 2, 4, 5, 7 and 8.
				ResultPanel.submit(laneCount,
						eventIndex == 4 || eventIndex == 7 || eventIndex == 2 || eventIndex == 5
								|| eventIndex == 1 || eventIndex == 8);
				resultSubmitted = true;
				// In mode 2, on the last round, the athlete at mapIndex gets the first 1-based
				// slot whose flag is clear and that beats any rank already held. For example
				// slotFlags {1, 0, …} with rank 0 gives rank 2.
				if (playMode == 2 && roundIndex == roundCount - 1)
					if (!LapTracker.trackLocked) {
						for (int slot = 0; slot < 6; slot++)
							if (slotFlags[slot] == 0
									&& (ranks[LapTracker.mapIndex] == 0 || ranks[LapTracker.mapIndex] > slot + 1)) {
								ranks[LapTracker.mapIndex] = slot + 1;
								break;
							}
					} else {
						// Locked tracks submit and advance the lap, and ranks are filled from
						// standingsOrder only on the last lap of the order.
						Athlete.submitResult();
						LapTracker.advance();
						if (LapTracker.lapIndex + 1 == LapTracker.orderLength)
							for (int slot = 0; slot < 6; slot++)
								if (SoundPlayer.standingsOrder[slot] == 0
										&& (ranks[LapTracker.mapIndex] == 0 || ranks[LapTracker.mapIndex] > slot + 1)) {
									ranks[LapTracker.mapIndex] = slot + 1;
									break;
								}
					}
			}
			// a new best result is shown for longer
			int resultTime = bestChanged && bestRoundIndex == roundIndex && bestLane == currentLane ? 6000
					: 3500;
			// The fanfare plays once, after the normal 3500-tick display has passed, while a new
			// best is held for 6000.
			if (resultTime == 6000 && resultTimer > 3500 && !showingResult
					&& !crowdCheered) {
				Platform.playFanfare();
				crowdCheered = true;
			}
			// Advancing moves through the lanes first and then through the rounds. currentLane
			// goes back to 1 when roundIndex goes up.
			if (roundRunning && resultTimer > resultTime)
				if (playMode == 1) {
					// The bar for this lane is set from 135 minus the score, rounded down to a
					// multiple of 9 and capped at 72. For example a score of 80 gives 55, which
					// becomes 54.
					if (levelId == 48 && lastScore > 0) {
						int score = 135 - lastScore;
						barHeights[currentLane - 1] = Math.min(72,
								(score / 9) * 9);
					}
					// Lanes other than the last restart the same round for the next lane. Run
					// levels do it through toggleView and the others through restartRound.
					if (currentLane < laneCount) {
						currentLane++;
						if (levelId == 57 || levelId == 59 || levelId == 51
								|| levelId == 54 || levelId == 58)
							toggleView();
						else
							restartRound(levelId);
						Audio.pushState(25);
						break;
					} else if (ResultPanel.pending) {
						ResultPanel.shown = true;
						ResultPanel.submit(laneCount,
								eventIndex == 4 || eventIndex == 7 || eventIndex == 2
										|| eventIndex == 5 || eventIndex == 1 || eventIndex == 8);
						if (roundIndex < roundCount - 1)
							Audio.pushState(65);
						else {
							Audio.setState(64);
							commitScores();
						}
						ResultPanel.pending = false;
						break;
					}
					currentLane = 1;
					// The cap keeps roundIndex no greater than roundCount. Play is only resumed
					// while it is below, because recordResult writes roundScores at this index.
					if (roundIndex < roundCount)
						roundIndex++;
					stageTimer = 0;
					if (roundIndex >= roundCount) {
						Audio.setState(64);
						break;
					}
					if (levelId == 57 || levelId == 59 || levelId == 51
							|| levelId == 54 || levelId == 58)
						toggleView();
					else
						restartRound(levelId);
					Audio.pushState(25);
					break;
				} else {
					// While the panel is pending, each tick only processes it and skips the round
					// advance.
					if (ResultPanel.pending) {
						ResultPanel.process();
						break;
					}
					if (roundIndex < roundCount)
						roundIndex++;
					stageTimer = 0;
					if (roundIndex >= roundCount) {
						// After the last round the result waits a further 500 ticks before state
						// 64. resultTimer is advanced here because the break skips the increment
						// further down.
						if (resultTimer > resultTime + 500) {
							Audio.setState(64);
							// the records of this event are saved with the progress
							commitScores();
						}
						resultTimer += 20;
						break;
					}
					if (levelId == 57 || levelId == 59 || levelId == 51
							|| levelId == 54 || levelId == 58)
						toggleView();
					else {
						// The bar height is updated before restartRound, because restartRound
						// places the bar parts from barHeights.
						if (levelId == 48 && lastScore > 0) {
							int score = 135 - lastScore;
							barHeights[currentLane - 1] = Math.min(72,
									(score / 9) * 9);
						}
						restartRound(levelId);
					}
				}
			if (roundRunning) {
				if (levelId == 50) {
					int flyPos[] = Scene.get(playerBodyId).position;
					int flyVel[] = Scene.get(playerBodyId).velocity;
					// The velocity is chosen so that z reaches -4096 just as resultTimer reaches
					// 3500. For example z = 8192 at resultTimer 0 gives -(12288 * 20) / 3500 =
					// -70.
					if (3500 - resultTimer > 0)
						flyVel[2] = (-(flyPos[2] + 4096) * 20) / (3500 - resultTimer);
					if (flyPos[2] > -4096) {
						flyPos[2] += flyVel[2];
					}
				}
				resultTimer += 20;
			}
			stageTimer += 20;
			// Play logic starts only after the 3000-tick lead-in.
			if (stageTimer > 3000) {
				Athlete.update();
				if (levelId == 50) {
					updateFlight(false);
				} else if (levelId == 48 || levelId == 55) {
					int endPos[] = Scene.get(playerEnd).position;
					int endVel[] = Scene.get(playerEnd).velocity;
					idleTicks += 20;
					// While no result has been shown, each tick judges the jumps and either ends
					// the round or keeps it going.
					if (!resultShown) {
						int jumpHeight = 0;
						int failedJumps = 0;
						// jumpHeight becomes the best jump below the fail height of 696320 (85 units). If
						// every jump is at or above it, the fail height is used instead.
						for (int jump = 0; jump < Athlete.jumpCount; jump++) {
							if (Athlete.jumpHeights[jump] > jumpHeight
									&& Athlete.jumpHeights[jump] < 696320)
								jumpHeight = Athlete.jumpHeights[jump];
							else if (Athlete.jumpHeights[jump] >= 696320)
								failedJumps++;
						}
						// If every jump failed, the fail height is used.
						if (failedJumps == Athlete.jumpCount)
							jumpHeight = 696320;
						Scene.get(playerEnd).attributes[1] = jumpHeight;
						if (levelId == 55) {
							// The x position in hundredths of a unit becomes the running score for
							// level 55.
							lastScore = RenderUtil.fromFixed(endPos[0] * 100);
							int barX = Scene.get(barPartIds[0]).position[0];
							// pastBar is true only when the player is more than 0.8 units
							// past the bar. The first branch covers the band from 0.4 before it up
							// to that point.
							if (!(pastBar = endPos[0] > barX + 6553)
									&& endPos[0] > barX - 3276) {
								// Within the band around the bar, a best jump lower than the bar
								// ends the round.
								if (RenderUtil.fromFixed(jumpHeight) < barHeights[currentLane - 1]) {
									wonRound = false;
									resultShown = true;
									recordResult();
								}
							} else if (jumpHeight >= 696320) {
								wonRound = false;
								resultShown = true;
								recordResult();
							} else if (pastBar
									&& endPos[0] >= barX + 32768) {
								// raise the bar and push the obstacles ahead
								int raise = barHeights[currentLane - 1] < 72 ? 9 : 0;
								int shift = 800;
								for (int t = 0; t < barPartIds.length; t++) {
									int partPos[] = Scene.get(barPartIds[t]).position;
									switch (t) {
									case 0:
									case 1:
									case 5:
										partPos[0] += shift * 8192 / 100;
										break;
									case 2:
									case 3:
										partPos[0] += shift * 8192 / 100;
										Scene.get(barPartIds[t]).attributes[3] += raise * 8192 / 100;
										break;
									case 4:
										partPos[0] += shift * 8192 / 100;
										partPos[2] += raise * 8192 / 100;
										break;
									default:
										break;
									}
								}
								pastBar = false;
								barHeights[currentLane - 1] += raise;
								World.rebuild();
							}
							// Sparks and lights move every 30 units from -15 units onward,
							// alternating sides. For example bonusCount 1 gives a threshold of
							// -122880 + 245760 = 122880.
							if (endPos[0] > 0
									&& endPos[0] >= -122880
											+ ((bonusCount * 30) << 13)) {
								bonusCount++;
								if (bonusCount % 2 == 0) {
									LevelBuilder.shiftEntries(leftSparkIds, 6000);
									LevelBuilder.shiftEntries(leftLightIds, 6000);
								} else {
									LevelBuilder.shiftEntries(rightSparkIds, 6000);
									LevelBuilder.shiftEntries(rightLightIds, 6000);
								}
							}
						} else if (endPos[0] > 6553) {
							wonRound = true;
							resultShown = true;
							recordResult();
						} else if (endPos[0] > -81) {
							if (RenderUtil.fromFixed(jumpHeight) < barHeights[currentLane - 1]) {
								wonRound = false;
								resultShown = true;
								recordResult();
							} else if (jumpHeight >= 696320) {
								wonRound = false;
								resultShown = true;
								recordResult();
							} else
								roundPenalty = 135 - RenderUtil.fromFixed(jumpHeight);
						} else if (jumpHeight >= 696320) {
							wonRound = false;
							resultShown = true;
							recordResult();
						}
					} else {
						// After the result, a won round shows height 0. A lost round shows the
						// fail height and stops forward motion.
						int jumpHeight = wonRound ? 0 : 696320;
						Scene.get(playerEnd).attributes[1] = jumpHeight;
						if (jumpHeight != 0)
							endVel[0] = 0;
					}
					endPos[0] += endVel[0];
					// The camera x tracks the jumper.
					Scene.get(activeBodyId).position[0] = endPos[0];
				} else if (levelId == 49 || levelId == 53 || levelId == 56) {
					// Throw events. Before landing the body either follows the aim or flies. After
					// landing or a foul, the score is recorded.
					if (!bodyLanded && !throwFouled) {
						int thrownVel[] = Scene.get(thrownBodyId).velocity;
						if (!bodyThrown) {
							// Before launch the thrown body follows the aim. Downward aim is
							// applied at full scale and upward aim at 3/4 scale.
							thrownVel[0] = RenderUtil.fromFixed(8192 * Athlete.aimX);
							// -116 is the base vertical aim before the aimY adjustment.
							thrownVel[2] = -116;
							if (Athlete.aimY < 0)
								thrownVel[2] += RenderUtil.fromFixed(8192 * Athlete.aimY);
							else if (Athlete.aimY > 0)
								thrownVel[2] += RenderUtil.fromFixed(24576 * Athlete.aimY / 4);
						} else if (bodyThrown) {
							int camPos[] = Scene.get(activeBodyId).position;
							int camVel[] = Scene.get(activeBodyId).velocity;
							int thrownPos[] = Scene.get(thrownBodyId).position;
							// Each throw level has its own gravity. 53 increases both y and z
							// velocity, moves the camera by y / 110 and raises speed while y
							// velocity is under 100. 56 adds 2 to z and 49 adds 1 to z.
							if (levelId == 53) {
								thrownVel[1]++;
								thrownVel[2]++;
								camVel[1] = thrownVel[1] / 110;
								camPos[1] += camVel[1];
								if (thrownVel[1] < 100)
									speed++;
							} else if (levelId == 56) {
								thrownVel[1]++;
								thrownVel[2] += 2;
							} else
								thrownVel[2]++;
							// y velocity is never allowed above 0, so the body never moves back in
							// y.
							if (thrownVel[1] > 0)
								thrownVel[1] = 0;
							thrownPos[1] += thrownVel[1];
							thrownPos[0] += thrownVel[0];
							thrownPos[2] += thrownVel[2];
							// The body counts as landed once z goes above 0.
							bodyLanded = thrownPos[2] > 0;
							if (levelId == 49) {
								// A hit counts only inside this window: y between 391577 and
								// 393216, |x| under 1 unit and z between -18022 and -4096. It is
								// scored once, as 109 minus the larger of the two misses in
								// hundredths. For example x = 4096 gives missX 50, and a score of
								// 59 if missZ is no larger.
								if (thrownPos[1] < 393216
										&& thrownPos[1] > 391577
										&& thrownPos[0] < 8192 && thrownPos[0] > -8192
										&& thrownPos[2] < -4096
										&& thrownPos[2] > -18022
										&& !landingDone) {
									int missX = RenderUtil.fromFixed(Math.abs(thrownPos[0] * 100));
									int missZ = RenderUtil
											.fromFixed(Math.abs((thrownPos[2] * 100) + 1115750));
									lastDistance = (missX > missZ) ? 109 - missX : 109 - missZ;
									landingDone = true;
									LevelBuilder.createSprite(RenderUtil.fromFixed(thrownPos[0] * 100), 4801, 291,
											RenderUtil.fromFixed(thrownPos[2] * 100));
								}
							} else if (bodyLanded || throwFouled) {
								// A landing within 1.5 units of the centre line is measured from y
								// and marked by an effect sprite chosen by distance: under 3000,
								// under 8000, or longer.
								if (Math.abs(thrownPos[0]) < 12288) {
									int effect;
									lastDistance = RenderUtil.fromFixed(63406080 - (thrownPos[1] * 100));
									if (lastDistance < 3000)
										effect = 333;
									else if (lastDistance < 8000)
										effect = 337;
									else
										effect = 341;
									LevelBuilder.createFullSprite(0, RenderUtil.fromFixed(thrownPos[0] * 100),
											RenderUtil.fromFixed(thrownPos[1] * 100), 0, 0, 0, 0,
											effect, 100, 4, 0, -6, 0);
									if (eventIndex != 8)
										Platform.playSound(12, true);
									else
										Platform.playSound(10, true);
								} else if (levelId == 56 && !throwFouled) {
									lastDistance = RenderUtil.fromFixed(63406080 - (thrownPos[1] * 100));
									Platform.playSound(10, true);
								} else {
									lastDistance = -1;
									if (eventIndex != 8)
										Platform.playSound(12, true);
								}
							}
						}
					} else {
						// After landing in level 56 the body slides. y velocity is scaled by 7946
						// each tick and x velocity moves 1 toward zero.
						if (levelId == 56 && !throwFouled) {
							int slidePos[] = Scene.get(thrownBodyId).position;
							int slideVel[] = Scene.get(thrownBodyId).velocity;
							if (bodyThrown) {
								if (slideVel[1] < 0)
									slideVel[1] = RenderUtil.fixedMultiply(slideVel[1], 7946);
								if (slideVel[0] > 0)
									slideVel[0]--;
								else if (slideVel[0] < 0)
									slideVel[0]++;
								slidePos[1] += slideVel[1];
								slidePos[0] += slideVel[0];
							}
						}
						// recordResult runs on every tick in this state, rewriting lastScore and
						// the round score each time.
						recordResult();
					}
				} else {
					// Run and jump levels: 51, 52, 54, 57, 58 and 59.
					int runVel[] = Scene.get(playerBodyId).velocity;
					if (launched) {
						// In the air, levels 52 and 59 scale x velocity by 8028 each tick and the
						// others use 8192.
						airTicks += 20;
						if (levelId != 52 && levelId != 59)
							runVel[0] = RenderUtil.fixedMultiply(runVel[0], 8192);
						else
							runVel[0] = RenderUtil.fixedMultiply(runVel[0], 8028);
					} else {
						// On the ground, x velocity comes straight from the athlete's current
						// power.
						runVel[0] = Athlete.getPower();
						// A triggered take-off sets the level's launch velocity and sound and
						// starts counting air time from 0.
						if (Athlete.triggered) {
							if (levelId == 52) {
								Scene.get(playerBodyId).position[2] = -8192;
								runVel[0] += 500;
								runVel[2] = -500;
								Platform.playSound(2, true);
							} else if (levelId == 59) {
								runVel[2] = -200;
								runVel[0] += 200;
								Platform.playSound(2, true);
							} else {
								runVel[2] = 200;
								Platform.playSound(14, true);
							}
							launched = true;
							airTicks = 0;
						} else if (levelId == 52
								&& Scene.get(playerBodyId).position[0] > 0) {
							Scene.get(playerBodyId).position[2] = -8192;
							runVel[2] = 1000;
							launched = true;
						}
					}
					// The same alternating spark and light shift as level 55, with steps of 30
					// units starting from -3153920.
					if (levelId == 59 && Scene.get(activeBodyId).position[0] >= -3153920
							+ ((bonusCount * 30) << 13)) {
						bonusCount++;
						if (bonusCount % 2 == 0) {
							LevelBuilder.shiftEntries(leftSparkIds, 6000);
							LevelBuilder.shiftEntries(leftLightIds, 6000);
						} else {
							LevelBuilder.shiftEntries(rightSparkIds, 6000);
							LevelBuilder.shiftEntries(rightLightIds, 6000);
						}
					}
					if (levelId == 54 || levelId == 51 || levelId == 58) {
						// Lights alternate sides every 10 units past the event start plus 5 units.
						if (Scene.get(activeBodyId).position[0] >= (levelOffsets[eventIndex] / 100 << 13)
								+ 40960 + ((bonusCount * 10) << 13)) {
							bonusCount++;
							if (bonusCount % 2 == 0)
								LevelBuilder.shiftEntries(leftLightIds, 2000);
							else
								LevelBuilder.shiftEntries(rightLightIds, 2000);
						}
						if (levelId == 54) {
							int runnerPos[] = Scene.get(playerBodyId).position;
							// The new rows are replaced by the chasers' own arrays inside the
							// loop, so the adds below move the chaser sprites.
							int chaserPos[][] = new int[5][3];
							int chaserVel[][] = new int[5][3];
							for (int chaser = 0; chaser < 5; chaser++) {
								chaserPos[chaser] = Scene.get(chaserIds[chaser]).position;
								chaserVel[chaser] = Scene.get(chaserIds[chaser]).velocity;
								for (int axis = 0; axis < 3; axis++)
									chaserPos[chaser][axis] += chaserVel[chaser][axis];
							}
							// 20 * 1024 * 4 is 10 units. Chasers are moved ahead once chaser 0
							// falls 10 units behind a runner who is already past -15 units.
							if (chaserPos[0][0] < runnerPos[0] - 20 * 1024 * 4
									&& runnerPos[0] < -30 * 1024 * 4)
								LevelBuilder.shiftEntries(chaserIds, 3000);
							// holdTicks counts while chaser 1 is less than 3 units ahead. getTimer
							// reports it divided by 200, and any gap resets it while chasers 0 and
							// 2 are sent back to -500.
							if (chaserPos[1][0] < runnerPos[0] + 6 * 1024 * 4)
								holdTicks += 20;
							else {
								chaserVel[0][0] = chaserVel[2][0] = -500;
								holdTicks = 0;
							}
							// Flags 0 and 1 are set when the runner is within 5 units behind
							// chaser 1. Flag 2 is set within 9 units when flags 0 and 1 are not.
							flags[0] = flags[1] = chaserPos[1][0] > runnerPos[0]
									&& runnerPos[0] > chaserPos[1][0] - 10 * 1024 * 4;
							flags[2] = !flags[1] && chaserPos[1][0] > runnerPos[0]
									&& runnerPos[0] > chaserPos[1][0] - 18 * 1024 * 4;
							// Coming within 1 unit behind to 0.5 units ahead of chaser 1 starts
							// the chase jump at half its speed.
							if (!launched && runnerPos[0] > chaserPos[1][0] - 8192
									&& runnerPos[0] < chaserPos[1][0] + 4096) {
								chaseStarted = true;
								launched = true;
								inTurn = true;
								resumed = false;
								runVel[0] = chaserVel[1][0] >> 1;
							}
						}
					}
				}
				if (isToggled) {
					int runPos[] = Scene.get(playerBodyId).position;
					int runVel[] = Scene.get(playerBodyId).velocity;
					runPos[0] += runVel[0];
					runPos[2] += runVel[2];
					int anim[] = Scene.get(playerBodyId).attributes;
					int camPos[] = Scene.get(activeBodyId).position;
					int camVel[] = Scene.get(activeBodyId).velocity;
					checkpointTicks += 20;
					// Splits are taken only before a result and outside mode 1. Section n ends at
					// -(lapCount - n) * sectionLength units. For example lapCount 4 with length 25
					// puts the first split at -75 units.
					if (levelId != 52 && resultTimer < 1) {
						int sectionLength = levelId != 57 && levelId != 59 ? 25 : 50;
						if (playMode != 1 && runPos[0] >= -(lapCount - checkpoint) * sectionLength << 13) {
							Hud.popup.setPositionAndStart(208, 5, 150, Painter.screenWidth() >> 1, Painter.screenHeight() >> 3);
							// time of this section alone
							int split = gameTicks;
							// Earlier splits are subtracted from the total. For example gameTicks
							// 9000 with splits 4000 and 3000 gives a third split of 2000.
							for (int section = checkpoint - 2; section >= 0; section--)
								split -= laneScores[0][section];
							laneScores[0][checkpoint - 1] = split;
							checkpoint++;
							checkpointTicks = 0;
						}
					}
					if (launched) {
						if (levelId == 52 || levelId == 59) {
							// Frame 9 is held for the first 120 air ticks.
							if (airTicks < 120)
								anim[2] = 9;
							else if (levelId == 52 && inTurn)
								anim[2] = 11;
							else
								anim[2] = 10;
						}
						resumed = false;
						// Every airborne tick adds 20 to z velocity unless the turn has started.
						if (!inTurn)
							runVel[2] += 20;
						if (levelId == 52) {
							// In level 52, z between 0 and 1 unit past x = 0 makes a splash. The
							// first such tick stores the landing x in hundredths, or -1 without a
							// trigger, and stops forward motion.
							if (runPos[0] > 0 && runPos[2] > 0 && runPos[2] < 8192 && !inTurn) {
								LevelBuilder.createFullSprite(0, RenderUtil.fromFixed(runPos[0] * 100) + GameController.randomInt(50),
										RenderUtil.fromFixed(runPos[1] * 100) - 50 + GameController.randomInt(100), 0, 0, 0, 0, 203,
										50, 5, 0, 0, 0);
								if (!landed) {
									lastScore = Athlete.triggered ? RenderUtil.fromFixed(Scene.get(playerBodyId).position[0] * 100) : -1;
									landed = true;
									Platform.playSound(14, true);
									runVel[0] = 0;
								}
							} else if (inTurn && runPos[2] < 7372 && runPos[2] > 6963) {
								LevelBuilder.createFullSprite(0, RenderUtil.fromFixed(runPos[0] * 100) - 25 + GameController.randomInt(50),
										RenderUtil.fromFixed(runPos[1] * 100), 0, 0, 0, 0, 203, 50, 5, 0, 0, 0);
							}
							// The turn starts past 1.5 units of z, or past -1 unit of z while x is
							// still below 0. The round is recorded once z comes back under 5734
							// during the turn.
							if (runPos[2] > 12288 || runPos[2] > -8192 && runPos[0] < 0) {
								inTurn = true;
								runVel[0] = 0;
								runVel[2] = -200;
							}
							if (inTurn && runPos[2] < 5734)
								recordResult();
						} else if (levelId == 59) {
							// Level 59 lands at -6553. Landing resets the camera height and speed
							// and ends the jump.
							if (runPos[2] > -6553) {
								runPos[2] = -6553;
								runVel[2] = 0;
								Athlete.triggered = false;
								launched = false;
								resumed = true;
								camPos[1] = 8192 * cameraHeight / 100;
								camVel[1] = 0;
								speed = minSpeed;
								Athlete.finishJump(true);
							}
						} else if (chaseStarted) {
							anim[2] = 7;
							int chaserX = Scene.get(chaserIds[1]).position[0];
							// The chase jump ends half a unit past chaser 1.
							if (runPos[0] > chaserX + 4096) {
								launched = false;
								inTurn = false;
								resumed = true;
								chaseStarted = false;
								Athlete.finishJump(false);
								Athlete.land();
							}
						} else {
							cycleTicks += 20;
							// A six-frame cycle whose length shrinks with power. For example power
							// 1000 gives 883, a frame length of 147 and frames 1 to 6.
							cycleLength = 883800 / Athlete.getPower();
							if (cycleTicks > cycleLength / 6 * 6 - 1)
								cycleTicks = 0;
							anim[2] = 1 + cycleTicks / (cycleLength / 6);
							// z above 1.5 units reverses the jump. Crossing back below 0 lands it
							// and restores the default speed and camera height.
							if (runPos[2] > 12288) {
								inTurn = true;
								Athlete.triggered = false;
								runVel[2] = -200;
							} else if (inTurn && runPos[2] < 0) {
								launched = false;
								inTurn = false;
								resumed = true;
								runPos[2] = 0;
								runVel[2] = 0;
								speed = defaultSpeeds[eventIndex];
								camVel[1] = 0;
								camPos[1] = -20480;
								Athlete.land();
							}
						}
					} else if (levelId != 59 && levelId != 57 && levelId != 54 && levelId != 51 && levelId != 58
							|| runPos[0] <= 0 || roundRunning) {
						cycleTicks += 20;
						if (levelId != 54 && levelId != 51 && levelId != 58) {
							// An eight-frame cycle. For example power 982 gives a length of 1000
							// with frames of 125 ticks.
							cycleLength = 982000 / Athlete.getPower();
							if (cycleTicks > (cycleLength / 8 << 3) - 1)
								cycleTicks = 0;
							anim[2] = 1 + cycleTicks / (cycleLength / 8);
						} else {
							cycleLength = 883800 / Athlete.getPower();
							if (cycleTicks > cycleLength / 6 * 6 - 1)
								cycleTicks = 0;
							anim[2] = 1 + cycleTicks / (cycleLength / 6);
						}
						if (levelId == 52) {
							// Hint flags scale with speed. Flags 0 and 1 show within 32 ticks of
							// travel plus 1 unit of x = 0, and flag 2 within 64 ticks plus 2 units
							// before launch.
							flags[0] = flags[1] = runPos[0] > -(runVel[0] << 5) - 8192;
							flags[2] = !flags[0] && runPos[0] > -(runVel[0] << 6) - 16384 && !launched;
						} else if (levelId == 59) {
							// Each hurdle still ahead of the runner can set the hints, and a later
							// hurdle's test can overwrite an earlier one's.
							for (int hurdle = 0; hurdle < 10; hurdle++) {
								int hurdlePos[] = Scene.get(hurdleIds[hurdle]).position;
								if (runPos[0] < hurdlePos[0] - 1638) {
									if (runPos[0] > hurdlePos[0] - (runVel[0] << 4) - 8192) {
										flags[0] = true;
										flags[1] = true;
										flags[2] = false;
									} else if (runPos[0] > hurdlePos[0] - runVel[0] * 40 - 24576) {
										flags[2] = true;
									}
								}
							}
						}
					} else {
						recordResult();
					}
					if (!roundRunning) {
						if (levelId != 54 && levelId != 51 && levelId != 58) {
							if (levelId == 59) {
								int playerPos[] = Scene.get(playerBodyId).position;
								boolean knocked = false;
								// The first hurdle whose 0.2-unit span holds the runner clears the
								// hints. If z is above -6634, the hurdle is marked with attribute
								// 84 and the jump ends as a fault.
								for (int hurdle = 0; hurdle < 10; hurdle++) {
									int hurdlePos[] = Scene.get(hurdleIds[hurdle]).position;
									if (playerPos[0] > hurdlePos[0] && playerPos[0] < hurdlePos[0] + 1638) {
										flags[0] = false;
										flags[1] = false;
										if (playerPos[2] > -6634) {
											Scene.get(hurdleIds[hurdle]).attributes[0] = 84;
											knocked = true;
										}
										break;
									}
								}
								if (knocked)
									Athlete.finishJump(false);
							}
							// While airborne the camera height and speed follow a quarter of the
							// vertical velocity.
							if ((levelId == 52 || levelId == 59) && launched) {
								camPos[1] += runVel[2] >> 2;
								speed += runVel[2] >> 2;
							}
							// The smooth camera for level 52 copies speed-ups and slow-downs at
							// 106 percent and is never allowed to fall behind the runner.
							if (smoothCamera && levelId == 52) {
								if (camVel[0] == 0) {
									camVel[0] = runVel[0];
									lastVelocity = runVel[0];
								} else if (runVel[0] > lastVelocity && accelerating) {
									int gain;
									if ((gain = (runVel[0] - lastVelocity) * 106 / 100) > 0) {
										camVel[0] += gain;
										lastVelocity = runVel[0];
									}
								} else if (runVel[0] > lastVelocity) {
									accelerating = true;
									camVel[0] = runVel[0];
								} else if (accelerating && runVel[0] < lastVelocity) {
									accelerating = false;
									camVel[0] = runVel[0];
								} else {
									int loss;
									if (runVel[0] < lastVelocity && (loss = (lastVelocity - runVel[0]) * 106 / 100) > 0) {
										camVel[0] -= loss;
										lastVelocity = runVel[0];
									}
								}
								camPos[0] += camVel[0];
								if (camPos[0] < runPos[0]) {
									camPos[0] = runPos[0];
									camVel[0] = runVel[0];
									lastVelocity = runVel[0];
									accelerating = true;
								}
							} else {
								camPos[0] = runPos[0];
								if (smoothCamera) {
									// The lead grows with speed beyond 327 and is capped at 20
									// times the screen width. For example velocity 1327 gives
									// 5000, which is then eased in.
									int lead = (runVel[0] - 327) * 5;
									int maxLead = Painter.screenWidth() * 2000 / 100;
									if (lead > maxLead)
										lead = maxLead;
									cameraLead = RenderUtil.interpolate(cameraLead, lead, 512, lead >> 12);
									camPos[0] += cameraLead;
								}
							}
						} else {
							// Lap levels keep the camera 0.7 units ahead of the runner, plus an
							// eased lead of (velocity - 110) * 15.
							camPos[0] = runPos[0] + 5734;
							if (smoothCamera) {
								int lead = (runVel[0] - 110) * 15;
								cameraLead = RenderUtil.interpolate(cameraLead, lead, 512, lead >> 8);
								camPos[0] += cameraLead;
							}
						}
					} else if (levelId == 59 || levelId == 57) {
						// After a result in 57 and 59, the view rises and drifts forward at half
						// or a quarter of the runner's speed.
						speed -= 40;
						camPos[1] -= 40;
						if (runVel[0] > 1000)
							camPos[0] += runVel[0] >> 1;
						else
							camPos[0] += runVel[0] >> 2;
					}
					gameTicks += 20;
				}
			} else if (levelId == 50)
				updateFlight(true);
			break;
		default:
			break;
		}
		World.update();
		Hud.update();
	}

	/**
	 * Renders the world once Scene is ready and then the HUD. Intro levels add their overlay and
	 * stop there, and events outside mode 1 add the event panel.
	 */
	public static void draw(int level) {
		if (Scene.isReady())
			World.render(level);
		Hud.draw();
		if (level < 48) {
			Hud.drawIntro(level);
			return;
		}
		if (playMode != 1)
			Hud.drawEvent(level, panelHeight, false, false);
	}

	/**
	 * Resets per-round state for another attempt at the same event. roundIndex, currentLane and
	 * the scores are left alone.
	 */
	private static void restartRound(int level) {
		Platform.stopAll();
		Platform.play(9);
		// The panel becomes pending again so the lane/round sequencing in update shows it for this
		// attempt.
		ResultPanel.pending = true;
		accelerating = true;
		launched = false;
		roundRunning = false;
		flags = new boolean[3];
		inTurn = false;
		resultTimer = 0;
		stageTimer = 0;
		gameTicks = 0;
		resultSubmitted = false;
		crowdCheered = false;
		cameraLead = 0;
		bonusCount = 1;
		Hud.init(level);
		speed = defaultSpeeds[eventIndex];
		World.setRange(levelRanges[eventIndex][0], levelRanges[eventIndex][1]);
		if (playMode != 1)
			restartPending = true;
		switch (level) {
		case 48:
			stageTimer = 3000;
			clearState();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -500, -350, 750);
			LevelBuilder.buildLevelThree();
			// The bar parts are placed from this lane's stored height. For example a height of 18
			// gives a limit of -117, so parts 2 and 3 get 8192 * (-143) / 100 = -11714.
			int limit = -(135 - barHeights[currentLane - 1]);
			for (int t = 0; t < barPartIds.length; t++) {
				switch (t) {
				case 2:
				case 3:
					Scene.get(barPartIds[t]).attributes[3] = 8192 * (limit - 26) / 100;
					break;
				case 4:
					Scene.get(barPartIds[t]).position[2] = 8192 * (limit - 46) / 100;
					break;
				default:
					break;
				}
			}
			// The world is rebuilt after the bar parts move, as in the raise step in update.
			World.rebuild();
			startPhaseOne();
			return;
		case 50:
			clearState();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], 300, 750);
			LevelBuilder.buildSpawnTables();
			Athlete.setMode(phase);
			flightTicks = 0;
			flightStarted = true;
			flightEnded = false;
			signalSent = false;
			break;
		case 52:
			clearState();
			landed = false;
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -5000, -260, 750);
			LevelBuilder.buildBonusLevel();
			toggleView();
			return;
		case 49:
		case 53:
		case 56:
			stageTimer = 3000;
			clearState();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, 0, -200, 750);
			LevelBuilder.buildLevelFive();
			initRound();
			return;
		case 57:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -10030, cameraHeight, 750);
			LevelBuilder.buildLevelFour();
			toggleView();
			return;
		case 59:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -40030, cameraHeight, 750);
			LevelBuilder.buildLevelOne();
			toggleView();
			return;
		case 58:
		case 54:
		case 51:
			activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], -250, 750);
			LevelBuilder.buildStage(eventIndex);
			toggleView();
			return;
		case 55:
			stageTimer = 3000;
			clearState();
			activeBodyId = LevelBuilder.createPointSprite(20, 0, -500, -350, 750);
			LevelBuilder.buildLevelTwo();
			startPhaseTwo();
			return;
		default:
			break;
		}
	}

	/**
	 * Turns the finished attempt into lastScore for the current level. Level 48 and the lap levels
	 * count lower scores as better, the others higher. bestScores and highScores are updated with
	 * their marker fields, then roundRunning is set and the score is stored for this lane and
	 * round.
	 */
	private static void recordResult() {
		switch (levelId) {
		case 48:
			if (wonRound) {
				lastScore = roundPenalty;
				if (lastScore < bestScores[eventIndex]) {
					bestScores[eventIndex] = lastScore;
					newBestFlag = true;
					bestRound = roundIndex;
					bestVariant = currentLane;
				}
				// highScores -1 counts as empty, so the first result always fills it.
				if (lastScore < highScores[eventIndex]
						|| highScores[eventIndex] == -1) {
					highScores[eventIndex] = lastScore;
					bestChanged = true;
					bestRoundIndex = roundIndex;
					bestLane = currentLane;
				}
			} else
				lastScore = -1;
			break;
		case 50:
			// For example 3200 flight ticks give 300 + 200 = 500.
			lastScore = 300 + (flightTicks >> 4);
			if (lastScore > bestScores[eventIndex]) {
				bestScores[eventIndex] = lastScore;
				newBestFlag = true;
				bestRound = roundIndex;
				bestVariant = currentLane;
			}
			if (lastScore > highScores[eventIndex]) {
				highScores[eventIndex] = lastScore;
				bestChanged = true;
				bestRoundIndex = roundIndex;
				bestLane = currentLane;
			}
			break;
		case 49:
			lastScore = lastDistance;
			// Level 49 adds this throw to the lane's earlier rounds. Records are checked only on
			// the third round (index 2) and only for a positive total.
			int earlierTotal = 0;
			for (int round = 0; round < roundIndex; round++)
				earlierTotal += roundScores[currentLane - 1][round];
			int total = earlierTotal + lastScore;
			if (roundIndex == 2 && total > 0) {
				if (total > bestScores[eventIndex]) {
					bestScores[eventIndex] = total;
					newBestFlag = true;
					bestRound = roundIndex;
					bestVariant = currentLane;
				}
				if (total > highScores[eventIndex]) {
					highScores[eventIndex] = total;
					bestChanged = true;
					bestRoundIndex = roundIndex;
					bestLane = currentLane;
				}
			}
			break;
		case 53:
		case 56:
			// A foul scores -1, so it never counts as a record.
			lastScore = throwFouled ? -1 : lastDistance;
			if (lastScore > 0) {
				if (lastScore > bestScores[eventIndex]) {
					bestScores[eventIndex] = lastScore;
					newBestFlag = true;
					bestRound = roundIndex;
					bestVariant = currentLane;
				}
				if (lastScore > highScores[eventIndex]) {
					highScores[eventIndex] = lastScore;
					bestChanged = true;
					bestRoundIndex = roundIndex;
					bestLane = currentLane;
				}
			}
			break;
		case 55:
			lastScore = RenderUtil.fromFixed(Scene.get(playerEnd).position[0] * 100);
			if (lastScore > 0) {
				if (lastScore > bestScores[eventIndex]) {
					bestScores[eventIndex] = lastScore;
					newBestFlag = true;
					bestRound = roundIndex;
					bestVariant = currentLane;
				}
				if (lastScore > highScores[eventIndex]) {
					highScores[eventIndex] = lastScore;
					bestChanged = true;
					bestRoundIndex = roundIndex;
					bestLane = currentLane;
				}
			}
			break;
		case 52:
			// Without a landing splash, the current x in hundredths becomes the score.
			if (!landed) {
				lastScore = RenderUtil.fromFixed(Scene.get(playerBodyId).position[0] * 100);
				Platform.playSound(14, true);
			}
			if (lastScore > 0) {
				if (lastScore > bestScores[eventIndex]) {
					bestScores[eventIndex] = lastScore;
					newBestFlag = true;
					bestRound = roundIndex;
					bestVariant = currentLane;
				}
				if (lastScore > highScores[eventIndex]) {
					highScores[eventIndex] = lastScore;
					bestChanged = true;
					bestRoundIndex = roundIndex;
					bestLane = currentLane;
				}
			}
			// Clearing isToggled stops the run physics block in update.
			isToggled = false;
			break;
		case 54:
		case 51:
		case 58:
		case 59:
		case 57:
			// Time is rounded down to tens. For example 12345 becomes 12340.
			lastScore = gameTicks / 10 * 10;
			if (lastScore < bestScores[eventIndex]) {
				bestScores[eventIndex] = lastScore;
				newBestFlag = true;
				bestRound = roundIndex;
				bestVariant = currentLane;
			}
			if (lastScore < highScores[eventIndex]
					|| highScores[eventIndex] == -1) {
				highScores[eventIndex] = lastScore;
				bestChanged = true;
				bestRoundIndex = roundIndex;
				bestLane = currentLane;
			}
			break;
		default:
			break;
		}
		Athlete.triggered = false;
		roundRunning = true;
		// roundIndex must be below roundCount and currentLane at least 1, or this write goes out
		// of bounds.
		roundScores[currentLane - 1][roundIndex] = lastScore;
	}

	public static int getSpeed() {
		return speed;
	}

	/**
	 * Clears the throw state before each throw. Levels 53 and 56 use athlete mode 2 with a fresh
	 * scroll range, and the other throw levels use mode 5.
	 */
	private static void initRound() {
		throwFouled = false;
		landingDone = false;
		bodyLanded = false;
		bodyThrown = false;
		lastDistance = 0;
		Hud.init(levelId);
		if (levelId == 53 || levelId == 56) {
			frame = 1;
			Athlete.setMode(2);
			scrollStep = 0;
			scrollLimit = 10;
			return;
		}
		Athlete.setMode(5);
	}

	public static int toUnits(int px) {
		// Integer division truncates. For example 68 gives 2.
		return px / 23;
	}

	public static void launch() {
		bodyThrown = true;
		// The same /23 scaling as toUnits(). For example throwPower 69000 gives 3000, which is past
		// the 2750 boost threshold.
		int adjusted = throwPower / 23;
		int vel[] = Scene.get(thrownBodyId).velocity;
		// In level 53, x velocity comes from the wind, and y gets back any x spent. Above 2750, z
		// is raised by half the excess.
		if (levelId == 53) {
			vel[0] = RenderUtil.fixedMultiply(adjusted, RenderUtil.fixedDivide(wind, 2457)) / 3;
			vel[1] = -1000 - adjusted + Math.abs(vel[0]);
			vel[2] = -adjusted / 17;
			if (adjusted > 2750)
				vel[2] += (adjusted - 2750) / 2;
		} else {
			// With wind 0 and adjusted 3000, z is 0 and y is -3900. The boost adds 1000, giving
			// -2900, and x becomes 62.
			vel[2] = -(adjusted / 30 * wind / 160);
			vel[1] = -900 - adjusted - 9 * vel[2];
			if (adjusted > 2750) {
				vel[1] += (adjusted - 2750) << 2;
				vel[0] = (adjusted - 2750) / 4;
			}
			// A launch that would move forward in y is replaced by a small -100.
			if (vel[1] > 0)
				vel[1] = -100;
		}
		frame++;
	}

	/**
	 * Directions 0 to 3 nudge the thrown body's x or z velocity by 2. In level 53 the x nudges
	 * also add 2 to y.
	 */
	public static void steer(int direction) {
		int vel[] = Scene.get(thrownBodyId).velocity;
		switch (direction) {
		case 0:
			vel[0] -= 2;
			break;
		case 1:
			vel[0] += 2;
			break;
		case 2:
			vel[2] -= 2;
			break;
		case 3:
			vel[2] += 2;
			break;
		default:
			break;
		}
		if (levelId == 53 && (direction == 0 || direction == 1))
			vel[1] += 2;
	}

	/**
	 * Flips the run view: phase 1 when on, 0 when off. If a result is on screen, it also resets
	 * and restarts the round. It then starts the athlete in the new mode.
	 */
	private static void toggleView() {
		if ((isToggled = !isToggled))
			phase = 1;
		else
			phase = 0;
		if (roundRunning) {
			clearState();
			restartRound(levelId);
		}
		Athlete.setMode(phase);
		Athlete.start();
		resumed = true;
	}

	public static int getTimer() {
		// For example 1000 hold ticks give 5.
		return holdTicks / 200;
	}

	/**
	 * Moves the level 50 backdrop grid, crowd and side objects each tick until the flight ends. In
	 * pre-start mode it runs the climb to the start. In flight it sets the height score, the
	 * altitude band and the spawn waves, and ends the flight when fuel runs out.
	 */
	private static void updateFlight(boolean preStart) {
		int anim[] = Scene.get(playerBodyId).attributes;
		int pos[] = Scene.get(playerBodyId).position;
		int camPos[] = Scene.get(activeBodyId).position;
		if (!flightEnded)
			for (int row = 0; row < 6; row++)
				for (int col = 0; col < 6; col++) {
					int gridPos[] = Scene.get(gridIds[row][col]).position;
					int gridVel[] = Scene.get(gridIds[row][col]).velocity;
					gridPos[2] += gridVel[2];
				}
		if (!flightEnded) {
			for (int index = 0; index < 43; index++) {
				int crowdPos[] = Scene.get(crowdIds[index]).position;
				int crowdVel[] = Scene.get(crowdIds[index]).velocity;
				// Crowd members 21 to 32 move left and all the others right, each at a random
				// speed.
				if (index >= 21 && index < 33)
					crowdVel[0] = -20 - 3 * GameController.randomInt(index + 1);
				else
					crowdVel[0] = 20 + 3 * GameController.randomInt(index + 1);
				crowdPos[0] += crowdVel[0];
			}
			for (int index = 0; index < 2; index++) {
				int sidePos[] = Scene.get(sideIds[index]).position;
				int sideVel[] = Scene.get(sideIds[index]).velocity;
				sidePos[2] += sideVel[2];
			}
		}
		if (preStart) {
			// z rises from -16384 at 1 unit per 600 ticks. For example stageTimer 1860 gives 9011,
			// which passes 8192 and spawns wave 1 once.
			pos[2] = -16384 + 8192 * stageTimer / 600;
			if (pos[2] > 8192) {
				anim[2] = 1;
				if (!spawnedFlags[1]) {
					LevelBuilder.positionUnits(1, pos[2]);
					spawnedFlags[1] = true;
					return;
				}
			}
		} else {
			if (!flightEnded) {
				flightTicks += 20;
				lastScore = 300 + (flightTicks >> 4);
				pos[2] = 8192 * lastScore / 100;
				camPos[1] = pos[2];
				// The altitude drops 1 unit per 1000 ticks and is then snapped up to the next of
				// four levels. For example 20000 ticks give 573440, which becomes 606208.
				Athlete.altitude = 737280 - 8192 * flightTicks / 1000;
				if (Athlete.altitude < 294912)
					Athlete.altitude = 294912;
				else if (Athlete.altitude < 475136)
					Athlete.altitude = 475136;
				else if (Athlete.altitude < 606208)
					Athlete.altitude = 606208;
				else
					Athlete.altitude = 737280;
			}
			// Running out of fuel ends the flight. The stage and camera are rebuilt with the body
			// falling at -250, and the height is recorded.
			if (Athlete.fuel <= 0 && !flightEnded) {
				flightEnded = true;
				clearState();
				LevelBuilder.buildStage(eventIndex);
				int bodyPos[] = Scene.get(playerBodyId).position;
				int vel[] = Scene.get(playerBodyId).velocity;
				bodyPos[2] = 8192;
				vel[2] = -250;
				speed = 1638;
				World.setRange(levelRanges[eventIndex][0], levelRanges[eventIndex][1]);
				activeBodyId = LevelBuilder.createPointSprite(20, 0, levelOffsets[eventIndex], -250, 750);
				recordResult();
				return;
			}
			if (!flightEnded) {
				spawnTicks += 20;
				// Throttle above 20000 shortens the spawn cycle. For example 55000 gives a
				// reduction of 500 and an interval of 1500, and reductions of 1200 or more leave
				// the interval unchanged.
				int reduction = (Math.abs(Athlete.throttle) - 20000) / 70;
				if (reduction < 1200)
					spawnInterval = 2000 - reduction;
				if (spawnTicks > (spawnInterval / 6) * 6 - 1)
					spawnTicks = 0;
				// The wave number runs from 0 to 5 through the cycle.
				int wave = spawnTicks / (spawnInterval / 6);
				anim[2] = wave;
				if (Athlete.boosted && !signalSent) {
					LevelBuilder.positionUnits(-1, pos[2]);
					signalSent = true;
				}
				// Each wave spawns once. Its flag is the only one left set, so the wave spawns
				// again only after a different wave has run.
				if (!spawnedFlags[wave]) {
					LevelBuilder.positionUnits(wave, pos[2]);
					for (int index = 0; index < 6; index++)
						spawnedFlags[index] = false;
					spawnedFlags[wave] = true;
				}
			}
		}
	}

	/**
	 * Resets the level 48 round: athlete mode 3, no penalty and no result yet.
	 */
	private static void startPhaseOne() {
		Hud.init(48);
		Athlete.setMode(3);
		roundPenalty = 0;
		introDone = true;
		resultShown = false;
		wonRound = false;
		idleTicks = 0;
	}

	private static void startPhaseTwo() {
		Hud.init(55);
		Athlete.setMode(3);
		// -500 sets the starting lastScore for a level 55 round.
		lastScore = -500;
		introDone = true;
		resultShown = false;
		wonRound = false;
	}

	// true when any of the given bits is not set
	public static boolean isFlagMissing(int bits) {
		// For example bits 0b101 with flagBits 0b100 returns true.
		if ((bits & flagBits) != bits)
			return true;
		return false;
	}

	/**
	 * Bits are only ever added here, never cleared.
	 */
	public static void setFlag(int bits) {
		flagBits |= bits;
	}
}
