package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
    int stepIndex;
    int spriteCount;
    int distance;
    byte level;
    private int catchCount;
    Counter[] tallies;
    private Image groundImage;
    private Image[] icons;
    private Image[] bannerImages;
    ImageSet tileSet;
    private ImageSet effectSet;
    Board[] sprites;
    private GameCore player;
    int pendingCount;
    private static FastRandom rng;
    int[][] levelParams = new int[][]{
        {1, 0, 8000, 1, 4, 400},
        {1, 8000, 16000, 2, 4, 400},
        {1, 16000, 24000, 2, 4, 300},
        {1, 24000, 32000, 3, 4, 300},
        {1, 400, 8000, 1, 4, 400},
        {1, 8000, 16000, 2, 4, 400},
        {1, 16000, 24000, 2, 4, 300},
        {1, 24000, 32000, 3, 4, 300},
        {1, 400, 8000, 1, 4, 400},
        {1, 8000, 16000, 2, 4, 400},
        {1, 16000, 24000, 2, 4, 300},
        {1, 24000, 32000, 3, 4, 300}
    };
    private int hoverAnimTicks;
    private int slideAnimTicks;
    private int effectFrame;
    private int hoverCountdown;           // Countdown before a waiting sprite starts sliding
    private int pathStart;          // Start X of the sliding path
    private int pathEnd;            // End X of the sliding path

    // Statics

    static {
        new Random();
        rng = new FastRandom();
    }

    //// Constructor ////

    Stage() {

        hoverAnimTicks = 0;
        slideAnimTicks = 0;
        effectFrame = 0;
        // The hover countdown starts full.
        hoverCountdown = Constants.hoverTicks;
        new Game();
        distance = 0;
        catchCount = 0;

        tallies = new Counter[5];
        for (int i = 0; i < 5; i++) {
            tallies[i] = new Counter();
        }

        resetTallies();

        icons = new Image[5];
        bannerImages = new Image[5];

        // Initialize main sprite holder
        sprites = new Board[1];
        for (int i = 0; i <= 0; i++) {
            sprites[0] = new Board();
        }

        new Bounds();
        // slideEndY depends on the current screen height and is set again on every construction.
        Constants.slideEndY = Game.height - 100;
        Constants.itemMaxX = Game.width;

    }

    //// Instance methods ////

    // Reset all tally counters to zero
    final void resetTallies() {
        for (int i = 0; i < 5; i++) {
            tallies[i].count = 0;
        }
    }

    // Advance distance (double speed when fast mode active)
    final void advanceDistance() {
        // Fast mode doubles the distance covered each frame.
        if (!player.fast) {
            distance += Constants.scrollSpeed;
        } else {
            distance += 2 * Constants.scrollSpeed;
        }
    }

    final void spawnSprite() {
        // There is one slot: spriteCount is always 0 or 1.
        spriteCount = 1;

        if (sprites != null) {
            int[] kinds = null;
            boolean[] sides = null;

            switch (level) {
                case 0:
                    kinds = new int[]{4, 2, 2, 3, 3, 0, 0};

                    sides = new boolean[]{
                        true, false,
                        true, false, false,
                        true, false, true
                    };

                    // Kinds 2, 3 and 0 each appear twice and kind 4 once, so kind 4 comes up 1
                    // time in 7 and kind 1 never. Half of each sides table is true. If level is
                    // outside 0..2, no case runs and the previous sprite's kind and side are kept.
                    sprites[0].kind = (byte) kinds[randomIndex(0, kinds.length - 1)];
                    sprites[0].mirrored = sides[randomIndex(0, sides.length - 1)];
                    sprites[0].frame = 0;
                    break;
                case 1:
                    kinds = new int[]{4, 2, 2, 3, 3, 0, 0};

                    sides = new boolean[]{
                        true, false,
                        true, false, false,
                        true, false, true
                    };

                    sprites[0].kind = (byte) kinds[randomIndex(0, kinds.length - 1)];
                    sprites[0].mirrored = sides[randomIndex(0, sides.length - 1)];
                    sprites[0].frame = 0;
                    break;
                case 2:
                    kinds = new int[]{4, 2, 2, 3, 3, 0, 0};

                    sides = new boolean[]{
                        true, false,
                        true, false, false,
                        true
                    };

                    sprites[0].kind = (byte) kinds[randomIndex(0, kinds.length - 1)];
                    sprites[0].mirrored = sides[randomIndex(0, sides.length - 1)];
                    sprites[0].frame = 0;
                    break;
            }

            // Kind 4 hugs one margin using its icon's size, and level 1 shifts it 5 px further out.
            // Kind 3 in level 1 is centred on a margin, so half its width hangs past it. Other
            // kinds get a hit size 10 px smaller than their frame.
            if (sprites[0].kind == 4) {
                if (level == 1) {
                    sprites[0].bounds.x = sprites[0].mirrored
                        ? (Game.width - icons[sprites[0].kind].getWidth() - Constants.margin + 5)
                        : (Constants.margin - 5);
                } else {
                    sprites[0].bounds.x = sprites[0].mirrored
                        ? (Game.width - icons[sprites[0].kind].getWidth() - Constants.margin)
                        : Constants.margin;
                }

                sprites[0].bounds.width = icons[sprites[0].kind].getWidth();
                sprites[0].bounds.height = icons[sprites[0].kind].getHeight();
            } else if (sprites[0].kind == 3 && level == 1) {
                sprites[0].bounds.width = tileSet.sequences[sprites[0].kind].parts[0].width - 10;
                sprites[0].bounds.height = tileSet.sequences[sprites[0].kind].parts[0].height - 10;
                sprites[0].bounds.x = sprites[0].mirrored
                    ? (Constants.margin - sprites[0].bounds.width / 2)
                    : (Game.width - Constants.margin - tileSet.sequences[sprites[0].kind].parts[0].width / 2);
            } else {
                sprites[0].bounds.x = sprites[0].mirrored
                    ? Constants.margin
                    : (Game.width - Constants.margin - tileSet.sequences[sprites[0].kind].parts[0].width);
                sprites[0].bounds.width = tileSet.sequences[sprites[0].kind].parts[0].width - 10;
                sprites[0].bounds.height = tileSet.sequences[sprites[0].kind].parts[0].height - 10;
            }

            // The sprite starts levelParams[level][5] px above the screen (400 for level 0) and
            // scrolls in from there. Only column 5 is read here, with rows chosen by level.
            sprites[0].bounds.y = -1 * levelParams[level][5];
            // phase is reset to 0 for kind 3. alive marks the slot as active.
            sprites[0].phase = 0;
            sprites[0].alive = true;
            sprites[0].throwing = false;
        }
    }

    private static int randomIndex(int min, int max) {
        // The result is always in 0..max. Math.abs comes after %, and the remainder's magnitude is
        // under max + 1. For example, -8 % 7 = -1, which gives 1.
        return Math.abs(rng.nextInt() % (max + 1));
    }

    // Compute bounding box for collision detection
    final void computeBounds(Board[] obstacles, Bounds bounds) {

        switch (level) {
            case 0:
                switch (obstacles[0].kind) {
                    case 0:
                        // Only the fields set here change, and the rest keep what the caller had
                        // in bounds.
                        bounds.x = obstacles[0].bounds.x;
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height;
                        break;
                    case 2:
                        // In level 0, kind 2 trims 30 px from its inner side: the right part when
                        // on the left margin, and the left part otherwise.
                        bounds.x = obstacles[0].mirrored
                            ? Constants.margin
                            : (Game.width - Constants.margin - tileSet.sequences[obstacles[0].kind].parts[0].width + 30);
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width - 30;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height;
                        break;
                    case 3:
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width;
                        break;
                }
                break;

            case 1:
                switch (obstacles[0].kind) {
                    case 0:
                        bounds.x = obstacles[0].bounds.x;
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height;
                        break;
                    case 3:
                        // The box is inset 5 px on each side and 10 px at the top and bottom.
                        bounds.x = obstacles[0].bounds.x + 5;
                        bounds.y = obstacles[0].bounds.y + 10;
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width - 10;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height - 20;
                        break;
                }
                break;

            case 2:
                switch (obstacles[0].kind) {
                    case 0:
                        bounds.x = obstacles[0].bounds.x;
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height;
                        break;
                    case 3:
                        bounds.x = obstacles[0].bounds.x - 2;
                        bounds.y = obstacles[0].bounds.y - 2;
                        bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width + 4;
                        bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height + 4;
                        if (level == 2) {
                            bounds.x = obstacles[0].bounds.x - 10;
                            bounds.y = obstacles[0].bounds.y - 10;
                            bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width + 20;
                            bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height + 20;
                        } else {
                            bounds.x = obstacles[0].bounds.x - 2;
                            bounds.y = obstacles[0].bounds.y - 2;
                            bounds.width = tileSet.sequences[obstacles[0].kind].parts[0].width - 4;
                            bounds.height = tileSet.sequences[obstacles[0].kind].parts[0].height - 4;
                        }
                        break;
                }
                break;
        }
    }

    private static void clearItemImage(Board[] obstacles) {
        if (obstacles[0].itemImage != null) {
            obstacles[0].itemImage = null;
        }
    }

    // Advance animation frame based on level and kind
    private void advanceFrame(Board[] obstacles) {
        switch (obstacles[0].kind) {
            case 0:  // simple loop
                // The frame loops from the last frame back to 0.
                if (obstacles[0].frame < tileSet.sequences[obstacles[0].kind].count - 1) {
                    obstacles[0].frame++;
                } else {
                    obstacles[0].frame = 0;
                }
                break;

            case 2:  // only while itemThrown
                if (obstacles[0].itemThrown) {
                    // Kind 2 plays through once while itemThrown and then hides. Level 1 clears
                    // itemThrown here, because the item flight that would clear it runs only in modes
                    // 0 and 2.
                    if (obstacles[0].frame < tileSet.sequences[obstacles[0].kind].count - 1 && obstacles[0].throwing) {
                        obstacles[0].frame++;
                    } else {
                        if (level == 1 && obstacles[0].itemThrown) {
                            obstacles[0].itemThrown = false;
                        }
                        obstacles[0].frame = 0;
                        obstacles[0].throwing = false;
                    }
                }
                break;

            case 3:  // varies by state and level
                switch (obstacles[0].phase) {
                    case 2:
                        // The frame moves every third tick and stops frameLimit frames short of
                        // the end: 8 in level 0, 12 in level 1, and none in level 2. hoverAnimTicks
                        // wraps after 90, which shifts the every-third phase.
                        hoverAnimTicks++;
                        int frameLimit = 0;
                        if (level == 0) {
                            frameLimit = 8;
                        } else if (level == 1) {
                            frameLimit = 12;
                        }
                        if (obstacles[0].frame < tileSet.sequences[obstacles[0].kind].count - frameLimit && hoverAnimTicks % 3 == 0) {
                            obstacles[0].frame++;
                        }
                        if (hoverAnimTicks > 90) {
                            hoverAnimTicks = 0;
                        }
                        break;
                    case 3:
                        // In level 0 the frame advances every fifth tick, in level 1 every tick, and
                        // in level 2 not at all. slideAnimTicks wraps after 100.
                        slideAnimTicks++;
                        switch (level) {
                            case 0:
                                if (obstacles[0].frame < tileSet.sequences[obstacles[0].kind].count - 1 && slideAnimTicks % 5 == 0) {
                                    obstacles[0].frame++;
                                }
                                break;
                            case 1:
                                if (obstacles[0].frame < tileSet.sequences[obstacles[0].kind].count - 1) {
                                    obstacles[0].frame++;
                                }
                                break;
                        }
                        if (slideAnimTicks > 100) {
                            slideAnimTicks = 0;
                        }
                        break;
                }
                break;
        }
    }

    // Draw the ground image under the sprite and slide it sideways while the player is near
    private void drawHazard(Graphics gfx, Board[] obstacles) {
        int speed = 0;
        int yOffset = 0;
        int sensitivity = 0;

        if (level == 0) {
            speed = 15;
            yOffset = 8;
            sensitivity = 200;
        } else if (level == 1) {
            speed = 10;
            yOffset = 8;
            sensitivity = 400;
        } else {
            speed = 10;
            yOffset = -10;
            sensitivity = 400;
        }

        gfx.drawImage(groundImage, Constants.margin,
            obstacles[0].bounds.y + obstacles[0].bounds.height - yOffset,
            Graphics.TOP | Graphics.LEFT);

        if (obstacles[0].alive) {
            // The slide runs only while the avatar is less than sensitivity px below the sprite,
            // and also whenever the avatar is above it. The bound is checked before each step, so
            // x can overshoot by up to speed - 1 before the direction flips.
            if (player.actor.bounds.y - obstacles[0].bounds.y < sensitivity) {
                if (obstacles[0].mirrored) {
                    if (obstacles[0].bounds.x < Game.width - Constants.margin - obstacles[0].bounds.width) {
                        obstacles[0].bounds.x += speed;
                    } else {
                        obstacles[0].mirrored = !obstacles[0].mirrored;
                    }
                } else {
                    if (obstacles[0].bounds.x > Constants.margin) {
                        obstacles[0].bounds.x -= speed;
                    } else {
                        obstacles[0].mirrored = !obstacles[0].mirrored;
                    }
                }
            }
        }
    }

    private boolean moveHorizontally() {
        boolean dirty;
        // mirrored means the sprite moves right. Fast mode adds 10 px per step. The method returns
        // false once x is past the screen edge in the direction of travel.
        if (dirty = sprites[0].mirrored) {
            if (player.fast) {
                sprites[0].bounds.x += Constants.scrollSpeed + 10;
            } else {
                sprites[0].bounds.x += Constants.scrollSpeed;
            }
            if (sprites[0].bounds.x > Game.width) {
                return false;
            }
        } else {
            if (player.fast) {
                sprites[0].bounds.x -= Constants.scrollSpeed + 10;
            } else {
                sprites[0].bounds.x -= Constants.scrollSpeed;
            }
            if (sprites[0].bounds.x < 0) {
                return false;
            }
        }
        return true;
    }

    // Main render loop for all active sprites
    final void renderSprites(Graphics gfx) {
        for (int idx = 0; idx < spriteCount; idx++) {
            if (!sprites[idx].alive) continue;

            if (sprites[idx].mirrored) {
                // Moving right
                if (sprites[idx].kind != 4) {
                    if (sprites[idx].kind == 0) {
                        drawHazard(gfx, sprites);
                    }
                    // This guard keeps drawFrame from going past the last frame.
                    if (sprites[idx].frame < tileSet.sequences[sprites[idx].kind].count) {
                        tileSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, sprites[idx].kind,
                            sprites[idx].frame, sprites[idx].bounds.x, sprites[idx].bounds.y, 0);
                    }
                } else {
                    // Kind 4 draws bannerImages when mirrored and icons otherwise. loadImages puts
                    // the same image in both.
                    Game.drawer.draw(gfx, bannerImages[sprites[idx].kind],
                        sprites[idx].bounds.x, sprites[idx].bounds.y, 0, 0,
                        bannerImages[sprites[idx].kind].getWidth(),
                        bannerImages[sprites[idx].kind].getHeight(),
                        2);
                }
            } else {
                // Moving left
                if (sprites[idx].kind != 4) {
                    if (sprites[idx].kind == 0) {
                        drawHazard(gfx, sprites);
                    }
                    if (sprites[idx].frame < tileSet.sequences[sprites[idx].kind].count) {
                        tileSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, sprites[idx].kind,
                            sprites[idx].frame, sprites[idx].bounds.x, sprites[idx].bounds.y, 0);
                    }
                } else {
                    gfx.drawImage(icons[sprites[idx].kind],
                        sprites[idx].bounds.x, sprites[idx].bounds.y,
                        Graphics.TOP | Graphics.LEFT);
                }
            }

            // Check whether the player is close enough to release the item
            boolean nearPlayer = sprites[0].kind == 2 && player.actor.kind != 9
                && (sprites[0].bounds.y >= 40 && sprites[0].bounds.y < 60 && level == 0 && player.fast
                    || player.actor.bounds.y - sprites[0].bounds.y >= 110 &&
                    player.actor.bounds.y - sprites[0].bounds.y <= 130 &&
                    (level == 0 || level == 2)
                    || (player.actor.bounds.y - sprites[0].bounds.y >= 110 &
                    player.actor.bounds.y - sprites[0].bounds.y < 130) &&
                    level == 1);

            // Only kind 2 releases an item, and never while the avatar is kind 9. Levels 0 and 2
            // release at a vertical gap of 110..130 inclusive, and level 1 at 110..129. Level 0 in
            // fast mode also releases while the sprite's y is in [40, 60). The itemThrown check
            // limits this to one release per flight.
            if (nearPlayer && !sprites[idx].itemThrown) {
                clearItemImage(sprites);
                sprites[idx].itemThrown = true;
                sprites[idx].throwing = true;


                switch (level) {
                    case 0:
                    case 1:
                        switch (sprites[0].kind) {
                            case 2:
                                sprites[0].itemImage = ImageLoader.loadImage(5123);
                                break;
                        }
                        break;
                    case 2:
                        switch (sprites[0].kind) {
                            case 2:
                                if (sprites[0].mirrored) {
                                    sprites[0].itemImage = ImageLoader.loadImage(10241);
                                } else {
                                    sprites[0].itemImage = ImageLoader.loadImage(10240);
                                }
                                break;
                        }
                        break;
                }

                // Only kind 2 gets here, and the switch above loads its icon in levels 0, 1 and 2.
                // Level 1 sets no start x, since the flight below runs only in levels 0 and 2.
                sprites[0].itemBox.width = sprites[0].itemImage.getWidth();
                sprites[0].itemBox.height = sprites[0].itemImage.getHeight();

                switch (level) {
                    case 0:
                        if (sprites[0].mirrored) {
                            sprites[0].itemBox.x = sprites[0].bounds.x + sprites[0].bounds.width - 5;
                        } else {
                            sprites[0].itemBox.x = sprites[0].bounds.x + 20;
                        }
                        break;
                    case 2:
                        if (sprites[0].mirrored) {
                            sprites[0].itemBox.x = sprites[0].bounds.x + 40;
                        } else {
                            sprites[0].itemBox.x = Game.width - Constants.margin - 60;
                        }
                        break;
                }
            }

            if (sprites[idx].itemThrown && (level == 0 || level == 2)) {


                // The item moves 18 px per frame toward itemMaxX or toward 0, with its y pinned to
                // the sprite's y plus the icon height. Once it passes either limit, the flight
                // ends, itemThrown is cleared and the item image is dropped.
                if (sprites[0].itemBox.x < Constants.itemMaxX && sprites[0].mirrored) {
                    sprites[0].itemBox.x += 18;
                    sprites[0].itemBox.y = sprites[0].bounds.y + sprites[0].itemImage.getHeight();
                    gfx.drawImage(sprites[0].itemImage, sprites[0].itemBox.x, sprites[0].itemBox.y, Graphics.TOP | Graphics.LEFT);
                } else if (sprites[0].itemBox.x > 0 && !sprites[0].mirrored) {
                    sprites[0].itemBox.x -= 18;
                    sprites[0].itemBox.y = sprites[0].bounds.y + sprites[0].itemImage.getHeight();
                    gfx.drawImage(sprites[0].itemImage, sprites[0].itemBox.x, sprites[0].itemBox.y, Graphics.TOP | Graphics.LEFT);
                } else {
                    sprites[0].itemThrown = false;
                    clearItemImage(sprites);
                }

                player.updateHitBox(player.actor.kind);

                // Collision with the thrown item
                if (intersects(sprites[0].itemBox, player.actor.hitBox)) {
                    // A catch ends the flight and sets showEffect, which starts the hit effect in
                    // drawAnimations.
                    sprites[0].itemThrown = false;
                    sprites[0].showEffect = true;
                    sprites[0].frame = 0;
                    catchCount++;
                    clearItemImage(sprites);

                    // Avatar kinds 0 and 3 collect straight away. Other kinds add to the tally
                    // only when not in fast mode.
                    if (player.actor.kind == 0 || player.actor.kind == 3) {
                        player.collect();
                    } else {
                        if (!player.fast) {
                            tallies[sprites[0].kind].count++;
                        }
                    }

                    // Check tally threshold
                    if (tallies[sprites[0].kind].count >= Constants.tallyThreshold) {
                        // The tally is zeroed before award, so counting starts again from scratch
                        // after each award. Tallies are indexed by sprite kind, which must stay
                        // below 5.
                        tallies[sprites[0].kind].count = 0;
                        player.award(sprites[0].kind, level);
                    }
                }
            }

            // Sprite offscreen - unlock
            if (sprites[idx].bounds.y > Game.height) {
                // Sprites below the screen stop drawing on later frames, and their animation
                // restarts at frame 0.
                sprites[idx].alive = false;
                sprites[idx].frame = 0;
            }
            advanceFrame(sprites);
        }

        // Final sprite check and management
        if (spriteCount != 0) {
            // The last sprite is retired by leaving the screen sideways (kind 3 in phase 3) or off
            // the bottom (kinds 0, 2 and 4). A spriteCount of 0 makes a new one spawn in this same
            // frame.
            switch (sprites[spriteCount - 1].kind) {
                case 3:
                    if (sprites[spriteCount - 1].phase == 3) {
                        if (!moveHorizontally()) {
                            sprites[spriteCount - 1].alive = false;
                            spriteCount = 0;
                        }
                    }
                    break;
                case 0:
                case 2:
                case 4:
                    if (sprites[spriteCount - 1].bounds.y > Game.height) {
                        sprites[spriteCount - 1].alive = false;
                        spriteCount = 0;
                    }
                    break;
            }
        }

        if (spriteCount == 0) {
            spawnSprite();
        }

        // Effects are drawn after the sprites so they appear on top.
        drawAnimations(gfx);
    }

    final void releaseEffects() {
        if (effectSet != null) {
            // release comes before the field is nulled, so the set is freed first.
            effectSet.release();
            effectSet = null;
        }
    }

    final void releaseResources() {
        releaseEffects();
        if (groundImage != null) groundImage = null;
        if (tileSet != null) {
            tileSet.release();
            tileSet = null;
        }
        for (int i = 0; i < 5; i++) {
            if (bannerImages[i] != null) bannerImages[i] = null;
        }
        bannerImages = null;
        // The arrays are replaced with empty ones of length 5, so loadImages can fill them again.
        bannerImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            if (icons[i] != null) icons[i] = null;
        }
        icons = null;
        icons = new Image[5];
    }

    // Draw effect animations for sprites with showEffect set
    private void drawAnimations(Graphics gfx) {
        for (int idx = 0; idx < spriteCount; idx++) {
            // Only showEffect sprites are drawn here, and only if alive or not itemThrown.
            // effectFrame is one counter shared by all of them.
            if (!(sprites[idx].showEffect && !sprites[idx].alive) &&
                !(sprites[idx].showEffect && !sprites[idx].itemThrown)) {
                continue;
            }

            int skippedFrames = 0;

            switch (level) {
                case 0:
                case 1:
                    skippedFrames = 0;
                    // Fast mode cuts frames from the end. For example, with a count of 10 it draws
                    // frames 0..7 instead of 0..9, and then resets and clears showEffect.
                    if (player.fast) skippedFrames += 2;

                    if (effectFrame < effectSet.sequences[0].count - skippedFrames && !sprites[idx].alive) {
                        effectSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, 0, effectFrame,
                            sprites[idx].bounds.x, sprites[idx].bounds.y, 0);
                    } else if (effectFrame < effectSet.sequences[0].count - skippedFrames && !sprites[idx].itemThrown) {
                        effectSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, 0, effectFrame,
                            sprites[idx].itemBox.x, sprites[idx].itemBox.y, 0);
                    }

                    if (effectFrame < effectSet.sequences[0].count - 1 - skippedFrames) {
                        effectFrame++;
                    } else if (effectFrame >= effectSet.sequences[0].count - 1 - skippedFrames) {
                        effectFrame = 0;
                        sprites[idx].showEffect = false;
                    }
                    break;

                case 2:
                    skippedFrames = 0;
                    int effectSequence = 0;

                    if (player.fast) skippedFrames += 3;

                    switch (sprites[idx].kind) {
                        // Level 2 takes its effects from tileSet rows 4..6 by kind, and kind 3
                        // drops 4 frames (5 in fast mode). Kind 4 uses row 0.
                        case 0: effectSequence = 4; break;
                        case 2: effectSequence = 5; break;
                        case 3:
                            effectSequence = 6;
                            if (player.fast) {
                                skippedFrames = 5;
                            } else {
                                skippedFrames = 4;
                            }
                            break;
                    }

                    if (effectFrame < tileSet.sequences[effectSequence].count - skippedFrames && !sprites[idx].alive) {
                        tileSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, effectSequence, effectFrame,
                            sprites[idx].bounds.x, sprites[idx].bounds.y, 0);
                    } else if (effectFrame < tileSet.sequences[effectSequence].count - skippedFrames && !sprites[idx].itemThrown) {
                        tileSet.drawFrame(gfx, Game.drawer, sprites[idx].mirrored, effectSequence, effectFrame,
                            sprites[idx].itemBox.x, sprites[idx].itemBox.y, 0);
                    }

                    if (effectFrame < tileSet.sequences[effectSequence].count - 1 - skippedFrames) {
                        effectFrame++;
                    } else if (effectFrame >= tileSet.sequences[effectSequence].count - 1 - skippedFrames) {
                        effectFrame = 0;
                        sprites[idx].showEffect = false;
                    }
                    break;
            }
        }
    }

    final void moveSprites() {

        for (int idx = 0; idx < spriteCount; idx++) {
            switch (sprites[idx].kind) {
                case 3:
                    // Kind 3: phase 0 falls until y > 0. Phase 1 falls
                    // until past slideStartY, then goes to 2, or straight to 3 in fast mode. Phase
                    // 2 hovers. Phase 3 slides down the diagonal and ends the sprite once it
                    // leaves the screen sideways.
                    switch (sprites[idx].phase) {
                        case 0:
                            sprites[idx].frame = 0;
                            if (!player.fast) {
                                sprites[idx].bounds.y += Constants.scrollSpeed;
                            } else {
                                sprites[idx].bounds.y += 2 * Constants.scrollSpeed;
                            }

                            if (sprites[idx].bounds.y > 0) {
                                sprites[idx].phase = 1;
                            }
                            break;

                        case 1:
                            // In level 2 the sprite stops falling and is set to phase 3, but the
                            // check below still sets phase 2 once it is past slideStartY and not
                            // fast.
                            if (level == 2) {
                                sprites[idx].phase = 3;
                            } else {
                                if (!player.fast) {
                                    sprites[idx].bounds.y += Constants.scrollSpeed;
                                } else {
                                    sprites[idx].bounds.y += 2 * Constants.scrollSpeed;
                                }
                            }

                            if (sprites[idx].bounds.y > Constants.slideStartY && !player.fast) {
                                sprites[idx].phase = 2;
                            } else if (player.fast) {
                                sprites[idx].phase = 3;
                            }
                            break;

                        case 2:
                            // The hover lasts hoverTicks + 1 frames, because the swap happens only
                            // once hoverCountdown drops below zero. The counter is shared, and it is
                            // refilled before the next sprite can use it.
                            hoverCountdown--;
                            if (hoverCountdown < 0) {
                                hoverCountdown = Constants.hoverTicks;
                                sprites[idx].phase = 3;
                            }
                            break;

                        case 3:
                            if (sprites[idx].mirrored) {
                                pathStart = Constants.margin;
                                pathEnd = Game.width - (Constants.margin << 1);
                            } else {
                                pathStart = (Game.width - Constants.margin);
                                pathEnd = Constants.margin;
                            }
                            // Y follows the line from (pathStart, slideStartY) to (pathEnd, slideEndY)
                            int rise = Constants.slideEndY - Constants.slideStartY;
                            int run = pathEnd - pathStart;
                            // Y is the line through (pathStart, slideStartY) and (pathEnd,
                            // slideEndY), with each product divided on its own, so both terms
                            // truncate. For example, with pathStart 20, pathEnd 200, rise 90 and x
                            // 110: 90*110/180 = 55, minus 90*20/180 = 10, gives slideStartY + 45.
                            // If run is zero (pathStart equal to pathEnd), the division throws
                            // ArithmeticException.
                            sprites[idx].bounds.y = rise * sprites[idx].bounds.x / run
                                                    - rise * pathStart / run + Constants.slideStartY;

                            if (!moveHorizontally()) {
                                sprites[idx].alive = false;
                                spriteCount = 0;
                            }
                            break;
                    }
                    break;

                case 0:
                case 2:
                case 4:
                    if (!player.fast) {
                        sprites[idx].bounds.y += Constants.scrollSpeed;
                    } else {
                        sprites[idx].bounds.y += 2 * Constants.scrollSpeed;
                    }
                    break;
            }
        }
    }

    // Scroll all sprites upward
    final void scrollSprites() {
        // This moves sprites up by one scrollSpeed, which undoes one normal step of moveSprites.
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].bounds.y -= Constants.scrollSpeed;
        }
    }

    final void loadImages() {
        // Each image loads only while null, so changing level keeps the previous level's images
        // until releaseResources clears them.
        if (icons[4] == null) {
            if (level == 0) {
                icons[4] = ImageLoader.loadImage(21504);
            } else if (level == 1) {
                icons[4] = ImageLoader.loadImage(13312);
            } else if (level == 2) {
                icons[4] = ImageLoader.loadImage(14336);
            }
        }

        if (tileSet == null) {
            tileSet = new ImageSet();
            if (level == 0) {
                tileSet.loadFrames(15361);
                tileSet.loadSheet(15360);
            } else if (level == 1) {
                tileSet.loadFrames(16385);
                tileSet.loadSheet(16384);
            } else if (level == 2) {
                tileSet.loadFrames(17409);
                tileSet.loadSheet(17408);
            }
        }

        // Level 2 sets no filters here, because its effects are drawn from tileSet.
        if (effectSet == null) {

            if (effectSet == null) {
                effectSet = new ImageSet();
            }

            switch (level) {
                case 0:
                    effectSet.loadFrames(5125);
                    effectSet.loadSheet(5121);
                    break;
                case 1:
                    effectSet.loadFrames(9217);
                    effectSet.loadSheet(9216);
                    break;
            }
        }

        if (bannerImages[4] == null) {
            if (level == 0) {
                bannerImages[4] = icons[4];
            } else if (level == 1) {
                bannerImages[4] = icons[4];
            } else if (level == 2) {
                bannerImages[4] = icons[4];
            }
        }

        if (groundImage == null) {
            if (level == 0) {
                groundImage = ImageLoader.loadImage(22528);
            } else if (level == 1) {
                groundImage = ImageLoader.loadImage(13313);
            } else if (level == 2) {
                groundImage = ImageLoader.loadImage(14337);
            }
        }
    }

    final void setPlayer(GameCore p) {
        player = p;
    }

    // Bounds intersection test for collision detection
    static boolean intersects(Bounds a, Bounds b) {
        // While Flags.collisionsOff is set, nothing collides.
        if (Flags.collisionsOff) {
            return false;
        }

        // The horizontal edges must overlap strictly. The vertical test uses >=, so edges that
        // just touch vertically count as a hit.
        if ((a.x + a.width > b.x)
            && (a.x < b.x + b.width)
            && (a.y + a.height >= b.y)
            && (a.y < b.y + b.height)) {

            return true;

        }

        return false;
    }

    final void reduceDistance() {
        // Distance drops by 10 and never goes below 0.
        distance -= 10;
        if (distance <= 0) distance = 0;
    }
}
