/*
 * Runs one mini-game screen, with the shared static Game.playState picking what each frame does.
 * Mode 16 draws a loading bar that moves to mode 4. In mode 4, drawGame steps the actor's state
 * machine and scrolls the background strips, and updateEntities checks enemy sprites against the
 * actor and moves the world. Losing a life leads to mode 11, finishing a level leads to mode 22 or
 * to the final-score mode 10, and a positive total moves on to the score scene in mode 15. onKey
 * moves between these modes and drives the pause menu, which showMenu builds and handleMenuAction
 * acts on. Images are loaded per stage.level by prepareLevel and freed when the screen is left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Renders the mini-game frame based on the current game mode.
 * It handles live entities, HUD, pause menus, and transitions
 * between different screens when the user progresses.
 */
public final class GameScreen extends Engine {

    /**
     * Counts gameplay frames and wraps to 0 once it passes Game.height. Strips with a negative
     * speed use it to pace their movement.
     */
    private int frameCount;
    /**
     * Holds the level index, the step index through levelParams, the distance counter, the enemy
     * sprites and the per-kind kill tallies.
     */
    private Stage stage;
    /**
     * Player actor state: kind, tick counters, lives and the animation set that drawGame draws
     * from.
     */
    private GameCore core;
    private Overlay overlay;
    /**
     * Percentage from 0 to 100, worked out again on every loading frame from Game.loadTicks.
     */
    private int loadProgress;

    private GameCanvas canvas;
    /**
     * Static, so every instance shares it. setActive(false) replaces it with a fresh MenuList each
     * time.
     */
    private static MenuList menu;
    private Game game;
    /**
     * Submenu shown while in mode 2. paint, onKey and handleMenuAction all branch on it, and
     * showMenu sets it.
     */
    public static int menuIndex;
    public static int pendingChoice;
    /**
     * Full-screen image for the current level, drawn at the origin. It is null after releaseImages
     * or releaseForState(18) until loadImages runs.
     */
    private Image background;

    /**
     * drawHud reads this icon's width and height, so it must be loaded before mode 4 frames are
     * drawn.
     */
    private Image livesIcon;

    /**
     * Scrolling layers, Constants.SPRITE_COUNT of them. loadImages fills the SPRITE_A, SPRITE_B, 0
     * and SPRITE_C slots, and resetSprites places them.
     */
    private BackgroundStrip[] strips;
    /**
     * Flips once per gameplay frame. With the default actor kind, negative-speed strips move only
     * on frames where it is true.
     */
    private boolean blinkPhase = true;
    public static int[] hitAreaX = new int[7];
    public static int[] hitAreaY = new int[7];

    /**
     * Builds the stage, the core and the background strips. No images are loaded until a level
     * starts.
     */
    public GameScreen() {
        // The engine's current game must already be a Game, because it is cast here.
        this.game = (Game) Engine.currentGame;
        FrameTimer.enabled = true;
        this.canvas = GameCanvas.instance;
        this.game = (Game) Engine.currentGame;
        this.frameCount = 0;
        this.stage = new Stage();

        // The core wraps the canvas and is registered as the stage's player before any other code
        // reads it.
        this.core = new GameCore(this.canvas);
        stage.setPlayer(this.core);
        // The stage starts with the level score that is current when the screen is built.
        this.stage.pendingCount = Game.levelScore;
        // Each slot gets a strip object now, while its image stays null until a level loads.
        this.strips = new BackgroundStrip[Constants.SPRITE_COUNT];
        for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
            this.strips[i] = new BackgroundStrip();
        }
        // The overlay is tied to the game and opened later, when mode 19 moves to mode 20.
        this.overlay = new Overlay(this.game);

    }

    /**
     * Draws one frame. Mode 16 is the loading bar. Every other mode first advances Game.timer and
     * then draws what that mode shows.
     */
    public final void paint(Graphics graphics) {
        if (Game.playState == 16) {
            // loading bar
            graphics.setColor(16369931);
            graphics.fillRect(0, 0, Game.width, Game.height);
            // Twenty-five ticks fill the bar. For example, loadTicks 10 gives 10*100/25 = 40
            // percent. The cap keeps later ticks from going past 100.
            this.loadProgress = (Game.loadTicks * 100) / 25;
            if (this.loadProgress >= 100) {
                this.loadProgress = 100;
            }

            graphics.setColor(16777215);
            // Integer division rounds the width down to whole hundreds and then adds 4. For
            // example, a width of 240 gives 204, which centres at x = (240-204)>>1 = 18.
            int barWidth = Game.width / 100 * 100 + 4;
            int barHeight = 15;
            int barX = (Game.width - barWidth) >> 1;
            // The bar sits 40 pixels above the bottom edge and is 15 pixels tall, with two inset
            // borders drawn inside it.
            int barY = Game.height - 30 - 10;

            graphics.setColor(4276545);
            BaseCanvas.drawBar(graphics, barX, barY, barWidth, barHeight, 15, 15);

            graphics.setColor(1907997);
            BaseCanvas.drawBar(graphics, barX + 1, barY + 1, barWidth - 2, barHeight - 2, 13, 13);

            graphics.setColor(11351153);
            // The fill grows in steps of barWidth/100 pixels per percent. With a barWidth of 204
            // that is 2 pixels, so 100 percent fills 200 of the 202 inner pixels.
            BaseCanvas.drawBar(graphics, barX + 2, barY + 2, this.loadProgress * (barWidth / 100), barHeight - 4, 11, 11);
            // Once full, the screen moves to gameplay mode 4 and both counters return to 0, so the
            // next load starts empty.
            if (this.loadProgress >= 100) {
                Game.playState = 4;
                this.loadProgress = 0;
                Game.loadTicks = 0;
            } else {
                Game.loadTicks++;
            }
        } else {
            // The timer advances only outside the loading mode, so load time is not counted.
            Game.timer.update();
            switch (Game.playState) {
                case 1:
                    drawGame(graphics);
                    break;
                case 2: // menu
                    // Submenus 1 and 3 are drawn over the frozen game view. The other submenus get
                    // only the menu itself.
                    if (menuIndex == 1 || menuIndex == 3) {
                        drawGame(graphics);
                    }
                    menu.paint(graphics, menuIndex);
                    break;
                case 3:
                case 7:
                case 9:
                    break;
                // Gameplay draws the scene first and then runs collisions and world movement. A
                // mode change made during updateEntities takes effect on the next frame.
                case 4: // gameplay
                    drawGame(graphics);
                    updateEntities(graphics);
                    break;
                case 5:
                case 6:
                case 8:
                case 11:
                case 12:
                    drawGame(graphics);
                    break;
                // Final-score screen reached after the last level. Text 75 is followed by
                // Game.totalScore, and keys 8/27 or 21 then choose between the score scene and
                // leaving.
                case 10:
                    clearScreen(graphics);
                    GameCanvas.font.setFrames(GameCanvas.frames);
                    GameCanvas.font.drawString(graphics,
                            GameCanvas.textTable.getString(74),
                            Game.width >> 1, (Game.height >> 1) - 40, Graphics.TOP | Graphics.HCENTER);
                    this.game.drawSoftKeys(39, -1, graphics);
                    graphics.setClip(0, 0, Game.width, Game.height);

                    GameCanvas.font.drawString(graphics,
                            GameCanvas.textTable.getString(75) + Game.totalScore,
                            Game.width >> 1, Game.height >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                // Score scene: the scene updates and draws itself every frame, and its keys are
                // routed separately at the start of onKey.
                case 15:
                    clearScreen(graphics);
                    this.game.scene.update();
                    this.game.scene.paint(graphics);
                    break;
                case 17:
                    clearScreen(graphics);
                    this.game.scene.paintState(graphics, Game.playState);
                    break;
                case 19:
                    clearScreen(graphics);

                    GameCanvas.font.drawString(graphics,
                            GameCanvas.textTable.getString(48),
                            Game.width >> 1, (Game.height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
                    graphics.setClip(0, 0, Game.width, Game.height);
                    game.drawSoftKeys(2, 3, graphics);
                    break;
                // Overlay mode, entered from mode 19. Only the overlay is drawn on a black screen.
                case 20:
                    clearScreen(graphics);
                    this.overlay.render(graphics);
                    break;
                // Level-complete screen, reached from drawGame when a level before the last one
                // ends. Keys 8/27 or 21 call restartLevel to load the level now held in
                // stage.level.
                case 22:
                    clearScreen(graphics);
                    GameCanvas.font.setFrames(GameCanvas.frames);
                    graphics.setClip(0, 0, Game.width, Game.height);
                    // Shows text 76 followed by stage.level, which drawGame has already moved on
                    // to the next level.
                    GameCanvas.font.drawString(graphics,
                            GameCanvas.textTable.getString(76) + " " + this.stage.level,
                            Game.width >> 1, Game.height >> 1, Graphics.TOP | Graphics.HCENTER);

                    this.game.drawSoftKeys(39, -1, graphics);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Called when the screen is shown or interrupted. With interrupted false it builds the menu
     * and sets up a fresh level. With interrupted true during gameplay it pauses into the main
     * menu.
     */
    public final void setActive(boolean interrupted) {
        if (!interrupted) {
            // The menu is rebuilt and laid out first, so showMenu(0, true) has item slots to clear
            // and fill.
            menu = new MenuList(this.game, MenuLayout.menuRows);
            menu.init(6, 4);
            showMenu(0, true);
            // The mode is remembered so that later code can tell which mode this run started in.
            Game.playedMode = Game.subMode;
            // subMode 1 plays the level given by Game.practiceLevel. subMode 0 starts at level 0, or
            // at the saved selection minus one when resuming a saved game.
            if (Game.subMode == 1) {
                this.stage.level = Game.practiceLevel;
                Game.playState = 16;
            } else if (Game.subMode == 0) {
                this.stage.level = 0;
                if (Flags.resumeSaved) {
                    // For example, a saved selection of 2 resumes at level 1. The cast to byte
                    // keeps the value in the type that stage.level uses.
                    this.stage.level = (byte) (Game.selection - 1);
                }
                Game.playState = 16;
                this.canvas.stopEffects();

                if (GameMIDlet.ingameThemeSound) {
                    this.canvas.startEffect((byte) 5);
                }
            }
            // When a later level is pending in subMode 0, its intro text is shown first in mode 12
            // and that level is selected. Key 29 in mode 12 clears pendingLevel and calls this
            // again, which then starts without the intro.
            if (Game.pendingLevel > 0 && Game.subMode == 0) {
                GameCanvas.wrappedText.wrap(GameCanvas.font, GameCanvas.textTable.getString(59), Game.width - (MenuList.gap << 1));
                MenuList.visibleRows = GameCanvas.wrappedText.measure();
                MenuList.baseY = ((Game.height - Game.footerHeight) - MenuList.visibleRows) >> 1;
                Game.playState = 12;
                this.stage.level = Game.pendingLevel;

                this.canvas.stopEffects();
            }
            // prepareLevel has to come before resetSprites, because resetSprites reads the newly
            // loaded strip images for its positions.
            prepareLevel();
            resetSprites();
            // Sets the gameplay frame delay to 37 milliseconds.
            FrameTimer.frameDelay = 37L;
            this.stage.resetTallies();
            this.core.reset();
            this.core.update();
            this.core.load();
            // Score, distance and lives start fresh. In the pending-level case this runs after
            // mode 12 was set, so the intro is still shown first.
            Game.levelScore = 0;
            this.stage.distance = 0;
            this.core.lives = Constants.LIVES_START;
        } else if (Game.playState == 4) {
            this.canvas.stopEffects();
            // playState is set to 18 only so that releaseForState frees the gameplay images. The
            // screen then opens the main menu in mode 2.
            Game.playState = 18;
            releaseForState(Game.playState);
            // Menu images come back before the menu is laid out and drawn in mode 2.
            menu.loadImages();
            showMenu(0, true);

            Game.playState = 2;
        }
    }

    public final void onShown(boolean shown) {
    }

    /**
     * Opens submenu target. A target of -1 means the main menu with its selection cleared. When
     * resetSelection is set, the target's stored item state is cleared before layout.
     */
    private void showMenu(int target, boolean resetSelection) {
        // The font frames are set first, because computeLayout and the wrapping below measure text
        // with this font.
        GameCanvas.font.setFrames(GameCanvas.frames);
        if (target == -1) {
            target = 0;
            menuIndex = 0;
            resetSelection = true;
        }
        menuIndex = target;
        // The row limit and mode are reset each time, so a submenu never keeps the settings of the
        // one shown before it.
        menu.setRowLimit(MenuList.defaultRows);
        menu.resetMode(MenuList.MENU);
        if (resetSelection) {
            menu.items[target].clear();
        }
        // Layout must run after any clear, so a reset selection is laid out from the start.
        menu.computeLayout(5);
        switch (target) {
            case 0: {
                // The second entry is Game.soundTextId, which handleMenuAction toggles between 10 and
                // 11. The same row therefore switches effects off and on.
                int[] items = {
                    22,
                    Game.soundTextId,
                    13,
                    23
                };
                int[] layout = {
                    -1,
                    0,
                    2,
                    3
                };
                int itemsLength = items.length;
                // The row count passed in is the items array's length, which is 4 here. It is then
                // laid out and the canvas selection follows the stored index.
                menu.setItem(target, items, layout, -1, -1, itemsLength, -1, -1, -1, -1);
                menu.layoutItems(target, items, itemsLength);
                // The canvas highlight starts on the row this submenu last had selected, or on the
                // cleared index after a reset.
                GameCanvas.selectedIndex = menu.items[target].index;
                break;
            }
            case 2:
                // Effects stop while the text page is open.
                this.canvas.stopEffects();
                // Each line takes lineHeight plus a quarter of it. For example, a height of 320, a
                // margin of 10 and a lineHeight of 16 give (320-20)/(16+4) = 15 visible lines.
                int maxLines = ((Game.height - (Game.margin << 1)) / (Game.lineHeight + (Game.lineHeight >> 2)));

                String message = GameCanvas.textTable.getString(25) + "\n" +
                        GameCanvas.textTable.getString(26);

                this.canvas.hud.setText(message, maxLines);

                menu.setItem(target, null, null, 13, -1, 0, -1, 0, -1, 1);
                break;
            case 3:
                // Text 45 is wrapped to the screen width less one gap on each side.
                GameCanvas.wrappedText.wrap(GameCanvas.font, GameCanvas.textTable.getString(45), Game.width - (MenuList.gap << 1));
                MenuList.visibleRows = GameCanvas.wrappedText.measure();
                // Centres the measured block above the footer. For example, height 320, footer 20
                // and a measured 60 give baseY = (320-20-60)>>1 = 120.
                MenuList.baseY = ((Game.height - Game.footerHeight) - MenuList.visibleRows) >> 1;

                menu.setItem(target, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            default:
                break;

        }

    }

    /**
     * Routes a key code according to Game.playState. Mode 15 sends keys to the score scene.
     * Otherwise codes 1/18 and 6/24 scroll, 8/27 and 21 confirm in a mode-specific way, and 29
     * backs out.
     */
    public final void onKey(int key) {
        if (Game.playState == 15) {
            switch (key) {
                case 29:
                    // Leaving the score scene saves first and then returns to engine screen 1 with
                    // the main-menu row reset to the top.
                    this.game.scene.saveGame();
                    Flags.mainMenuRow = 0;
                    Game.menuIndex = 0;
                    Engine.switchTo(1, true);
                    releaseImages();
                    break;
                default:
                    // map key codes to ASCII digits and '#'
                    if (key == 16) {
                        key = 48;
                    }
                    if (key == 17) {
                        key = 49;
                    }
                    if (key == 18) {
                        key = 50;
                    }
                    if (key == 19) {
                        key = 51;
                    }
                    if (key == 20) {
                        key = 52;
                    }
                    if (key == 21) {
                        key = 53;
                    }
                    if (key == 22) {
                        key = 54;
                    }
                    if (key == 23) {
                        key = 55;
                    }
                    if (key == 24) {
                        key = 56;
                    }
                    if (key == 25) {
                        key = 57;
                    }
                    // Code 3 becomes '#' and also sets deleteRequested on the scene. Codes not mapped
                    // above pass through unchanged.
                    if (key == 3) {
                        key = 35;
                        this.game.scene.deleteRequested = true;
                    }
                    this.game.scene.handleKey(key);
                    break;
            }
            // The return keeps mode-15 keys out of the general switch below.
            return;
        }
        switch (key) {
            case 1:
            case 18:
                // In mode 2, submenu 2 scrolls the hud text and the other submenus move their
                // selection. Text modes 3, 5, 7, 8 and 9 scroll the hud.
                switch (Game.playState) {
                    case 2:
                        if (menuIndex == 2) {
                            this.canvas.hud.scroll(true);
                        } else {
                            menu.scrollUp(menuIndex);
                        }
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        this.canvas.hud.scroll(true);
                        break;
                }
                break;
            // Codes 2/20 and 5/22 match cases but change nothing.
            case 2:
            case 20:
                switch (Game.playState) {
                    case 4:
                        break;
                    case 2:
                        break;
                }
                break;
            case 5:
            case 22:
                switch (Game.playState) {
                    case 4:
                        break;
                }
                break;
            case 6:
            case 24:
                switch (Game.playState) {
                    case 2:
                        if (menuIndex == 2) {
                            this.canvas.hud.scroll(false);
                        } else {
                            menu.scrollDown(menuIndex);
                        }
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        this.canvas.hud.scroll(false);
                        break;
                }
                break;
            case 8:
            case 27:
                switch (Game.playState) {
                    case 1:
                    case 5:
                        // Modes 1 and 5 resume gameplay, and the soft-key labels are cleared to -1
                        // so nothing stale is shown.
                        Game.playState = 4;
                        Game.leftLabel = -1;
                        Game.rightLabel = -1;
                        break;
                    case 2:
                        handleMenuAction(key);
                        break;
                    case 4:
                        // Pausing from gameplay frees the gameplay images (state 18), loads the
                        // menu images and shows the main menu. The same order is used in setActive
                        // when interrupted.
                        this.canvas.stopEffects();
                        Game.playState = 18;
                        releaseForState(Game.playState);
                        menu.loadImages();
                        showMenu(0, true);
                        Game.playState = 2;
                        break;
                    case 6:
                    case 8:
                    case 9:
                        break;
                    case 10:
                        // With a positive total, the game moves on to the score scene and frees
                        // the level images. With a zero total, it saves and returns to engine
                        // screen 1.
                        if (Game.totalScore > 0) {
                            this.game.scene.start(Game.totalScore);
                            Game.playState = 15;
                            releaseImages();
                        } else {
                            this.game.scene.saveGame();
                            Flags.mainMenuRow = 0;
                            Game.menuIndex = 0;
                            Engine.switchTo(1, true);
                            releaseImages();
                        }
                        break;
                    case 11:
                        continueGame();
                        break;
                    case 12:
                        // Leaves the level intro into the loading bar. The sound effect restarts
                        // only when sound is on and the in-game theme option is set.
                        Game.playState = 16;
                        if (GameCanvas.soundOn) {
                            this.canvas.stopEffects();
                            if (GameMIDlet.ingameThemeSound) {
                                this.canvas.startEffect((byte) 5);
                            }
                        }
                        break;
                    case 17:
                        // Any answer other than "YES" records an entry through game.menu.
                        if (!MenuManager.confirmAnswer.equals("YES")) {
                            this.game.ranking.begin();
                            // An entry is added only when there is pending text. begin and end
                            // still wrap the update either way.
                            if (MenuManager.pendingText != null && MenuManager.pendingText.length() > 0) {
                                this.game.ranking.addEntry(this.game.scene.score, this.game.scene.playerName);
                            }

                            this.game.ranking.end();
                        }
                        break;
                    case 19:
                        // This case is only reached with key 8 or 27, and 8 is excluded, so only
                        // key 27 opens the overlay.
                        if (key != 21 && key != 8) {
                            Game.playState = 20;
                            Overlay.state = 20;
                            this.overlay.open();
                        }
                        break;
                    case 20:
                        break;
                    case 22:
                        // From the level-complete screen the next level loads. restartLevel keeps
                        // stage.level unless it is above 2.
                        restartLevel();
                        break;
                }
                break;
            case 21:
                switch (Game.playState) {
                    case 1:
                    case 5:
                        Game.playState = 4;
                        Game.leftLabel = -1;
                        Game.rightLabel = -1;
                        break;
                    case 2:
                        handleMenuAction(key);
                        break;
                    case 4:
                        // In gameplay this key calls the core's finish directly instead of
                        // pausing.
                        this.core.finish();
                        break;
                    case 6:
                    case 8:
                    case 9:
                        break;
                    case 10:
                        if (Game.totalScore > 0) {
                            this.game.scene.start(Game.totalScore);
                            Game.playState = 15;
                            releaseImages();
                        } else {
                            this.game.scene.saveGame();
                            Flags.mainMenuRow = 0;
                            Game.menuIndex = 0;
                            Engine.switchTo(1, true);
                            releaseImages();
                        }
                        break;
                    case 11:
                        continueGame();
                        break;
                    case 13:
                        break;
                    case 22:
                        restartLevel();
                        break;
                }
                break;
            case 29:
                switch (Game.playState) {
                    case 2:
                        // Back in a submenu goes to its parent and keeps that menu's stored
                        // selection, because resetSelection is false. The main menu has no parent,
                        // so nothing happens there.
                        if (menu.hasParent(menuIndex)) {
                            showMenu(menu.getParent(menuIndex), false);
                        }
                        break;
                    case 9:
                        break;
                    case 11:
                        // A right label of -1 means no right soft key is shown, so the key is
                        // ignored.
                        if (Game.rightLabel != -1) {
                            // Labels are compared by their text, not their id. drawLevelInfo
                            // passes 35 when Game.totalScore is nonzero and 6 when it is 0.
                            if (GameCanvas.textTable.getString(Game.rightLabel).equals(GameCanvas.textTable.getString(35))) {
                                releaseImages();
                                this.game.scene.start(Game.totalScore);
                                Game.playState = 15;
                            } else if (GameCanvas.textTable.getString(Game.rightLabel).equals(GameCanvas.textTable.getString(6))) {
                                Flags.mainMenuRow = 0;
                                Game.menuIndex = 0;
                                Engine.switchTo(1, true);
                                releaseImages();
                            }

                        }
                        break;
                    case 12:
                        // Key 29 in mode 12 drops the pending level. pendingLevel, total and level
                        // are cleared before setActive(false), so the restart begins at the first
                        // level without the intro screen.
                        Game.playState = 4;
                        Game.pendingLevel = 0;
                        this.stage.level = 0;
                        Game.totalScore = 0;
                        this.game.scrollOffset = 0;
                        this.game.scene.saveGame();
                        releaseImages();
                        this.stage.releaseEffects();
                        this.stage.releaseResources();
                        this.stage.resetTallies();
                        setActive(false);
                        if (GameCanvas.soundOn) {
                            this.canvas.stopEffects();
                            if (GameMIDlet.ingameThemeSound) {
                                this.canvas.startEffect((byte) 5);
                            }

                        }

                        break;
                    case 17:
                    case 20:
                        // Leaving from the overlay or ranking modes hides the overlay, drops its
                        // target and marks the game dirty, then returns to engine screen 1.
                        Game.turn = 0;
                        this.overlay.visible = false;
                        this.overlay.pendingTarget = null;
                        Game.dirty = true;
                        Flags.mainMenuRow = 0;
                        Game.menuIndex = 0;
                        Engine.switchTo(1, true);
                        releaseImages();
                        break;
                    case 19:
                        // Mode 19 returns straight to engine screen 1 without opening the overlay.
                        Flags.mainMenuRow = 0;
                        Game.menuIndex = 0;
                        Engine.switchTo(1, true);
                        releaseImages();
                        break;
                }
                break;
        }
    }


    /**
     * Acts on the highlighted row of submenu menuIndex. Submenu 1 fully restarts the current
     * level. In the main menu, text ids 10 and 11 toggle sound and 22 resumes play. Submenu 3
     * quits to engine screen 1. Any other row follows its link to another submenu.
     */
    private void handleMenuAction(int key) {
        boolean handled = false;
        // The on-screen index plus the first visible row gives the absolute row. For example,
        // highlight 1 with the list scrolled by 2 gives row 3.
        menu.items[menuIndex].chosenRow = GameCanvas.selectedIndex + menu.rowIndex[0];
        // A tapped row becomes the selected one, whose link is followed below.
        if (menuIndex == 0) menu.items[0].index = menu.items[0].chosenRow;
        switch (menuIndex) {
            case 1: {
                // Called only with key 8, 21 or 27, so only key 27 passes this check. The other
                // keys return without following a link.
                if (key != 21 && key != 8) {
                    Game.playState = 16;

                    // Mode 4 is set before the rebuild, so the next frame after this reset is
                    // gameplay.
                    Game.playState = 4;
                    // Same steps as a fresh start in setActive: free, reload, place strips, reset
                    // the actor, then zero score and distance and restore lives.
                    releaseImages();
                    this.stage.releaseEffects();
                    this.stage.releaseResources();
                    this.stage.resetTallies();
                    prepareLevel();
                    resetSprites();
                    FrameTimer.frameDelay = 37L;
                    this.stage.resetTallies();
                    this.core.reset();
                    this.core.update();

                    this.core.load();
                    Game.levelScore = 0;
                    this.stage.distance = 0;
                    this.core.lives = Constants.LIVES_START;

                    if (GameCanvas.soundOn) {
                        this.canvas.stopEffects();
                        if (GameMIDlet.ingameThemeSound) {
                            this.canvas.startEffect((byte) 5);
                        }
                    }

                    break;
                }
                return;
            }
            case 0: {
                // Text ids -1 and -2 mark rows with no action, so such rows skip straight to the
                // link handling below.
                int action = menu.cells[menu.items[menuIndex].chosenRow].textId;
                if (action != -1 && action != -2) {
                    switch (menu.cells[menu.items[menuIndex].chosenRow].textId) {
                        case 10:
                            // The row's own text id flips between 10 and 11, so the label changes
                            // the next time the menu is laid out.
                            Game.soundTextId = 11;
                            GameCanvas.soundOn = false;

                            this.canvas.stopEffects();
                            break;
                        case 11:
                            Game.soundTextId = 10;
                            GameCanvas.soundOn = true;

                            this.canvas.stopEffects();
                            // Turning sound back on plays effect 1 right away.
                            this.canvas.startEffect((byte) 1);
                            break;
                        case 22:
                            // handled stops the link handling below, so resuming does not also
                            // open another submenu.
                            handled = true;
                            Game.timer.reset();
                            // Gameplay images are loaded before leaving the menu.
                            // releaseForState(4) then frees only the menu images, so the game view
                            // is ready for the next frame.
                            loadImages();
                            Game.playState = 4;
                            releaseForState(Game.playState);

                            if (GameCanvas.soundOn) {
                                this.canvas.stopEffects();
                                if (GameMIDlet.ingameThemeSound) {
                                    this.canvas.startEffect((byte) 5);
                                }
                            }
                            Game.leftLabel = -1;
                            Game.rightLabel = -1;
                            break;

                    }
                }
                break;
            }
            case 3: {
                if (key != 21 && key != 8) {
                    Flags.mainMenuRow = 0;
                    // Quitting frees both the menu images (4) and the gameplay images (18) before
                    // switching screens. releaseImages then also clears the stage and the core.
                    releaseForState(4);
                    releaseForState(18);
                    Game.menuIndex = 0;
                    Engine.switchTo(1, true);
                    releaseImages();
                    break;
                }
                return;
            }

        }
        // Otherwise the row's link to another submenu is followed, resetting its selection only
        // when that submenu differs from the current one.
        if (!handled && menu.hasLink(menuIndex)) {

            int target = menu.getLink(menuIndex);
            // A link back to the same submenu keeps its selection, and a link to a different one
            // starts it cleared.
            showMenu(target, target != menuIndex);
        }

    }

    /**
     * Key releases match the same code pairs as onKey but change nothing in any mode.
     */
    public final void onKeyRelease(int key) {
        switch (key) {
            case 1:
            case 18:
                switch (Game.playState) {
                    case 4:
                        break;
                }
                break;
            case 2:
            case 20:
                switch (Game.playState) {
                    case 4:
                        break;
                }
                break;
            case 5:
            case 22:
                switch (Game.playState) {
                    case 4:
                        break;
                }
                break;
            case 6:
            case 24:
                switch (Game.playState) {
                    case 4:
                        break;
                }
                break;
        }
    }


    /**
     * Draws one frame for modes 4, 11 and 12. In mode 4 it also moves the strips and steps the
     * actor's state machine. It then checks distance against the level's step thresholds, which
     * can end the level.
     */
    private void drawGame(Graphics graphics) {

        switch (Game.playState) {
            case 11: {

                // Mode 11 draws the frozen scene under the lives or game-over panel.
                drawBackground(graphics);
                drawSprites(graphics);

                drawLevelInfo(graphics);
                break;
            }
            case 4: {
                drawBackground(graphics);
                drawSprites(graphics);
                // frameCount runs from 0 to Game.height and then returns to 0, which keeps the
                // modulo pacing below in range.
                this.frameCount++;
                if (this.frameCount > Game.height) {
                    this.frameCount = 0;
                }
                for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
                    // Positive-speed strips move by their speed every frame. Actor kinds 5, 2 and
                    // 9 move them up, kinds 6 to 8 move them down at double speed, kind 10 holds
                    // them still, and any other kind moves them down.
                    if (this.strips[i].speed > 0) {
                        switch (this.core.actor.kind) {
                            case 5:
                            case 2:
                            case 9:
                                this.strips[i].y -= this.strips[i].speed;
                                break;
                            case 6:
                            case 7:
                            case 8:
                                this.strips[i].y += 2 * this.strips[i].speed;
                                break;
                            case 10:
                                break;
                            default:
                                this.strips[i].y += this.strips[i].speed;
                                break;
                        }
                    } else {
                        // Negative-speed strips move only when frameCount modulo |speed| is
                        // neither 0 nor 1. With a speed of -4 that is frames 2 and 3 of every 4,
                        // and with -7 it is 5 of every 7.
                        if (this.frameCount % Math.abs(this.strips[i].speed) != 0 && this.frameCount % Math.abs(this.strips[i].speed) != 1) {
                            switch (this.core.actor.kind) {
                                case 5:
                                case 2:
                                case 9:
                                    // Moving up, a strip climbs one pixel at a time only while its
                                    // bottom edge is still below the screen.
                                    if (this.strips[i].y + this.strips[i].image.getHeight() > Game.height) {
                                        this.strips[i].y--;
                                    }
                                    break;
                                case 10:
                                    break;
                                default:
                                    // The three steps add up to one pixel down, and only on frames
                                    // where blinkPhase is true.
                                    if (this.blinkPhase) {
                                        this.strips[i].y++;
                                        this.strips[i].y++;
                                        this.strips[i].y--;
                                    }

                                    break;
                            }
                        }
                    }
                    // Wrapping: for downward moves a strip snaps back once y reaches its image
                    // height, and for upward kinds once y reaches 0. resetSpritePosition picks the
                    // new y.
                    switch (this.core.actor.kind) {
                        default:
                            // Only active strips wrap, so the bottom-anchored strips that
                            // resetSprites marks inactive just drift.
                            if (this.strips[i].y >= this.strips[i].image.getHeight()
                                    && this.strips[i].active) {
                                resetSpritePosition(i);
                            }
                            break;
                        case 2:
                        case 5:
                        case 9:
                            if (this.strips[i].y <= 0 && this.strips[i].active) {
                                resetSpritePosition(i);
                            }
                            break;
                    }

                }

                // Flipped after every strip has moved, so all strips share the same phase within a
                // frame.
                this.blinkPhase = !this.blinkPhase;
                switch (this.core.actor.kind) {
                    case 6:
                    case 7:
                    case 8: {
                        // Kinds 6 to 8 take a separate path with a fixed draw sequence and their
                        // own tick handling.
                        int sequence = this.core.actor.kind;
                        switch (this.core.actor.kind) {
                            case 6:
                            case 7:
                            case 8:
                                // States 6 to 8 advance tick up to maxTicks. On the last tick,
                                // state 8 moves runOver from 0 to 1, and the stage steps to its
                                // next frame.
                                if (this.core.tick < this.core.maxTicks) {
                                    // Kinds 6 and 7 refresh the offset and restart their state on
                                    // each tick. Kind 8 only counts ticks.
                                    this.core.tick++;
                                    if (this.core.actor.kind != 8) {
                                        this.core.setOffset(0, this.core.tick);
                                        this.core.start(this.core.actor.kind);
                                    }
                                } else {
                                    this.core.tick = 0;
                                    switch (this.core.actor.kind) {
                                        case 8:
                                            switch (this.core.runOver) {
                                                case 0:
                                                    this.core.runOver = 1;
                                                    break;
                                            }
                                            break;
                                    }
                                    // When the ticks run out, the counter restarts and the core
                                    // moves to its next fast-run step.
                                    this.core.advanceFastRun();

                                }
                                this.core.fastRunTicks++;
                                sequence = 8 - Constants.HEAD_OFFSET;
                                break;
                            default:
                                break;
                        }

                        // Frame advances and then wraps once it reaches count-1. With a count of 4
                        // the frames go 1, 2, 0, 1, 2, 0.
                        this.core.actor.frame++;
                        if (this.core.actor.frame >= this.core.animations.sequences[sequence].count - 1) {
                            this.core.actor.frame = 0;
                        }
                        int drawSequence = 0;
                        switch (this.core.actor.kind) {
                            case 6:
                            case 7:
                            case 8:
                                drawSequence = 8 - Constants.HEAD_OFFSET;
                                break;
                            default:
                                break;
                        }
                        this.core.animations.drawFrame(graphics, Game.drawer, true, drawSequence, this.core.actor.frame, this.core.actor.bounds.x, this.core.actor.bounds.y, 0);
                        break;
                    }
                    default: {
                        // moveDone is cleared every frame and set again only on the frame where a
                        // timed move ends.
                        this.core.moveDone = false;
                        int sequence = this.core.actor.kind;

                        switch (this.core.actor.kind) {
                            case 0:
                                // Kind 0 is pinned to the left margin and kind 3 to the right
                                // margin, both resting at the bottom.
                                this.core.placeSprite(0, Constants.MARGIN_X, Game.height - Constants.MARGIN_Y);
                                this.core.setKind(0);
                                break;
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                // Kinds 1, 2, 4 and 5 run for maxTicks frames, moving by the tick
                                // offset each frame, then call finish and reset the tick.
                                if (this.core.tick < this.core.maxTicks) {
                                    this.core.tick++;
                                    this.core.start(this.core.actor.kind);
                                    this.core.setOffset(0, this.core.tick);
                                } else {
                                    this.core.tick = 0;
                                    this.core.moveDone = true;
                                    this.core.finish();

                                }

                                break;
                            case 3:
                                this.core.placeSprite(3, Game.width - Constants.MARGIN_X - this.core.actor.width, Game.height - Constants.MARGIN_Y);
                                this.core.setKind(3);
                                break;
                            case 9:
                                // Kind 9 holds 10 pixels above the base for DROP_HEIGHT/2 frames
                                // and then finishes. For example, a DROP_HEIGHT of 20 gives 10
                                // waiting frames.
                                this.core.placeSprite(9, this.core.baseX, this.core.baseY - 10);
                                if (this.core.dropTicks < Constants.DROP_HEIGHT / 2) {
                                    this.core.dropTicks++;
                                } else if (this.core.dropTicks >= Constants.DROP_HEIGHT / 2
                                        && this.core.dropTicks <= Constants.DROP_HEIGHT) {
                                    this.core.finish();
                                    this.core.dropTicks = 0;
                                }
                                break;
                            case 10: {
                                // Kind 10 falls 7 pixels per frame. Once its bottom passes the
                                // screen it becomes kind 11, which updateEntities turns into a
                                // lost life.
                                this.core.dropTicks += 7;

                                this.core.placeSprite(10, this.core.baseX, this.core.baseY - 10 + this.core.dropTicks);
                                if (this.core.actor.bounds.y + this.core.actor.bounds.height > Game.height) {
                                    this.core.dropTicks = 0;
                                    this.core.actor.kind = 11;
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // Picks the animation whose frame count limits actor.frame. Kinds 3 to 5
                        // share the sequences of 0 to 2, kinds 9 to 11 use sequence 2, and kinds 1
                        // and 2 keep their own index.
                        switch (this.core.actor.kind) {
                            case 0:
                                sequence = 0;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                sequence = this.core.actor.kind - 3;
                                break;
                            case 6:
                            case 7:
                                sequence = 0;
                                break;
                            case 9:
                            case 10:
                            case 11:
                                sequence = 2;
                                break;
                            default:
                                break;
                        }

                        // The wrap is checked before the increment here, so with a count of 4 the
                        // drawn frame cycles 1, 2, 3.
                        if (this.core.actor.frame >= this.core.animations.sequences[sequence].count - 1) {
                            this.core.actor.frame = 0;
                        }
                        this.core.actor.frame++;
                        boolean mirror = true;
                        int drawSequence;
                        // Kinds 0 to 2 draw their own sequence unmirrored and kinds 3 to 5 draw
                        // the same sequences mirrored. Both record lastState, which later kinds
                        // use to pick a facing.
                        switch (this.core.actor.kind) {
                            case 0:
                            case 1:
                            case 2:
                                mirror = false;
                                drawSequence = this.core.actor.kind;
                                this.core.lastState = this.core.actor.kind;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                this.core.lastState = this.core.actor.kind;
                                drawSequence = this.core.actor.kind - 3;
                                mirror = true;
                                break;
                            case 6:
                                drawSequence = 0;
                                break;
                            case 7:
                                // Kind 7 faces the way state 1 faced when that was the last
                                // recorded state, and is mirrored otherwise.
                                if (this.core.lastState == 1) {
                                    mirror = false;
                                }
                                drawSequence = 0;
                                break;
                            default:
                                // Kinds 8 to 11 draw sequence 2. They are unmirrored after state
                                // 2, mirrored after state 5, and otherwise mirrored, since mirror
                                // starts as true.
                                if (this.core.lastState == 2) {
                                    mirror = false;
                                } else if (this.core.lastState == 5) {
                                    mirror = true;
                                }
                                drawSequence = 2;
                                break;
                        }
                        this.core.animations.drawFrame(graphics, Game.drawer, mirror, drawSequence, this.core.actor.frame, this.core.actor.bounds.x, this.core.actor.bounds.y, 0);
                        break;
                    }
                }
                // Enemies are drawn after the actor, so they appear on top of it.
                this.stage.renderSprites(graphics);
                // levelParams keeps four rows per level, and column 2 is the distance needed to
                // pass each step. For example, level 1 at step 2 reads row (1<<2)+2 = 6.
                if (this.stage.distance > this.stage.levelParams[(this.stage.level << 2) + this.stage.stepIndex][2]) {
                    this.stage.stepIndex++;
                    if (this.stage.stepIndex > 2) {
                        switch (Game.subMode) {
                            case 1:
                                // Practice mode never finishes a level. It stays on step 3 and
                                // keeps comparing against that row.
                                this.stage.stepIndex = 3;
                                break;
                            case 0:
                                // Distance and step restart so the next level begins from its
                                // first threshold.
                                this.stage.distance = 0;
                                this.stage.stepIndex = 0;
                                // Levels 0 and 1 lead to the level-complete screen. Any higher
                                // level ends the run with the final score in mode 10.
                                if (this.stage.level < 2) {
                                    this.canvas.stopEffects();
                                    Game.playState = 22;
                                    // addLevelScore must run before mode++ because it reads the
                                    // finished level. pendingLevel is then moved on to the new
                                    // level.
                                    addLevelScore();

                                    // The finished level is marked done and unlocked before the
                                    // level number moves on.
                                    Game.levelFinished[this.stage.level] = true;
                                    Game.pLevelUnlocked[this.stage.level] = 1;
                                    this.stage.level++;

                                    Game.levelScore = 0;

                                    Game.pendingLevel = this.stage.level;

                                    // game.levelStartTotal keeps the total at the start of the next
                                    // level. continueGame restores Game.totalScore from it after a game
                                    // over.
                                    this.game.levelStartTotal = Game.totalScore;
                                    Game.savedTotal = Game.totalScore;
                                    this.game.scene.saveGame();
                                } else {

                                    this.canvas.stopEffects();
                                    Game.playState = 10;
                                    Game.levelFinished[this.stage.level] = true;
                                    Game.pLevelUnlocked[this.stage.level] = 1;
                                    Game.savedLevel = 0;
                                    Game.savedTotal = 0;
                                    this.game.levelStartTotal = 0;
                                    // Level returns to 0 before addLevelScore, so that call clears
                                    // game.levelStartTotal. The total at that point still includes
                                    // the last level.
                                    this.stage.level = 0;

                                    addLevelScore();
                                    // The end-of-run effect plays only when the in-game theme
                                    // option is off and sound is on.
                                    if (!GameMIDlet.ingameThemeSound && GameCanvas.soundOn) {
                                        this.canvas.stopEffects();
                                        this.canvas.startEffect((byte) 3);
                                    }
                                }
                                break;
                        }

                    }
                }
                // The HUD is drawn last so it stays on top of the scene.
                drawHud(graphics);
                break;
            }
            case 12: {
                drawLevelIntro(graphics);
                break;
            }
        }
    }

    /**
     * Reloads the level in stage.level and shows the loading bar, clamping the level to 2 first so
     * that loadImages finds images for it. Lives return to the start value.
     */
    private void restartLevel() {
        if (this.stage.level > 2) {
            this.stage.level = 2;
        }
        // prepareLevel also frees images, but this first call clears the stage and the core before
        // they are reloaded.
        releaseImages();
        prepareLevel();
        resetSprites();
        this.stage.resetTallies();

        this.core.reset();
        this.core.update();

        this.core.load();

        this.core.lives = Constants.LIVES_START;
        Game.playState = 16;
        if (GameCanvas.soundOn) {
            this.canvas.stopEffects();
            if (GameMIDlet.ingameThemeSound) {
                this.canvas.startEffect((byte) 5);
            }
        }
    }

    /**
     * State 18 drops the gameplay images, meaning the background, the lives icon and every strip
     * image. State 4 drops the menu images. Any other value does nothing.
     */
    private void releaseForState(int state) {
        switch (state) {

            case 18:
                if (this.livesIcon != null) {
                    this.livesIcon = null;
                }
                if (this.background != null) {
                    this.background = null;
                }
                for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
                    if (this.strips[i].image != null) {
                        this.strips[i].image = null;
                    }
                }
                break;
            case 4:
                menu.releaseImages();
                break;


        }

    }

    /**
     * Drops every gameplay image, frees the stage's resources and resets the core. The screen
     * can't draw mode 4 again until prepareLevel runs.
     */
    private void releaseImages() {
        if (this.livesIcon != null) {
            this.livesIcon = null;
        }
        if (this.background != null) {
            this.background = null;
        }
        for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
            if (this.strips[i].image != null) {
                this.strips[i].image = null;
            }
        }
        this.stage.releaseResources();
        this.core.reset();
    }

    /**
     * Frees everything first and then loads, so images left from the previous level are replaced
     * by those for the current stage.level, and one enemy is spawned.
     */
    private void prepareLevel() {
        releaseImages();
        loadImages();

        this.stage.loadImages();
        this.stage.spawnSprite();
    }

    /**
     * Fills only the slots that are null, so a second call does nothing. A level outside 0 to 2
     * leaves the level images null.
     */
    private void loadImages() {
        if (this.background == null) {
            if (this.stage.level == 0) {
                this.background = ImageLoader.loadImage(23552);
            } else if (this.stage.level == 1) {
                this.background = ImageLoader.loadImage(26624);
            } else if (this.stage.level == 2) {
                this.background = ImageLoader.loadImage(24576);
            }

        }
        // SPRITE_A and SPRITE_B get the same image for each level, and resetSprites places them at
        // opposite edges.
        if (this.strips[Constants.SPRITE_A].image == null) {
            if (this.stage.level == 0) {
                this.strips[Constants.SPRITE_A].image = ImageLoader.loadImage(22529);
            } else if (this.stage.level == 1) {
                this.strips[Constants.SPRITE_A].image = ImageLoader.loadImage(13314);
            } else if (this.stage.level == 2) {
                this.strips[Constants.SPRITE_A].image = ImageLoader.loadImage(14338);
            }


        }
        if (this.strips[Constants.SPRITE_B].image == null) {
            if (this.stage.level == 0) {
                this.strips[Constants.SPRITE_B].image = ImageLoader.loadImage(22529);
            } else if (this.stage.level == 1) {

                this.strips[Constants.SPRITE_B].image = ImageLoader.loadImage(13314);
            } else if (this.stage.level == 2) {

                this.strips[Constants.SPRITE_B].image = ImageLoader.loadImage(14338);
            }


        }
        if (this.strips[0].image == null) {
            if (this.stage.level == 0) {
                this.strips[0].image = ImageLoader.loadImage(20480);
            } else if (this.stage.level == 1) {

                this.strips[0].image = ImageLoader.loadImage(27648);
            } else if (this.stage.level == 2) {

                this.strips[0].image = ImageLoader.loadImage(25600);
            }

        }
        if (this.strips[Constants.SPRITE_C].image == null) {
            if (this.stage.level == 0) {
                this.strips[Constants.SPRITE_C].image = ImageLoader.loadImage(20481);


            } else if (this.stage.level == 1) {

                this.strips[Constants.SPRITE_C].image = ImageLoader.loadImage(27649);
            } else if (this.stage.level == 2) {

                this.strips[Constants.SPRITE_C].image = ImageLoader.loadImage(25601);
            }

        }
        // The lives icon does not depend on the level.
        if (this.livesIcon == null) {
            this.livesIcon = ImageLoader.loadImage(18432);

        }
    }


    /**
     * Every strip starts at x 0 and active. The four loaded strips then get their speeds and
     * positions. The images must already be loaded, because their sizes are read here.
     */
    private void resetSprites() {
        for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
            this.strips[i].x = 0;
            this.strips[i].active = true;
        }
        this.strips[Constants.SPRITE_A].speed = Constants.SPEED_A;
        this.strips[Constants.SPRITE_B].speed = Constants.SPEED_B;
        // SPRITE_B is aligned to the right edge. For example, a width of 240 and an image 40 wide
        // give x = 200.
        this.strips[Constants.SPRITE_B].x = Game.width - this.strips[Constants.SPRITE_B].image.getWidth();
        // Strips 0 and SPRITE_C get negative speeds, so they move on the paced schedule in
        // drawGame. They also rest bottom-aligned and are inactive, so they get no wrap copy.
        this.strips[0].speed = -4;
        this.strips[0].y = Game.height - this.strips[0].image.getHeight();
        this.strips[0].active = false;
        this.strips[Constants.SPRITE_C].speed = -7;
        this.strips[Constants.SPRITE_C].active = false;
        this.strips[Constants.SPRITE_C].y = Game.height - this.strips[Constants.SPRITE_C].image.getHeight();
        this.strips[0].image.getWidth();
        this.strips[Constants.SPRITE_C].image.getWidth();
    }

    /**
     * With no lives left, the level restarts from its opening total. Game.totalScore returns to
     * game.levelStartTotal, and score, lives and distance are reset. Otherwise only the actor and the
     * sprites reset, and both distance and level score carry on.
     */
    private void continueGame() {
        // On a game over, the core reloads, the strips are replaced, and play resumes at once in
        // mode 4.
        if (this.core.lives <= 0) {
            this.core.load();
            resetSprites();
            Game.playState = 4;

            this.stage.resetTallies();
            // This undoes the total that addLevelScore added when the last life was lost.
            Game.totalScore = this.game.levelStartTotal;

            Game.levelScore = 0;
            this.core.lives = Constants.LIVES_START;
            this.stage.distance = 0;
            // Clearing spriteCount makes updateEntities spawn a new enemy on the next frame.
            this.stage.spriteCount = 0;
            if (GameCanvas.soundOn) {
                this.canvas.stopEffects();
                if (GameMIDlet.ingameThemeSound) {
                    this.canvas.startEffect((byte) 5);
                }
            }


        } else {
            // With lives left, only the actor and the enemies restart. Level score, distance and
            // total carry on.
            this.core.load();
            resetSprites();
            Game.playState = 4;

            this.stage.spriteCount = 0;
            this.stage.resetTallies();
            if (GameCanvas.soundOn) {
                this.canvas.stopEffects();
                if (GameMIDlet.ingameThemeSound) {
                    this.canvas.startEffect((byte) 5);
                }
            }
        }
    }


    /**
     * subMode 0 adds the level score to the running total and remembers the level, while subMode 1
     * keeps only the last level's score. Finishing level 0 also clears game.levelStartTotal.
     */
    private void addLevelScore() {
        if (Game.subMode == 0) {
            if (this.stage.level == 0) {
                this.game.levelStartTotal = 0;
            }
            // For example, a total of 300 plus a level score of 150 gives 450.
            Game.totalScore += Game.levelScore;
            Game.pendingLevel = this.stage.level;
        } else if (Game.subMode == 1) {
            // Practice replaces the total, so the final-score screen shows only this level's
            // score.
            Game.totalScore = Game.levelScore;
        }
    }


    /**
     * Fills the whole screen with colour 0 before a text-only mode draws over it.
     */
    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.width, Game.height);
    }

    /**
     * Clears an 18-pixel band at the bottom. The distance goes at the bottom right, with the lives
     * icon and its count centred beside it.
     */
    private void drawHud(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, Game.height - 18, Game.width, 18);


        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(graphics, new StringBuffer().append(this.stage.distance).toString(),
                Game.width, Game.height, Graphics.BOTTOM | Graphics.RIGHT);
        // The count text starts 5 pixels short of the icon's right edge. For example, a width of
        // 240 and an icon 16 wide put the icon at x 107 and the text at x 123.
        GameCanvas.font.drawString(graphics,
                new StringBuffer(" x ").append(this.core.lives).toString(),
                (Game.width - this.livesIcon.getWidth()) / 2
                        + (this.livesIcon.getWidth()) - 5,
                Game.height - this.livesIcon.getHeight()
                        - (Game.lineHeight - this.livesIcon.getHeight()), Graphics.TOP | Graphics.LEFT);


        graphics.drawImage(this.livesIcon, (Game.width - this.livesIcon.getWidth()) / 2 - 5, Game.height - this.livesIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        this.game.drawSoftKeys(56, -1, graphics);
    }

    private void drawBackground(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Downward-moving strips restart at the top. Upward kinds 5, 2 and 9 restart at the bottom
     * edge.
     */
    private void resetSpritePosition(int index) {

        switch (this.core.actor.kind) {
            default:
                this.strips[index].y = 0;
                break;
            case 5:
            case 2:
            case 9:
                this.strips[index].y = Game.height;
                break;
        }
    }

    /**
     * Each strip is drawn at its position. An active strip is drawn a second time, ending at its y
     * and clipped to the gap above, so the layer wraps with no hole.
     */
    private void drawSprites(Graphics graphics) {
        for (int i = 0; i < Constants.SPRITE_COUNT; i++) {
            if (i == Constants.SPRITE_B) {
                // SPRITE_B is drawn through Game.drawer instead of drawImage.
                Game.drawer.draw(graphics, this.strips[i].image, this.strips[i].x, this.strips[i].y, 0, 0, this.strips[i].image.getWidth(), this.strips[i].image.getHeight(), 3);
            } else {
                graphics.drawImage(this.strips[i].image, this.strips[i].x, this.strips[i].y, Graphics.TOP | Graphics.LEFT);
            }
            if (this.strips[i].active) {
                // The clip is as high as y. For example, an image 100 tall at y 30 gets its copy
                // drawn at -70, and only rows 0 to 29 show.
                graphics.setClip(this.strips[i].x, 0, this.strips[i].image.getWidth(), this.strips[i].y);
                if (i != Constants.SPRITE_B) {
                    graphics.drawImage(this.strips[i].image, this.strips[i].x, 0 - (this.strips[i].image.getHeight() - this.strips[i].y), Graphics.TOP | Graphics.LEFT);
                } else {
                    Game.drawer.draw(graphics, this.strips[i].image, this.strips[i].x, 0 - (this.strips[i].image.getHeight() - this.strips[i].y), 0, 0, this.strips[i].image.getWidth(), this.strips[i].image.getHeight(), 3);
                }
                // The full-screen clip is restored so that later drawing is not cut off.
                graphics.setClip(0, 0, Game.width, Game.height);
            }
        }
    }

    /**
     * Acts only in mode 4. Every stage sprite is tested against the actor's hit box, then the
     * world moves according to the actor state.
     */
    private void updateEntities(Graphics graphics) {
        switch (Game.playState) {

            case 4: {
                if (this.stage.spriteCount != 0) {
                    // Each live sprite's box is tested against the actor's hit box. The result
                    // depends on both the sprite's kind and the actor's kind.
                    for (int j = 0; j < this.stage.spriteCount; j++) {
                        Bounds bounds = new Bounds();
                        // On level 1, kind 2 sprites are tested against one part of their current
                        // frame, with its top 20 pixels trimmed, and not against the whole box.
                        switch (this.stage.level) {
                            case 1:
                                if (this.stage.sprites[j].kind == 2) {
                                    byte frame = Constants.SPEC_FRAME;
                                    byte part = 0;
                                    if (this.stage.level == 2) {
                                        frame = Constants.SPEC_FRAME_ALT;
                                        part = Constants.SPEC_PART_ALT;
                                    }
                                    int partX = this.stage.tileSet.sequences[2].parts[frame].parts[part].x;
                                    int partY = this.stage.tileSet.sequences[2].parts[frame].parts[part].y;
                                    int tileId = this.stage.tileSet.sequences[2].parts[frame].parts[part].tile;
                                    int frameWidth = this.stage.tileSet.sequences[2].parts[frame].width;
                                    int partWidth = this.stage.tileSet.tiles[0][tileId].width;
                                    int partHeight = this.stage.tileSet.tiles[0][tileId].height;
                                    int hitX = partX + this.stage.sprites[j].bounds.x;
                                    int hitY = partY + this.stage.sprites[j].bounds.y;
                                    if (this.stage.sprites[j].mirrored) {
                                        // Mirroring flips the part inside the frame. For example,
                                        // a frame 40 wide with the part at x 5 and 10 wide gives
                                        // an offset of 40-5-10 = 25.
                                        hitX = this.stage.sprites[j].bounds.x + (frameWidth - partX - partWidth);
                                    }
                                    hitY += 20;
                                    partHeight -= 20;
                                    bounds.set(hitX, hitY, partWidth, partHeight);
                                    if (Stage.intersects(bounds, this.core.actor.hitBox) && this.stage.sprites[j].alive) {
                                        this.core.hit();
                                    } else if (this.stage.sprites[j].throwing) {
                                        int tailFrame = this.stage.sprites[j].frame;
                                        int tailPartX = this.stage.tileSet.sequences[2].parts[tailFrame].parts[1].x;
                                        int tailPartY = this.stage.tileSet.sequences[2].parts[tailFrame].parts[1].y;
                                        int tailTileId = this.stage.tileSet.sequences[2].parts[tailFrame].parts[1].tile;
                                        int tailFrameWidth = this.stage.tileSet.sequences[2].parts[tailFrame].width;
                                        int tailWidth = this.stage.tileSet.tiles[0][tailTileId].width;
                                        int tailHeight = this.stage.tileSet.tiles[0][tailTileId].height;
                                        int tailX = tailPartX + this.stage.sprites[j].bounds.x;
                                        int tailY = tailPartY + this.stage.sprites[j].bounds.y;
                                        if (this.stage.sprites[j].mirrored) {
                                            tailX = this.stage.sprites[j].bounds.x + (tailFrameWidth - tailPartX - tailWidth);
                                        }
                                        bounds.set(tailX, tailY, tailWidth, tailHeight);
                                    }
                                } else {
                                    bounds.x = this.stage.sprites[j].bounds.x;
                                    bounds.y = this.stage.sprites[j].bounds.y;
                                    bounds.width = this.stage.sprites[j].bounds.width;
                                    bounds.height = this.stage.sprites[j].bounds.height;
                                }
                                break;
                            default:
                                bounds.x = this.stage.sprites[j].bounds.x;
                                bounds.y = this.stage.sprites[j].bounds.y;
                                bounds.width = this.stage.sprites[j].bounds.width;
                                bounds.height = this.stage.sprites[j].bounds.height;
                        }
                        // The stage adjusts the box before the main intersection test.
                        this.stage.computeBounds(this.stage.sprites, bounds);
                        if (Stage.intersects(bounds, this.core.actor.hitBox) && this.stage.sprites[j].alive) {
                            switch (this.stage.sprites[j].kind) {
                                case 0:
                                case 3:
                                    // Standing kinds 0 and 3 get hit. Attacking kinds 1, 4, 6, 7
                                    // and 8 kill the sprite. Any other kind uses continue, so the
                                    // loop moves on to the next sprite.
                                    switch (this.core.actor.kind) {
                                        case 0:
                                        case 3:
                                            this.core.hit();
                                            break;
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8:
                                            this.stage.sprites[j].alive = false;
                                            this.stage.sprites[j].showEffect = true;
                                            this.stage.sprites[j].frame = 0;
                                            // Each kill scores 50 and, outside cheat mode, adds to
                                            // that kind's tally. Once the tally reaches
                                            // KILL_THRESHOLD it returns to 0 and the core
                                            // registers the kill.
                                            Game.levelScore += 50;
                                            if (!this.core.cheatMode) {
                                                this.stage.tallies[this.stage.sprites[j].kind].count++;
                                            }
                                            if (this.stage.tallies[this.stage.sprites[j].kind].count >= Constants.KILL_THRESHOLD) {
                                                this.stage.tallies[this.stage.sprites[j].kind].count = 0;
                                                this.core.registerKill(this.stage.sprites[j].kind, this.stage.level);

                                            }
                                            break;
                                        default:
                                            continue;
                                    }
                                    break;

                                case 2:
                                    switch (this.core.actor.kind) {
                                        case 0:
                                        case 3:
                                            this.core.hit();
                                            break;
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8:
                                            // Only in cheat mode is a kind 2 sprite removed.
                                            // Otherwise the 50 points are added on every frame of
                                            // overlap.
                                            if (this.core.cheatMode) {
                                                this.stage.sprites[j].alive = false;
                                                this.stage.sprites[j].showEffect = true;
                                                this.stage.sprites[j].frame = 0;
                                            }
                                            Game.levelScore += 50;
                                            if (!this.core.cheatMode
                                                    && this.stage.sprites[j].kind != 2) {
                                                this.stage.tallies[this.stage.sprites[j].kind].count++;
                                            }
                                            if (this.stage.tallies[this.stage.sprites[j].kind].count >= Constants.KILL_THRESHOLD) {
                                                this.stage.tallies[this.stage.sprites[j].kind].count = 0;
                                                this.core.registerKill(this.stage.sprites[j].kind, this.stage.level);

                                            }
                                            break;
                                        default:
                                            continue;
                                    }
                                    break;

                                case 4:
                                    // A kind 4 sprite hits the actor whatever the actor is doing.
                                    this.core.hit();
                                    break;
                            }
                        }
                    }
                }

                // After the collisions, the world moves by actor kind. Kinds 5, 2 and 9 scroll the
                // sprites and take away distance, kind 10 only takes away distance, and any other
                // kind moves the sprites forward and adds distance.
                switch (this.core.actor.kind) {
                    case 5:
                    case 2:
                    case 9:
                        this.stage.scrollSprites();
                        this.stage.reduceDistance();
                        break;
                    case 11:
                        // Kind 11 means the actor fell off the screen. The lives panel text is
                        // wrapped and centred here, before mode 11 draws it.
                        GameCanvas.wrappedText.wrap(GameCanvas.font, GameCanvas.textTable.getString(60), Game.width - (MenuList.gap << 1));
                        MenuList.visibleRows = GameCanvas.wrappedText.measure();
                        MenuList.baseY = ((Game.height - Game.footerHeight) - MenuList.visibleRows) >> 1;
                        Game.playState = 11;
                        this.core.lives--;
                        // The last life folds the level score into the total at once. continueGame
                        // later restores the total from game.levelStartTotal.
                        if (this.core.lives <= 0) {
                            addLevelScore();

                        }
                        this.stage.reduceDistance();
                        this.canvas.stopEffects();
                        if (!GameMIDlet.ingameThemeSound && GameCanvas.soundOn && this.core.lives <= 0) {
                            this.canvas.stopEffects();
                            this.canvas.startEffect((byte) 4);
                        }
                        break;
                    case 10: {
                        this.stage.reduceDistance();
                        break;
                    }
                    default:
                        this.stage.moveSprites();
                        this.stage.advanceDistance();
                        break;
                }
                break;
            }
            default:
                break;
        }
        // This runs even when no sprite was hit, so the stage is never left empty.
        if (this.stage.spriteCount == 0) {
            this.stage.spawnSprite();
        }
    }

    /**
     * With lives left, shows the remaining count. Otherwise shows the wrapped game-over text. The
     * right soft key is 6 when Game.totalScore is 0 and 35 otherwise, and key 29 in mode 11 reads it
     * back.
     */
    private void drawLevelInfo(Graphics graphics) {
        // Both branches draw the same panel around the centred text block, which reaches gap+2
        // pixels above baseY and is visibleRows plus four gaps tall.
        if (this.core.lives > 0) {
            this.game.drawPanel(graphics, 0, MenuList.baseY - MenuList.gap - 2, Game.width,
                    MenuList.visibleRows + (MenuList.gap << 2));
            GameCanvas.font.drawString(graphics,
                    new StringBuffer(GameCanvas.textTable.getString(77)).append(this.core.lives).toString(), (Game.width >> 1), (Game.height >> 1) - Game.lineHeight, Graphics.TOP | Graphics.HCENTER);
            this.game.drawSoftKeys(58, -1, graphics);
        } else {
            this.game.drawPanel(graphics, 0, MenuList.baseY - MenuList.gap - 2, Game.width, MenuList.visibleRows + (MenuList.gap << 2));
            GameCanvas.font.setFrames(GameCanvas.frames);
            GameCanvas.wrappedText.draw(graphics, MenuList.gap, MenuList.baseY, Graphics.TOP | Graphics.HCENTER);
            if (Game.totalScore == 0) {
                this.game.drawSoftKeys(49, 6, graphics);
            } else {
                this.game.drawSoftKeys(49, 35, graphics);
            }

        }
    }

    /**
     * Mode 12 background: a black screen with the intro text that setActive wrapped and centred.
     */
    private void drawLevelIntro(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.width, Game.height);
        // The panel and text use the baseY and visibleRows that setActive worked out when it
        // wrapped text 59.
        this.game.drawPanel(graphics, 0, MenuList.baseY - MenuList.gap - 2, Game.width, MenuList.visibleRows + (MenuList.gap << 2));
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.wrappedText.draw(graphics, MenuList.gap, MenuList.baseY, Graphics.TOP | Graphics.HCENTER);
        this.game.drawSoftKeys(2, 3, graphics);
    }
}
