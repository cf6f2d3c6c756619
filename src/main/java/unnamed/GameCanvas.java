/*
 * Runs a touch game screen built for a width of exactly 360 px. While loading, each paint runs one
 * loader step: it builds the Game, the SceneSlots, the sprites, the font, the hit-box layout, the
 * effects and the scenes, and draws a progress logo until step 25. After that, paint draws a
 * transition notice or hands drawing to SceneSlots.render. update reads at most one queued
 * FrameTimer touch per call. It turns type 1 events into pressKey calls and types 2 and 3 into
 * releaseKey calls, choosing the key from hit boxes and the static Game, IntroScreen and
 * GameScreen state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public final class GameCanvas extends BaseCanvas {

    /**
     * Six-slot sound bank, created lazily by setupEffects at load step 8, or earlier by
     * startEffect if sound is on.
     */
    private GameListener effects;
    /**
     * Bitmap text drawer set at load step 6. Every use here sets its frames to frames before
     * calling drawString or readByte.
     */
    public static ResourceLoader font;

    // ============ Game State ============
    public SceneSlots sceneManager;
    /**
     * Created at load step 4 and handed to SceneSlots.initialize as the shared game reference; its
     * init runs at step 7.
     */
    private Game gameState;
    /**
     * Set at load step 11. Until then update returns before it reads any touch event.
     */
    private boolean inGame;
    private boolean inputLocked;

    // Transition / frame loop state
    public static boolean transitionActive;
    public static boolean autoAdvance;

    // ============ Resources ============
    public static Sprite[] sprites;
    public static Sprite[] tiles;
    public static Sprite[] frames;

    // ============ Text ============
    public static TextTable textTable;
    public static TextRenderer wrappedText;

    // ============ Loading ============
    private int loadProgress;
    /**
     * True from construction until the paint that takes loadStep to 25. While true, paint runs the
     * loader, taps are discarded, and handleEvent skips suspend and resume.
     */
    private boolean loading;

    /**
     * Set to the newest canvas by the constructor.
     */
    public static GameCanvas instance;
    public static boolean soundOn;

    public ScrollingText hud;
    /**
     * Latched by update while the width differs from 360, so changeOrientation(1) runs once when
     * leaving 360 and changeOrientation(2) once on return. Paint shows the rotate prompt while it
     * is set.
     */
    private static boolean rotateNeeded;
    /**
     * Raised together with rotateNeeded whenever the width is not 360, and cleared at 360.
     */
    private static boolean sizeInvalid;

    // ============ Media ============
    private Image logoBack;
    /**
     * Loaded together with logoBack on the first loading frame and dropped when loading ends. The
     * front image is clipped to a growing width over the back one to form the progress bar.
     */
    private Image logoFront;

    // ============ Timing ============
    private FrameTiming gameTimer;

    // ============ UI State ============
    static byte phase;

    // HUD / Layout
    public static Image backgroundImage;

    /**
     * rightSoftKeySlot sits this far in from the right edge, at x = width - 50.
     */
    private static int rightMargin = 50;
    public static int optionX = 0;
    public static int[] optionY;
    /**
     * Option rows share this 240 by 30 size, but because inRect includes both edges each hit box
     * covers 241 by 31 pixels.
     */
    public static int optionWidth = 240;
    public static int optionHeight = 30;
    /**
     * Both soft key slots sit this far above the bottom edge, at y = height - 30.
     */
    private static int bottomMargin = 30;
    private static int scrollX = 0;
    private static int scrollY = 0;

    // Cell layout arrays
    public static int[] cellX;
    /**
     * Top-left corners indexed by the slot constants below, filled at load step 6; update reads
     * them only after inGame is set at step 11.
     */
    public static int[] cellY;
    /**
     * One entry for each slot constant from 0 to 18.
     */
    private static int slotCount = 19;

    /**
     * These indexes into cellX and cellY must stay distinct and below slotCount.
     */
    private static byte leftSoftKeySlot = 0;
    private static byte rightSoftKeySlot = 1;
    public static byte upArrowSlot = 2;
    public static byte downArrowSlot = 3;
    public static byte leftArrowSlot = 4;
    public static byte rightArrowSlot = 5;
    /**
     * cell1 to cell11 form the playState 15 keypad, each sending its own key code. cell12 and
     * cell13 are the two 100 px boxes used on menuScreen 7.
     */
    private static byte cell1 = 6;
    private static byte cell2 = 7;
    private static byte cell3 = 8;
    private static byte cell4 = 9;
    private static byte cell5 = 10;
    private static byte cell6 = 11;
    private static byte cell7 = 12;
    private static byte cell8 = 13;
    private static byte cell9 = 14;
    private static byte cell10 = 15;
    private static byte cell11 = 16;
    private static byte cell12 = 17;
    private static byte cell13 = 18;

    /**
     * Base 50 by 20 box for the soft keys and arrows in hitCellMargin, grown by the margin on
     * every side.
     */
    private static int hitWidth = 50;
    private static int hitHeight = 20;
    /**
     * Keypad cells are 50 by 50 with corners 55 px apart, so even with inclusive edges
     * neighbouring cells leave a gap and a tap matches at most one cell.
     */
    private static int cellWidth = 50;
    private static int cellHeight = 50;
    /**
     * Set to the keypad slot tapped in playState 15, with cellSelected raised. handleTouch clears
     * cellSelected on the next type 2 or 3 event.
     */
    public static byte selectedCell;
    public static boolean cellSelected;
    /**
     * Coordinates of the most recent touch event of any type.
     */
    private static int touchX;
    private static int touchY;
    /**
     * Option row a tap landed in, stored just before key 0x1B is pressed or released.
     */
    public static int selectedIndex;
    // The height of a menu row, set by MenuLayout.
    public static int itemHeight;



    /**
     * Resets the loader. Each loading paint runs the action for the current loadStep and then
     * increments it, so steps 0 to 24 each run once.
     */
    public GameCanvas(MIDlet midlet) {
        super(midlet);
        instance = this;
        loading = true;
        autoAdvance = false;
        Game.loadStep = 0;
        phase = 1;
    }

    // ======================== EVENT HANDLING ========================

    @Override
    public final void handleEvent(int type) {
        if (type != 0) {
            // Type 1 deactivates effects and stops the scene timer. Type 2 calls pauseGame, then
            // resume on the current scene. Type 5 only reactivates effects. Every type still
            // reaches the base handler.
            if (type == 1) {
                if (effects != null) {
                    effects.stop();
                    effects.setEnabled(false);
                }
                // Loading covers the frames before step 4 creates sceneManager, so this guard
                // keeps suspend from running without it; playState 16 is also excluded.
                if (!loading && Game.playState != 16) {
                    sceneManager.suspend();
                }
            } else if (type == 2) {
                pauseGame();
                // Resume is held back during a transition; the tap that ends the transition
                // resumes the scene instead.
                if (!transitionActive && !loading && Game.playState != 16) {
                    sceneManager.resume();
                }
            } else if (type == 5 && effects != null) {
                effects.setEnabled(true);
            }
        }
        super.handleEvent(type);
    }

    // ======================== UPDATE (INPUT) ========================

    @Override
    public final void update() {
        int w = getWidth();

        // Any width other than 360 counts as the wrong orientation. The first such frame runs
        // changeOrientation(1); rotateNeeded then blocks repeats until the width returns to 360,
        // which runs changeOrientation(2) and one repaint.
        if (360 != w) {
            if (!GameCanvas.rotateNeeded) {
                GameCanvas.sizeInvalid = true;
                changeOrientation(1);
            }
            GameCanvas.rotateNeeded = true;
            GameCanvas.sizeInvalid = true;
        } else {
            if (GameCanvas.rotateNeeded) {
                changeOrientation(2);
                repaintScreen();
            }
            GameCanvas.rotateNeeded = false;
            GameCanvas.sizeInvalid = false;
        }

        // Input is read only after load step 11 and only at 360 px width. In playState 16 no input
        // is read and the screen is just repainted each frame.
        if (!inGame) return;
        if (360 != w) return;
        if (Game.playState == 16) {
            repaintScreen();
            return;
        }

        // beginFrame runs on every in-game frame. The event check is a single if, so at most one
        // event is consumed per call.
        beginFrame();
        if (FrameTimer.hasEvent()) {
            FrameTimer.consumeEvent();
            byte action = FrameTimer.eventType();

            // Type 1 taps are sent through pressKey. Types 2 and 3 go to handleTouch, which sends
            // releaseKey for the matching boxes, and any other type is dropped.
            switch (action) {
                case 1: {
                    touchX = FrameTimer.eventX();
                    touchY = FrameTimer.eventY();

                    int evX = touchX;
                    int evY = touchY;

                    // The event was already consumed, so taps made during loading are lost rather
                    // than queued.
                    if (!loading) {
                        if (GameCanvas.transitionActive || GameCanvas.sizeInvalid) {
                            // fall through to transition handling
                        } else if (IntroScreen.state == 4) {
                            // In IntroScreen state 4 a tap anywhere sends 0x15 and moves the intro
                            // to state 10.
                            sceneManager.pressKey(0x15);
                            IntroScreen.state = 10;
                            return;
                        } else if (Game.leftLabel != -1 && hitCellMargin(evX, evY, GameCanvas.leftSoftKeySlot, 10)) {
                            sceneManager.pressKey(0x1B);
                            return;
                        } else if (Game.rightLabel != -1 && hitCellMargin(evX, evY, GameCanvas.rightSoftKeySlot, 10)) {
                            sceneManager.pressKey(0x1D);
                            return;
                        } else {
                            // In mode 1, menu screens 0, 1, 7, 8 and 10 test option rows first,
                            // then the up and down arrows with a 10 px margin. Other screens skip
                            // to the checks below.
                            if (Game.mode == 1) {
                                if (Game.menuScreen != 0 && Game.menuScreen != 1 && Game.menuScreen != 7 && Game.menuScreen != 10 && Game.menuScreen != 8) {
                                    // skip
                                } else {
                                    int idx;
                                    for (idx = 0; idx < optionY.length; ++idx) {
                                        if (hitOption(evX, evY, idx)) {
                                            // With menuScreen 1 the second option is accepted only once
                                            // the scene reports ready; otherwise the tap is
                                            // swallowed.
                                            if (Game.menuScreen == 1 && idx == 1 && !gameState.scene.hasSavedData()) return;
                                            selectedIndex = idx;
                                            sceneManager.pressKey(0x1B);
                                            return;
                                        }
                                    }

                                    if (hitCellMargin(evX, evY, GameCanvas.upArrowSlot, 10)) {
                                        sceneManager.pressKey(1); return; }
                                    if (hitCellMargin(evX, evY, GameCanvas.downArrowSlot, 10)) {
                                        sceneManager.pressKey(6); return; }
                                    if (Game.menuScreen == 7) {
                                        if (hitCell100(evX, evY, GameCanvas.cell12)) { sceneManager.pressKey(10); return; }
                                        if (hitCell100(evX, evY, GameCanvas.cell13)) { sceneManager.pressKey(3); return; }
                                    }
                                }

                                // Screens 2 and 3 use a 20 px margin, which makes each arrow box
                                // 90 by 60.
                                if (Game.menuScreen == 2 || Game.menuScreen == 3) {
                                    if (hitCellMargin(evX, evY, GameCanvas.upArrowSlot, 20)) { sceneManager.pressKey(1); return; }
                                    if (hitCellMargin(evX, evY, GameCanvas.downArrowSlot, 20)) { sceneManager.pressKey(6); return; }
                                }

                                if (Game.menuScreen == 5) {
                                    if (hitCellMargin(evX, evY, GameCanvas.leftArrowSlot, 10)) { sceneManager.pressKey(2); return; }
                                    if (hitCellMargin(evX, evY, GameCanvas.rightArrowSlot, 10)) { sceneManager.pressKey(5); return; }
                                }
                            }

                            // In mode 2, menuIndex 3 turns off all of these boxes. playState 4
                            // takes a tap in the bottom area as 0x15, and playState 2 tests option
                            // rows first, then the arrows.
                            if (Game.mode == 2 && GameScreen.menuIndex != 3) {
                                if (Game.playState == 4 && hitBottomBar(evX, evY, 5)) { sceneManager.pressKey(0x15); return; }
                                if (Game.playState == 2) {
                                    int idx;
                                    for (idx = 0; idx < optionY.length; ++idx) {
                                        if (hitOption(evX, evY, idx)) { selectedIndex = idx; sceneManager.pressKey(0x1B); return; }
                                    }
                                    if (hitCellMargin(evX, evY, GameCanvas.upArrowSlot, 20)) { sceneManager.pressKey(1); return; }
                                    if (hitCellMargin(evX, evY, GameCanvas.downArrowSlot, 20)) { sceneManager.pressKey(6); return; }
                                    if (GameScreen.menuIndex == 2) {
                                        if (hitCellMargin(evX, evY, GameCanvas.upArrowSlot, 0)) { sceneManager.pressKey(1); return; }
                                        if (hitCellMargin(evX, evY, GameCanvas.downArrowSlot, 0)) { sceneManager.pressKey(6); return; }
                                    }
                                }
                            }

                            // Keypad taps do not return: every matching cell sends its key, and
                            // flow continues to the checks below. Example: (80, 300) lies inside
                            // cell1, which spans x 76 to 126 and y 259 to 309, so it sends 0x11.
                            if (Game.playState == 15) {
                                if (hitCellRect(evX, evY, GameCanvas.cell10)) { sceneManager.pressKey(0x10); GameCanvas.selectedCell = GameCanvas.cell10; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell1)) { sceneManager.pressKey(0x11); GameCanvas.selectedCell = GameCanvas.cell1; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell2)) { sceneManager.pressKey(0x12); GameCanvas.selectedCell = GameCanvas.cell2; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell3)) { sceneManager.pressKey(0x13); GameCanvas.selectedCell = GameCanvas.cell3; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell4)) { sceneManager.pressKey(0x14); GameCanvas.selectedCell = GameCanvas.cell4; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell5)) { sceneManager.pressKey(0x15); GameCanvas.selectedCell = GameCanvas.cell5; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell6)) { sceneManager.pressKey(0x16); GameCanvas.selectedCell = GameCanvas.cell6; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell7)) { sceneManager.pressKey(0x17); GameCanvas.selectedCell = GameCanvas.cell7; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell8)) { sceneManager.pressKey(0x18); GameCanvas.selectedCell = GameCanvas.cell8; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell9)) { sceneManager.pressKey(0x19); GameCanvas.selectedCell = GameCanvas.cell9; GameCanvas.cellSelected = true; }
                                if (hitCellRect(evX, evY, GameCanvas.cell11)) { sceneManager.pressKey(3); GameCanvas.selectedCell = GameCanvas.cell11; GameCanvas.cellSelected = true; }
                            }

                            // Unlike the other option loops, the mode 0 intro list checks optionY
                            // for null first.
                            if (Game.mode == 0 && IntroScreen.state == 1 && GameCanvas.optionY != null) {
                                int idx;
                                for (idx = 0; idx < GameCanvas.optionY.length; ++idx) {
                                    if (hitOption(evX, evY, idx)) {
                                        if (Game.menuScreen == 1 && idx == 1 && !gameState.scene.hasSavedData()) return;
                                        selectedIndex = idx;
                                        sceneManager.pressKey(0x1B);
                                        return;
                                    }
                                }
                                if (hitCellMargin(evX, evY, GameCanvas.upArrowSlot, 20)) { sceneManager.pressKey(1); return; }
                                if (hitCellMargin(evX, evY, GameCanvas.downArrowSlot, 20)) { sceneManager.pressKey(6); return; }
                            }
                        }

                        // A tap that gets here ends the transition and calls resume on the
                        // current scene.
                        if (GameCanvas.transitionActive) {
                            GameCanvas.transitionActive = false;
                            sceneManager.resume();
                        }
                    }
                    return;
                }

                case 2:
                    touchX = FrameTimer.eventX();
                    touchY = FrameTimer.eventY();
                    if (!loading) {
                        // Event types 2 and 3 are handled identically.
                        handleTouch(touchX, touchY);
                    }
                    return;

                case 3:
                    touchX = FrameTimer.eventX();
                    touchY = FrameTimer.eventY();
                    if (!loading) {
                        handleTouch(touchX, touchY);
                    }
                    return;

                default:
                    return;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        int canvasW = getWidth();

        // Orientation check
        if (!GameCanvas.rotateNeeded && 360 == canvasW) {
            // fall through to content render
        } else {
            // The rotate prompt is drawn whenever the width is not 360 or rotateNeeded is still
            // latched. Before step 6 creates the font it uses two built-in strings; after that it
            // uses text entries 0x50 and 0x51, placed one lineHeight above and below the centre.
            int screenW = getWidth();
            int screenH = getHeight();

            g.setClip(0, 0, screenW, screenH);
            g.setColor(0);
            g.fillRect(0, 0, screenW, screenH);
            g.setColor(0xFFFFFF);

            if (GameCanvas.font == null) {
                g.setColor(255, 255, 255);
                g.drawString("Please rotate the screen", screenW >> 1, (screenH >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("to view this application", screenW >> 1, (screenH >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
            } else {
                GameCanvas.font.setFrames(GameCanvas.frames);
                GameCanvas.font.drawString(g, GameCanvas.textTable.getString(0x50),
                        screenW >> 1, (screenH >> 1) - Game.lineHeight, Graphics.TOP | Graphics.HCENTER);
                GameCanvas.font.drawString(g, GameCanvas.textTable.getString(0x51),
                        screenW >> 1, (screenH >> 1) + Game.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }

        if (!loading) {
            // fall through
        } else {
            // The screen size is copied into Game on every loading frame, so the layout built at
            // step 6 uses the size at that moment.
            Game.width = (short) getWidth();
            Game.height = (short) getHeight();

            // With phase 1, set by the constructor, the background image is loaded once, and the
            // image cache is released on every such frame.
            if (GameCanvas.phase == 1) {
                if (GameCanvas.backgroundImage == null) {
                    GameCanvas.backgroundImage = ImageLoader.loadImage(0x7400);
                }
                ImageLoader.releaseCache();
            }

            // Step 4 must come before steps 7 and 9, which use gameState and sceneManager. It
            // creates five scene slots, of which slots 0 to 2 are filled at step 9.
            if (Game.loadStep == 4) {
                GameCanvas.transitionActive = false;
                gameState = new Game();
                sceneManager = new SceneSlots();
                sceneManager.initialize(5, gameState);
            }

            // Step 5 loads frames before step 6 hands them to the font.
            if (Game.loadStep == 5) {
                frames = ImageLoader.loadSprites(0x800);
                sprites = ImageLoader.loadSprites(2050);
                tiles = ImageLoader.loadSprites(0x801);
            }

            if (Game.loadStep == 6) {
                // The two readByte results become the item gap and then the line height, in that
                // order. FrameTimer is enabled and unsuspended here.
                font = new ResourceLoader();
                font.setFrames(frames);
                Game.itemGap = (byte) font.readByte();
                font.setFrames(frames);
                Game.lineHeight = (byte) font.readByte();

                FrameTimer.setEnabled(true);
                FrameTimer.setSuspended(false);

                // leftSoftKeySlot and rightSoftKeySlot sit at the bottom corners, 30 px up; a 360 px
                // width puts rightSoftKeySlot at x 310. cell13 is 80 px in from the right edge.
                cellX = new int[slotCount];
                cellY = new int[slotCount];

                cellX[upArrowSlot] = 0;
                cellY[upArrowSlot] = 0;

                cellX[downArrowSlot] = 0;
                cellY[downArrowSlot] = 0;

                cellX[leftSoftKeySlot] = 0;
                cellY[leftSoftKeySlot] = Game.height - bottomMargin;

                cellX[rightSoftKeySlot] = Game.width - rightMargin;
                cellY[rightSoftKeySlot] = Game.height - bottomMargin;

                cellX[leftArrowSlot] = 0;
                cellY[leftArrowSlot] = 0;

                cellX[rightArrowSlot] = 0;
                cellY[rightArrowSlot] = 0;

                cellX[cell12] = 0;
                cellY[cell12] = 0;

                cellX[cell13] = Game.width - 80;
                cellY[cell13] = 0;

                scrollX = 0;
                scrollY = 0;

                // Keypad slots use fixed positions that are not scaled by width: rows at y 259,
                // 314 and 369, 55 px apart, with the third row holding three cells shifted right.
                cellX[cell1] = 76;
                cellY[cell1] = 259;

                cellX[cell2] = 131;
                cellY[cell2] = 259;

                cellX[cell3] = 186;
                cellY[cell3] = 259;

                cellX[cell4] = 241;
                cellY[cell4] = 259;

                cellX[cell5] = 76;
                cellY[cell5] = 314;

                cellX[cell6] = 131;
                cellY[cell6] = 314;

                cellX[cell7] = 186;
                cellY[cell7] = 314;

                cellX[cell8] = 241;
                cellY[cell8] = 314;

                cellX[cell9] = 104;
                cellY[cell9] = 369;

                cellX[cell10] = 159;
                cellY[cell10] = 369;

                cellX[cell11] = 214;
                cellY[cell11] = 369;
            }

            if (Game.loadStep == 7) {
                // TextRenderer and ScrollingText both receive this canvas. gameState.init runs
                // here, after step 4 has created it.
                wrappedText = new TextRenderer(this);
                gameState.init();
                hud = new ScrollingText(this);
            }

            if (Game.loadStep == 8) {
                // Step 8 builds a timing config with a 70 ms delay and the timed and remove flags
                // set. Step 9 copies it into IntroScreen's timing, so SceneSlots.render repaints
                // the intro about every 70 ms and clears its slot when a switch leaves it.
                setupEffects();
                gameTimer = new FrameTiming();
                FrameTiming t = gameTimer;
                t.timed = true;
                t.remove = true;
                t.delay = 70L;
            }

            if (Game.loadStep == 9) {
                // Only slot 0 receives the timing config; slots 1 and 2 keep whatever timing their
                // engines already have.
                sceneManager.setSlot(0, new IntroScreen(), gameTimer);
                sceneManager.setSlot(1, new Flags(), null);
                sceneManager.setSlot(2, new GameScreen(), null);
            }

            if (Game.loadStep == 11) {
                // The switch is only requested here. SceneSlots.render carries it out, and paint
                // does not call render until loading ends at step 25.
                sceneManager.requestSwitch(0, true);
                Game.mode = 0;
                inputLocked = false;
                inGame = true;
            }

            // Loading bar
            System.out.println(Game.loadStep);
            g.setColor(0);
            g.fillRect(0, 0, Game.width, Game.height);
            if (Game.loadStep < 100) {
                Game.loadStep++;
            }

            // Progress is the step as a share of 25: step 10 gives 40 percent, and steps 25 and
            // above clamp to 100.
            loadProgress = Game.loadStep * 100 / 25;
            if (loadProgress >= 100) {
                loadProgress = 100;
            }

            if (logoBack == null || logoFront == null) {
                logoBack = ImageLoader.loadImage(0x9801);
                logoFront = ImageLoader.loadImage(0x9800);
            }

            // Shift binds looser than minus, so (width - logo width) is halved first, and barX
            // lands 84 px right of the centred back logo's left edge.
            int barX = 84 + (Game.width - logoBack.getWidth() >> 1);
            short barY = Game.height;
            short barH = (short) logoBack.getHeight();
            g.setColor(0xDF2C0F);
            g.drawImage(logoBack, Game.width >> 1, Game.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

            // The clip on the front logo grows 5 px per step, so step 10 shows 50 px, and it is
            // fixed at 139 px once progress reaches 100.
            if (loadProgress == 100) {
                g.setClip(barX, 0, 139, Game.height);
            } else {
                g.setClip(barX, 0, Game.loadStep * 5, Game.height);
            }
            g.drawImage(logoFront, Game.width >> 1, Game.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

            // After the frame that reaches step 25, loading ends and both logo images are
            // released; the next paint goes on to transition or scene drawing.
            if (Game.loadStep >= 25) {
                loading = false;
                logoBack = null;
                logoFront = null;
            }
            return;
        }

        // Text 0x39 is centred vertically by subtracting one lineHeight from the height before
        // halving.
        if (transitionActive) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, Game.width, Game.height);
            font.setFrames(frames);
            font.drawString(g, textTable.getString(0x39),
                    Game.width >> 1, (Game.height - Game.lineHeight) >> 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        // inGame is already true by now, because step 11 sets it before step 25 ends loading.
        if (inGame) {
            sceneManager.render(g);
        }
    }

    /**
     * Closes the app through the MIDlet's destroyApp, passing false.
     */
    public static void exitGame() {
        GameMIDlet.getInstance().destroyApp(false);
    }



    /**
     * Creates the six-slot bank on first use and loads any slot not yet loaded, so a repeat call
     * only fills gaps. Slot 5 reuses slot 0's resource id, with -1 in place of 1. The image cache
     * is released afterwards.
     */
    private void setupEffects() {
        if (effects == null) {
            effects = new SoundBankImpl(this, 6);
        }
        if (!effects.isLoaded(0)) {
            effects.load(0, 7169, 1, 1);
        }
        if (!effects.isLoaded(2)) {
            effects.load(2, 7168, 1, 1);
        }
        if (!effects.isLoaded(1)) {
            effects.load(1, 7170, 1, 1);
        }
        if (!effects.isLoaded(3)) {
            effects.load(3, 7172, 1, 1);
        }
        if (!effects.isLoaded(4)) {
            effects.load(4, 7171, 1, 1);
        }
        if (!effects.isLoaded(5)) {
            effects.load(5, 7169, -1, 1);
        }
        ImageLoader.releaseCache();
    }

    // ======================== SOUND ========================

    public final void startEffect(byte sound) {
        // No sound plays before soundOn is set. If effects do not exist yet, setupEffects
        // registers all six slots first.
        if (!soundOn) return;

        if (effects == null) {
            setupEffects();
        } else {
            // These tables repeat setupEffects' per-slot arguments by index, so only the requested
            // slot is loaded. sound must be 0 to 5 to index them.
            byte idx = sound;
            int[] baseIds = new int[]{7169, 7170, 7168, 7172, 7171, 7169};
            int[] increments = new int[]{1, 1, 1, 1, 1, -1};

            if (!effects.isLoaded(idx)) {
                effects.load(idx, baseIds[idx], increments[idx], 1);
            }
        }

        // An effect that is already playing is not restarted. setEnabled(true) undoes a disable
        // from handleEvent type 1 or from stopEffects.
        if (!effects.isPlaying(sound)) {
            effects.setEnabled(true);
            effects.play(sound);
        }
    }

    /**
     * Unloads all six slots and disables the bank but keeps the object, so a later startEffect
     * reloads only the slot it needs through its tables.
     */
    public final void stopEffects() {
        if (effects != null) {
            for (int i = 0; i < 6; i++) {
                effects.stop();
                effects.unload(i);
            }
            effects.stop();
            effects.setEnabled(false);
        }
    }

    // ======================== GAME LOGIC ========================



    private static boolean hitOption(int x, int y, int idx) {
        // Option rows share optionX and the 240 by 30 size; only y varies, taken from optionY.
        return GameCanvas.inRect(x, y, GameCanvas.optionX, GameCanvas.optionY[idx],
                GameCanvas.optionWidth, GameCanvas.optionHeight);
    }

    /**
     * Both edges are included, so a box of width w spans w + 1 pixels: a box starting at x 10 with
     * width 50 matches x 10 through 60.
     */
    private static boolean inRect(int x, int y, int rx, int ry, int rw, int rh) {
        if (x >= rx && x <= rx + rw && y >= ry && y <= ry + rh) return true;
        return false;
    }

    private static boolean hitBottomBar(int x, int y, int idx) {
        // The box starts at entry 5 of GameScreen.hitAreaX and GameScreen.hitAreaY and extends by the
        // full screen width and height.
        if (GameCanvas.inRect(x, y, GameScreen.hitAreaX[5], GameScreen.hitAreaY[5],
                Game.width, Game.height)) return true;
        return false;
    }

    /**
     * Grows the 50 by 20 base box by margin on every side. Example: rightSoftKeySlot at x 310 on a
     * 360 px screen, with margin 10, tests x 300 through 370.
     */
    private static boolean hitCellMargin(int x, int y, int cellIdx, int margin) {
        if (GameCanvas.inRect(x, y,
                GameCanvas.cellX[cellIdx] - margin,
                GameCanvas.cellY[cellIdx] - margin,
                hitWidth + (margin << 1),
                hitHeight + (margin << 1))) return true;
        return false;
    }

    /**
     * A 50 by 50 box from the cell's corner, with no margin.
     */
    private static boolean hitCellRect(int x, int y, int cellIdx) {
        if (GameCanvas.inRect(x, y,
                GameCanvas.cellX[cellIdx],
                GameCanvas.cellY[cellIdx],
                cellWidth, cellHeight)) return true;
        return false;
    }

    /**
     * This is a fixed 100 by 100 box, used for cell12 and cell13 under menuScreen 7.
     */
    private static boolean hitCell100(int x, int y, int cellIdx) {
        if (GameCanvas.inRect(x, y,
                GameCanvas.cellX[cellIdx],
                GameCanvas.cellY[cellIdx],
                100, 100)) return true;
        return false;
    }



    /**
     * Sends releases for the same soft key, mode 2 and playState 15 keypad boxes that update
     * presses; mode 1 menus and the intro list send no release. The soft key checks here use a 20
     * px margin and do not return, so later checks still run.
     */
    private void handleTouch(int tx, int ty) {
        GameCanvas.cellSelected = false;
        int idx;

        if (hitCellMargin(tx, ty, GameCanvas.leftSoftKeySlot, 20)) {
            this.sceneManager.releaseKey(0x1B);
        }
        if (hitCellMargin(tx, ty, GameCanvas.rightSoftKeySlot, 20)) {
            this.sceneManager.releaseKey(0x1D);
        }
        if (Game.mode == 2 && GameScreen.menuIndex != 3) {
            if (Game.playState == 4 && hitBottomBar(tx, ty, 5)) {
                this.sceneManager.releaseKey(0x15);
                return;
            }
            if (Game.playState == 2) {
                // optionY must be non-null here; this loop has no null check, unlike the mode 0
                // press path.
                for (idx = 0; idx < GameCanvas.optionY.length; ++idx) {
                    if (hitOption(tx, ty, idx)) {
                        GameCanvas.selectedIndex = idx;
                        this.sceneManager.releaseKey(0x1B);
                        return;
                    }
                }
                if (GameScreen.menuIndex == 2) {
                    if (hitCellMargin(tx, ty, GameCanvas.upArrowSlot, 0)) {
                        this.sceneManager.releaseKey(1);
                        return;
                    }
                    if (hitCellMargin(tx, ty, GameCanvas.downArrowSlot, 0)) {
                        this.sceneManager.releaseKey(6);
                        return;
                    }
                }
            }
        }
        // Each keypad cell releases the same code its press sent: 0x10 through 0x19, plus 3 for
        // cell11.
        if (Game.playState == 15) {
            if (hitCellRect(tx, ty, GameCanvas.cell10)) {
                this.sceneManager.releaseKey(0x10);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell1)) {
                this.sceneManager.releaseKey(0x11);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell2)) {
                this.sceneManager.releaseKey(0x12);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell3)) {
                this.sceneManager.releaseKey(0x13);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell4)) {
                this.sceneManager.releaseKey(0x14);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell5)) {
                this.sceneManager.releaseKey(0x15);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell6)) {
                this.sceneManager.releaseKey(0x16);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell7)) {
                this.sceneManager.releaseKey(0x17);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell8)) {
                this.sceneManager.releaseKey(0x18);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell9)) {
                this.sceneManager.releaseKey(0x19);
            }
            if (hitCellRect(tx, ty, GameCanvas.cell11)) {
                this.sceneManager.releaseKey(3);
            }
        }
    }
}
