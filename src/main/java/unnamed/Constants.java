package unnamed;

/**
 * The numbers of a level, chosen for the 360x640 screen. The walls are the 30 px strips at both
 * edges (SPRITE_A left, SPRITE_B right); the actor, 40x48, clings to them 200 px above the bottom,
 * at y 440, and the obstacles come down along them. At 37 ms a frame, scrollSpeed 10 covers a
 * level's 24000 distance in about 90 s.
 */
public final class Constants {
    // GameScreen's background strips: sprite 0 and SPRITE_C lie at the bottom, A and B are the
    // walls, scrolling with the obstacles.
    static final int SPRITE_COUNT = 4;
    static final int SPRITE_A = 1;
    static final int SPRITE_B = 2;
    static final int SPRITE_C = 3;
    static final byte SPEED_A = 10;
    static final byte SPEED_B = 10;

    static final int LIVES_START = 3;
    // Sequence 8 - HEAD_OFFSET = 3 of the actor's animations is the fast run.
    static final int HEAD_OFFSET = 5;
    // The actor clings at x MARGIN_X from either edge and at y Game.height - MARGIN_Y.
    static final int MARGIN_X = 30;
    static final int MARGIN_Y = 200;
    // A hit actor holds DROP_HEIGHT / 2 frames (state 9) before it falls.
    static final int DROP_HEIGHT = 24;
    // Defeats of one kind that start a fast run (GameCore.registerKill).
    static final int KILL_THRESHOLD = 3;
    // The speed factor of fast mode; Stage and GameScreen write it as 2.
    static final byte STEP_WIDTH = 2;
    // The part of kind 2's frame that hurts on level 1 (the body, frame 0 part 0).
    static final byte SPEC_FRAME = 0;
    static final byte SPEC_FRAME_ALT = 1;
    static final byte SPEC_PART_ALT = 1;

    // GameCore: a jump across takes JUMP_TICKS frames and rises JUMP_HEIGHT px at its middle; a
    // fast run lasts about FAST_TICKS frames.
    static final int JUMP_TICKS = 12;
    static final int JUMP_HEIGHT = 60;
    static final int FAST_TICKS = 80;

    // Stage: kind 3 hovers hoverTicks + 1 frames at slideStartY, then slides down to slideEndY
    // (set by Stage to Game.height - 100). Items fly up to itemMaxX (Stage sets Game.width).
    static int hoverTicks = 20;
    static int slideStartY = 160;
    static int slideEndY;
    static int itemMaxX;
    // The wall width: obstacles hug it.
    static int margin = 30;
    static byte scrollSpeed = 10;
    // Items caught in the air that earn an award (GameCore.award).
    static int tallyThreshold = 3;
}
