/*
 * Runs the screen that takes a player's name after a game and draws the tables of top scores. It
 * keeps both tables in record store 1, together with the saved level, the saved total and the
 * level-unlock values. The constructor loads the store into two tables of ScoreEntry rows, one per
 * Game.subMode. start opens name input, update polls it each frame, and on commit the trimmed name
 * goes to insertEntry, which places it, sorts the table and saves through saveGame. paint draws
 * the name entry page, and paintState draws a score table or a ranking list chosen by the mode
 * argument and the current scene. The read order in the constructor and the write order in
 * saveGame must match field for field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends TextInput
{

    private Game game;
    /**
     * Rows per table. The constructor sizes both tables with it and saveGame writes this many rows
     * per mode, so changing it changes the stored record layout, and records saved under the old
     * value would read out of step.
     */
    public static int maxEntries = 10;
    /**
     * Indexed [mode][row], where mode is 0 or 1 as in Game.subMode and a null row is empty; after
     * insertEntry the filled rows sit highest score first.
     */
    private ScoreEntry scores[][];
    public int score = 0;
    private GameCanvas canvas;
    public String playerName;
    /**
     * Start of the current cursor blink cycle, in System.currentTimeMillis units.
     */
    private long blinkStart;
    /**
     * Holds the name length last seen above maxNameLength, or 0, so update can tell when an
     * overlong name has been shortened again.
     */
    private int lastNameLength = 0;
    public static int maxNameLength = 5;
    private Image rightArrow;
    private Image rightArrowPressed;
    private Image leftArrowPressed;
    private Image leftArrow;
    private Image keypadImage;
    private Image keyCursorImage;
    private Engine engine;
    /**
     * Set once insertEntry has placed or tried a score; paintState then marks the entry at
     * ScoreEntry.newSlot and picks its soft keys by this flag.
     */
    public static boolean hasNewEntry;
    /**
     * Counts paints that showed an arrow pressed; once it passes 5, both pressed flags are
     * cleared.
     */
    private int pressCount = 0;
    /**
     * Paint counter that drives the blinking of the new entry in paintState.
     */
    private int blinkCounter = 0;
    
    /**
     * Loads record 1 in the order saveGame writes it: the level byte, the total int, the new-slot
     * byte, three unlock shorts, then each row's name, score and slot for mode 0 and then mode 1.
     * A row with an empty name stays null, and a level counts as finished when its unlock value is
     * nonzero.
     */
    public HighScoreScreen(GameCanvas canvas, Game game)
    {
        super(canvas);
        this.canvas = canvas;
        scores = new ScoreEntry[2][maxEntries];
        this.game = game;
        // The opened store is kept in BaseCanvas.store, and a null result means nothing could be
        // loaded.
        BaseCanvas.storeId = 0;
        if((BaseCanvas.store = BaseCanvas.openStore(1)) != null)
        {
            Game.savedLevel = BaseCanvas.readByte();
            Game.savedTotal = BaseCanvas.readInt();
            ScoreEntry.newSlot = BaseCanvas.readByte();
            for(int level = 0; level < 3; level++)
            {
                // Unlock values are read as shorts, in step with the writeShort calls in saveGame.
                Game.pLevelUnlocked[level] = ByteReader.readShort();
                Game.levelFinished[level] = Game.pLevelUnlocked[level] != 0;
                System.out.println((new StringBuffer("StateCommonData.pLevelUnlocked[i]----load--i")).append(level).append("--").append(Game.pLevelUnlocked[level]).toString());
            }

            System.out.println((new StringBuffer("loadgame.level...")).append(Game.savedLevel).toString());
            for(int currentGameMode = 0; currentGameMode < 2; currentGameMode++)
            {
                for(int index = 0; index < scores[currentGameMode].length; index++)
                {
                    String player = BaseCanvas.readString();
                    int inScore = BaseCanvas.readInt();
                    byte slot = BaseCanvas.readByte();
                    // All three fields of a row are read even when the row is empty, so the next
                    // row starts at the right place in the record.
                    if(!player.equals("") && scores[currentGameMode][index] == null)
                    {
                        scores[currentGameMode][index] = new ScoreEntry();
                        scores[currentGameMode][index].name = player;
                        scores[currentGameMode][index].score = inScore;
                        scores[currentGameMode][index].slot = slot;
                        System.out.println((new StringBuffer("loadgame.level...")).append(currentGameMode).append(" ").append(index).append(" ").append(scores[currentGameMode][index].name).append(" ").append(scores[currentGameMode][index].score).toString());
                    }
                }

            }

            return;
        }
        // With no store, no row is ever created, so both tables stay all null and hasSavedData
        // then depends on Game.savedLevel alone.
        System.out.println("Unable to load");
        for(int gameMode = 0; gameMode < 2; gameMode++)
        {
            for(int index = 0; index < scores[Game.subMode].length; index++)
                if(scores[gameMode][index] != null)
                {
                    ScoreEntry entry = scores[gameMode][index];
                    entry.name = null;
                    entry.score = 0;
                    ScoreEntry.newSlot = 0;
                    entry.slot = 0;
                }
        }

    }
    
    /**
     * Begins name entry for the given score: the cursor starts visible, the text input opens empty
     * and a new Engine is created, and update then drives the input each frame.
     */
    public final void start(int score)
    {
        blinkStart = System.currentTimeMillis();
        cursorVisible = true;
        this.score = score;
        open("");
        engine = new Engine();
    }

    /**
     * Acts only when processInput reports true, and the cursor blink timer below sits inside that
     * same branch.
     */
    public final void update()
    {
        if(processInput())
        {
            playerName = getText();
            // Example with maxNameLength 5: typing a sixth letter sets lastNameLength to 6.
            // Deleting back to five letters makes 6 > 5, so lastNameLength returns to 0 and input
            // restarts from the five-letter text.
            if(playerName.length() > maxNameLength)
                lastNameLength = playerName.length();
            else
            if(lastNameLength > playerName.length())
            {
                lastNameLength = 0;
                open(playerName);
            }
            // Once input is no longer active, the committed text decides the outcome. An empty
            // name, or one starting with a space, reopens empty input; anything else is trimmed
            // and stored for the current subMode.
            if(!isActive())
            {
                playerName = getCommitted();
                System.out.println(playerName);
                if(playerName.equals("") || " ".equals((new StringBuffer()).append(playerName.charAt(0)).toString()))
                    open("");
                else
                    insertEntry(playerName.trim(), score, Game.subMode);
            }
            // cursor blink: hidden after 500 ms, shown again after 1000 ms
            if(System.currentTimeMillis() - blinkStart > 500L && cursorVisible)
                cursorVisible = false;
            else
            if(System.currentTimeMillis() - blinkStart > 1000L)
            {
                blinkStart = System.currentTimeMillis();
                cursorVisible = true;
            }
        }
    }

    /**
     * Draws the name entry page: title, score, prompt, the typed name with a blinking cursor after
     * it, a hint, the soft keys, and a keypad image with the selected key marked.
     */
    public final void paint(Graphics g)
    {
        String title = GameCanvas.textTable.getString(37);
        String scoreText = (new StringBuffer()).append(score).toString();
        String prompt = GameCanvas.textTable.getString(38);
        String name = playerName;
        String hint = GameCanvas.textTable.getString(55);
        // Rows stack downward; with padding 4 and lineHeight 16, the title, score, prompt, name
        // and hint y values are 24, 40, 64, 88 and 124.
        int titleY = 20 + MenuLayout.padding;
        int scoreY = titleY + Game.lineHeight;
        int promptY = scoreY + Game.lineHeight + (MenuLayout.padding << 1);
        int nameY = promptY + Game.lineHeight + (MenuLayout.padding << 1);
        int hintY = nameY + (Game.lineHeight << 1) + MenuLayout.padding;
        GameCanvas.font.setFrames(GameCanvas.frames);
        // Subtraction binds tighter than >>, so this is (width - nameWidth) / 2. The name is
        // centered by hand but drawn LEFT-anchored, so the cursor can sit at nameXStart plus the
        // name width; a width of 240 and a name width of 60 give 90.
        int nameXStart = Game.width - GameCanvas.font.stringWidth(name) >> 1;
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(g, title, Game.width >> 1, titleY, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(g, scoreText, Game.width >> 1, scoreY, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(g, prompt, Game.width >> 1, promptY, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(g, name, nameXStart, nameY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.font.drawString(g, hint, Game.width >> 1, hintY, Graphics.TOP | Graphics.HCENTER);
        if(cursorVisible)
        {
            g.setColor(0xffffff);
            BaseCanvas.drawCursor(g, nameXStart + GameCanvas.font.stringWidth(playerName), nameY, 2, Game.lineHeight);
        }
        // The first soft key gets id 5 only once the name has a character; otherwise -1 is passed.
        if(playerName.length() > 0)
            game.drawSoftKeys(5, 6, g);
        else
            game.drawSoftKeys(-1, 6, g);
        // Both keypad images are loaded on the first paint and then kept.
        if(keypadImage == null)
        {
            keypadImage = ImageLoader.loadImage(37888);
            keyCursorImage = ImageLoader.loadImage(37889);
        }
        int drawX = Game.width - keypadImage.getWidth() >> 1;
        // The image top lands a quarter of the way into the space left below the hint, plus 20
        // pixels.
        int drawY = hintY + (Game.height - hintY - keypadImage.getHeight() >> 2);
        g.drawImage(keypadImage, drawX, drawY + (keypadImage.getHeight() >> 1) + 20, Graphics.VCENTER | Graphics.LEFT);
        // The key cursor is drawn at the selected cell's recorded position, shifted 8 pixels left
        // and 5 pixels up.
        if(GameCanvas.cellSelected)
            g.drawImage(keyCursorImage, GameCanvas.cellX[GameCanvas.selectedCell] - 8, GameCanvas.cellY[GameCanvas.selectedCell] - 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Adds a committed name to the given mode's table, keeps the table sorted highest first, and
     * saves it. slot keeps the row where the entry was first stored, and ScoreEntry.newSlot
     * records that row so the new entry can still be found after sorting.
     */
    private void insertEntry(String name, int newScore, int mode)
    {
        boolean stored = false;
        // Rows fill from the front, so the first null row takes the entry, and its index becomes
        // both its slot and newSlot.
        for(int index = 0; index < scores[mode].length; index++)
            if(scores[mode][index] == null)
            {
                scores[mode][index] = new ScoreEntry();
                scores[mode][index].name = name;
                scores[mode][index].score = newScore;
                scores[mode][index].slot = (byte)index;
                ScoreEntry.newSlot = (byte)index;
                // Both storing branches set the same state: action 5, and pendingLevel 0, which
                // saveGame turns into a zero saved level outside subMode 1. Both also call
                // Engine.switchTo(1, true).
                Flags.action = 5;
                Game.pendingLevel = 0;
                Engine.switchTo(1, true);
                hasNewEntry = true;
                stored = true;
                break;
            }

            else
            if(index == scores[mode].length - 1)
            {
                // table full: the last entry is replaced only by a higher score
                if(scores[mode][index].score < newScore)
                {
                    // After sorting, the last row holds the lowest score. The new name and score
                    // take over that row but keep its slot, so newSlot points at the new entry; a
                    // new 200 over a last 120 replaces it, and the sort below lifts it upward.
                    scores[mode][index].name = name;
                    scores[mode][index].score = newScore;
                    ScoreEntry.newSlot = scores[mode][index].slot;
                }
                else
                    // no row holds the new score, so none is marked
                    ScoreEntry.newSlot = -1;
                // stored is set even when the score did not get in, so the table is still saved,
                // with newSlot at -1.
                Flags.action = 5;
                Game.pendingLevel = 0;
                Engine.switchTo(1, true);
                hasNewEntry = true;
                stored = true;
            }

        // sort by score, highest first
        for(int i = 0; i < scores[mode].length; i++)
        {
            // Exchange sort over every pair, so ten rows take 45 comparisons. Null rows are
            // skipped, and equal scores are never swapped because the test is strict.
            for(int j = i + 1; j < scores[mode].length; j++)
                if(scores[mode][i] != null && scores[mode][j] != null && scores[mode][i].score < scores[mode][j].score)
                {
                    ScoreEntry swap = scores[mode][i];
                    scores[mode][i] = scores[mode][j];
                    scores[mode][j] = swap;
                }

        }

        if(stored)
            saveGame();
    }

    /**
     * Draws the score table for modes 5 and 13, or the ranking list from game.ranking for modes 6
     * and 17, each matched to a scene: 1 for modes 5 and 6, 2 for modes 13 and 17. With nothing to
     * list, it shows text 41 or MenuManager.message instead.
     */
    public final void paintState(Graphics g, int mode)
    {
        int centerX = Game.width >> 1;
        int centerY = Game.height >> 1;
        // Sprites and tiles are reloaded if either one is missing; the title is drawn with the
        // sprite frames.
        if(GameCanvas.sprites == null || GameCanvas.tiles == null)
        {
            GameCanvas.sprites = ImageLoader.loadSprites(2050);
            GameCanvas.tiles = ImageLoader.loadSprites(2049);
        }
        GameCanvas.font.setFrames(GameCanvas.frames);
        int headHeight = GameCanvas.font.getLineHeight();
        GameCanvas.font.setFrames(GameCanvas.frames);
        int rowHeight = GameCanvas.font.getLineHeight();
        // The gap between the two columns is the width of fifteen spaces.
        int gapWidth = GameCanvas.font.stringWidth("               ");
        // sample name and score give the column widths of the table
        int nameWidth = GameCanvas.font.stringWidth("anton");
        int scoreWidth = GameCanvas.font.stringWidth("99999");
        int tableWidth = gapWidth + nameWidth + scoreWidth;
        // The header row sits at headHeight + 10 + rowHeight, and the first score row starts two
        // row heights below it.
        int rowsTop = headHeight + 10 + rowHeight + (rowHeight << 1);
        // (width - tableWidth) / 2 centers the table.
        int tableX = Game.width - tableWidth >> 1;
        String title = null;
        // The title names the local table, upper-cased from label 20 for subMode 0 or label 21
        // otherwise, or uses label 50 for the ranking.
        if(mode == 5 && canvas.sceneManager.getCurrent() == 1 || mode == 13 && canvas.sceneManager.getCurrent() == 2)
        {
            int labelId;
            if(Game.subMode == 0)
                labelId = 20;
            else
                labelId = 21;
            if(mode == 5 && canvas.sceneManager.getCurrent() == 1)
            {
                title = canvas.getLabel(labelId).toUpperCase();
            } else
            {
                title = canvas.getLabel(labelId).toUpperCase();
            }
        } else
        if(mode == 6 && canvas.sceneManager.getCurrent() == 1 || mode == 17 && canvas.sceneManager.getCurrent() == 2)
        {
            title = canvas.getLabel(50);
        }
        GameCanvas.font.setFrames(GameCanvas.sprites);
        GameCanvas.font.drawString(g, title, Game.width >> 1, 10, Graphics.TOP | Graphics.HCENTER);
        // Arrows flank the title only when it differs, ignoring case, from text 50.
        if(!title.toUpperCase().equals(GameCanvas.textTable.getString(50).toUpperCase()))
        {
            int halfTitleWidth = GameCanvas.font.stringWidth(title) >> 1;
            if(leftArrowPressed == null)
                leftArrowPressed = ImageLoader.loadImage(34816);
            if(leftArrow == null)
                leftArrow = ImageLoader.loadImage(34817);
            if(rightArrowPressed == null)
                rightArrowPressed = ImageLoader.loadImage(34822);
            if(rightArrow == null)
                rightArrow = ImageLoader.loadImage(34823);
            // Each arrow sits two arrow widths beyond the title's half width: the left one
            // anchored by its left edge, the right one by its right edge.
            int deltaX = halfTitleWidth + (rightArrow.getWidth() << 1);
            int padding = MenuLayout.padding;
            // Each paint that shows an arrow pressed adds to pressCount, and both flags clear once
            // it passes 5, so a press shows only for a few frames; with one arrow held, that is
            // six paints.
            if(Flags.leftPressed)
            {
                g.drawImage(leftArrowPressed, (Game.width >> 1) - deltaX, padding + 10, Graphics.TOP | Graphics.LEFT);
                pressCount++;
            } else
            {
                g.drawImage(leftArrow, (Game.width >> 1) - deltaX, padding + 10, Graphics.TOP | Graphics.LEFT);
            }
            if(Flags.rightPressed)
            {
                g.drawImage(rightArrowPressed, (Game.width >> 1) + deltaX, padding + 10, Graphics.TOP | Graphics.RIGHT);
                pressCount++;
            } else
            {
                g.drawImage(rightArrow, (Game.width >> 1) + deltaX, padding + 10, Graphics.TOP | Graphics.RIGHT);
            }
            g.setClip(0, 0, Game.width, Game.height);
            // The arrow positions are recorded in cellX and cellY under leftArrowSlot and rightArrowSlot.
            GameCanvas.cellX[GameCanvas.leftArrowSlot] = (Game.width >> 1) - deltaX;
            GameCanvas.cellY[GameCanvas.leftArrowSlot] = 10 + leftArrowPressed.getHeight() / 2;
            GameCanvas.cellX[GameCanvas.rightArrowSlot] = (Game.width >> 1) + deltaX;
            GameCanvas.cellY[GameCanvas.rightArrowSlot] = 10 + leftArrowPressed.getHeight() / 2;
            if(pressCount > 5)
            {
                Flags.leftPressed = false;
                Flags.rightPressed = false;
                pressCount = 0;
            }
        }
        GameCanvas.font.setFrames(GameCanvas.frames);
        String nameHeader = canvas.getLabel(36);
        int nameHeaderWidth = GameCanvas.font.stringWidth(nameHeader);
        String scoreHeader = canvas.getLabel(43);
        int scoreHeaderWidth = GameCanvas.font.stringWidth(scoreHeader);
        // Each header is centered over its column: the column start plus half the difference
        // between the column width and the header width.
        int topNamePos = tableX + (nameWidth - nameHeaderWidth >> 1);
        int topScorePos = tableX + nameWidth + gapWidth + (scoreWidth - scoreHeaderWidth >> 1);
        GameCanvas.font.drawString(g, nameHeader, topNamePos, headHeight + 10 + rowHeight, Graphics.TOP | Graphics.LEFT);
        GameCanvas.font.drawString(g, scoreHeader, topScorePos, headHeight + 10 + rowHeight, Graphics.TOP | Graphics.LEFT);
        // Rows are listed unless their source is empty. For modes 5 and 13 the current table's
        // first row must exist, and for modes 6 and 17 the ranking must have entries.
        if((mode != 5 && mode != 13 || scores[Game.subMode][0] != null) && (mode != 6 && mode != 17 || game.ranking.entryCount != 0))
        {
            int rowsY = rowsTop;
            if(mode == 5 && canvas.sceneManager.getCurrent() == 1 || mode == 13 && canvas.sceneManager.getCurrent() == 2)
            {
                for(int row = 0; row < scores[Game.subMode].length; row++)
                {
                    if(scores[Game.subMode][row] != null)
                    {
                        GameCanvas.font.setFrames(GameCanvas.frames);
                        // The new entry is matched by slot rather than row, because sorting moves
                        // rows. It is marked only while hasNewEntry is set and the table shown
                        // belongs to the mode just played.
                        if(ScoreEntry.newSlot == scores[Game.subMode][row].slot && hasNewEntry && Game.playedMode == Game.subMode)
                        {
                            // the new entry blinks and is marked with a star
                            if(blinkCounter < 7)
                            {
                                // blinkCounter counts paints: the row is drawn while it is below 7
                                // and hidden from 7 up. Once it passes 14 it is set to 0 and the
                                // increment makes it 1, so after the first cycle each cycle is six
                                // shown paints and nine hidden ones.
                                GameCanvas.font.drawString(g, "*", topNamePos - (GameCanvas.font.stringWidth("WWWWW") >> 1) + 5, rowsY + rowHeight * row + 2, Graphics.TOP | Graphics.RIGHT);
                                // Names are centered on the name header's midpoint, and scores are
                                // right-aligned to the table's right edge.
                                GameCanvas.font.drawString(g, scores[Game.subMode][row].name, topNamePos + (nameHeaderWidth >> 1), rowsY + rowHeight * row, Graphics.TOP | Graphics.HCENTER);
                                int drawX = tableX + tableWidth - GameCanvas.font.stringWidth((new StringBuffer()).append(scores[Game.subMode][row].score).toString());
                                GameCanvas.font.drawString(g, (new StringBuffer()).append(scores[Game.subMode][row].score).toString(), drawX, rowsY + rowHeight * row, Graphics.TOP | Graphics.LEFT);
                            } else
                            if(blinkCounter > 14)
                                blinkCounter = 0;
                            blinkCounter++;
                        } else
                        {
                            GameCanvas.font.drawString(g, scores[Game.subMode][row].name, topNamePos + (nameHeaderWidth >> 1), rowsY + rowHeight * row, Graphics.TOP | Graphics.HCENTER);
                            int drawX = tableX + tableWidth - GameCanvas.font.stringWidth((new StringBuffer()).append(scores[Game.subMode][row].score).toString());
                            GameCanvas.font.drawString(g, (new StringBuffer()).append(scores[Game.subMode][row].score).toString(), drawX, rowsY + rowHeight * row, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                // Mode 13 gets soft key 35 only for subMode 0; mode 5 uses 6 or 1 as its second
                // key, depending on hasNewEntry.
                if(mode == 13)
                {
                    if(Game.subMode == 0)
                        game.drawSoftKeys(35, 6, g);
                    else
                        game.drawSoftKeys(-1, 6, g);
                    return;
                }
                if(mode == 5)
                {
                    if(hasNewEntry)
                        game.drawSoftKeys(-1, 6, g);
                    else
                        game.drawSoftKeys(-1, 1, g);
                    return;
                }
                return;
            }
            if(mode == 6 && canvas.sceneManager.getCurrent() == 1 || mode == 17 && canvas.sceneManager.getCurrent() == 2)
            {
                // The ranking is listed only when MenuManager.message is "YES"; any other message
                // is shown alone on a black screen.
                if(MenuManager.message.equals("YES"))
                {
                    for(int row = 0; row < game.ranking.entries.length; row++)
                    {
                        // Ranking rows stop at entryCount even if later array slots are filled,
                        // and the names are left-aligned at the table's edge.
                        if(game.ranking.entries[row] != null && row < game.ranking.entryCount)
                        {
                            GameCanvas.font.setFrames(GameCanvas.frames);
                            GameCanvas.font.drawString(g, game.ranking.entries[row].name, tableX, rowsY + rowHeight * row, Graphics.TOP | Graphics.LEFT);
                            int drawX = tableX + tableWidth - GameCanvas.font.stringWidth((new StringBuffer()).append(game.ranking.entries[row].score).toString());
                            GameCanvas.font.drawString(g, (new StringBuffer()).append(game.ranking.entries[row].score).toString(), drawX, rowsY + rowHeight * row, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    if(mode == 17)
                    {
                        game.drawSoftKeys(-1, 6, g);
                        return;
                    }
                    if(mode == 6)
                    {
                        game.drawSoftKeys(-1, 1, g);
                        return;
                    }
                    return;
                }
                g.setColor(0);
                g.fillRect(0, 0, Game.width, Game.height);
                GameCanvas.font.setFrames(GameCanvas.frames);
                GameCanvas.font.drawString(g, MenuManager.message, Game.width >> 1, Game.height >> 1, Graphics.TOP | Graphics.HCENTER);
                if(mode == 17)
                {
                    game.drawSoftKeys(-1, 6, g);
                    return;
                }
                if(mode == 6)
                    game.drawSoftKeys(-1, 1, g);
            }
            return;
        }
        // With nothing to list, text 41 is shown one line above center for the local table modes,
        // and for the ranking modes when the message is "YES"; otherwise the message is shown on
        // black.
        if(MenuManager.message.equals("YES") && (mode == 6 || mode == 17) || mode == 5 || mode == 13)
        {
            GameCanvas.font.setFrames(GameCanvas.frames);
            int textY = centerY - GameCanvas.font.getLineHeight();
            GameCanvas.font.drawString(g, GameCanvas.textTable.getString(41), centerX, textY, Graphics.TOP | Graphics.HCENTER);
            // Modes other than 5 and 6 put key 6 first, while modes 5 and 6 choose their keys by
            // hasNewEntry.
            if(mode != 5 && mode != 6)
            {
                game.drawSoftKeys(6, -1, g);
                return;
            }
            if(hasNewEntry)
            {
                game.drawSoftKeys(-1, 6, g);
                return;
            }
            game.drawSoftKeys(-1, 1, g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        GameCanvas.font.setFrames(GameCanvas.frames);
        GameCanvas.font.drawString(g, MenuManager.message, Game.width >> 1, Game.height >> 1, Graphics.TOP | Graphics.HCENTER);
        if(mode != 5 && mode != 6)
        {
            game.drawSoftKeys(-1, 6, g);
            return;
        }
        game.drawSoftKeys(-1, 1, g);
    }

    /**
     * Reports true when there is a saved level above 0 or a first row in either table.
     */
    public final boolean hasSavedData()
    {
        boolean flag = false;
        if(Game.savedLevel > 0)
            flag = true;
        for(int mode = 0; mode < 2; mode++)
            if(scores[mode][0] != null)
                flag = true;

        return flag;
    }

    /**
     * Writes the shared state into a fresh 512-byte buffer from offset 0 and stores it as record
     * 1, in exactly the order the constructor reads it back.
     */
    public final void saveGame()
    {
        BaseCanvas.writeOffset = 0;
        BaseCanvas.buffer = new byte[512];
        // Outside mode 1, the saved key is the pending level, and no pending level also zeroes the
        // saved tick.
        if(Game.subMode != 1)
        {
            Game.savedLevel = Game.pendingLevel;
            if(Game.pendingLevel == 0)
                Game.savedTotal = 0;
        }
        BaseCanvas.writeByte(Game.savedLevel);
        BaseCanvas.writeInt(Game.savedTotal);
        BaseCanvas.writeByte(ScoreEntry.newSlot);
        for(int level = 0; level < 3; level++)
            BaseCanvas.writeShort(Game.pLevelUnlocked[level]);

        for(int level = 0; level < 3; level++)
            System.out.println((new StringBuffer("StateCommonData.pLevelUnlocked[i]--save-----")).append(Game.pLevelUnlocked[level]).toString());

        // Every row is written, empty ones as an empty name, score 0 and slot 0. The record
        // therefore always holds maxEntries rows per mode, and the reader, which skips rows with
        // empty names, stays aligned.
        for(int x = 0; x < 2; x++)
        {
            for(int y = 0; y < scores[x].length; y++)
                if(scores[x][y] != null)
                {
                    BaseCanvas.writeString(scores[x][y].name);
                    BaseCanvas.writeInt(scores[x][y].score);
                    BaseCanvas.writeByte(scores[x][y].slot);
                    System.out.println((new StringBuffer("loadgame.level...")).append(x).append(" ").append(y).append(" ").append(scores[x][y].name).append(" ").append(scores[x][y].score).toString());
                } else
                {
                    BaseCanvas.writeString("");
                    BaseCanvas.writeInt(0);
                    BaseCanvas.writeByte((byte)0);
                }

        }

        BaseCanvas.saveRecord(1, BaseCanvas.buffer);
        // After writing, savedTotal takes game.levelStartTotal, so that value is saved only by a
        // later call.
        if(Game.subMode != 1)
            if(Game.pendingLevel == 0)
            {
                Game.savedLevel = Game.pendingLevel;
                Game.savedTotal = 0;
            } else
            {
                Game.savedTotal = game.levelStartTotal;
            }
    }
}
