package unnamed;

/**
 * The player. actor.kind is its state: 0 and 3 cling to the left and right wall; 1 and 4 jump
 * across, left to right and right to left, over maxTicks frames; 2 and 5 throw it back to the
 * wall it left after a hit in the air; 6 to 8 are the fast run (6 dashes to the middle, 7 runs
 * there, 8 ends it); 9 is hit on a wall, 10 falls and 11 is a lost life. actor.frame is the
 * animation frame, bounds its box, hitBox its hit box.
 */
public final class GameCore {
    // The actor's animations: sequence 0 clings, 1 jumps, 2 is hurt, 3 runs fast.
    private static final int ANIM_DATA = 19457;
    private static final int ANIM_SHEET = 19456;

    Board actor;
    ImageSet animations;
    int lives;
    boolean fast;
    boolean cheatMode;
    /**
     * Set by GameScreen when a timed move has run its maxTicks frames, so finish() lands it.
     */
    boolean moveDone;
    int tick;
    int maxTicks;
    int fastRunTicks;
    int dropTicks;
    int runOver;
    int lastState;
    int baseX;
    int baseY;
    private Offset offset;

    GameCore(GameCanvas canvas) {
        actor = new Board();
        offset = new Offset();
        maxTicks = Constants.JUMP_TICKS;
    }

    /**
     * Drops the animations and clears the state; load() must run before the actor is drawn.
     */
    final void reset() {
        if (animations != null) {
            animations.release();
            animations = null;
        }
        actor.kind = 0;
        clearMoves();
    }

    private void clearMoves() {
        actor.frame = 0;
        fast = false;
        moveDone = false;
        tick = 0;
        fastRunTicks = 0;
        dropTicks = 0;
        runOver = 0;
        lastState = 0;
        setOffset(0, 0);
    }

    /**
     * Sets the level's timing: every jump takes JUMP_TICKS frames.
     */
    final void update() {
        maxTicks = Constants.JUMP_TICKS;
    }

    /**
     * Loads the animations if needed and puts the actor on the left wall, at the start of a level
     * and after a lost life.
     */
    final void load() {
        if (animations == null) {
            animations = new ImageSet();
            animations.loadFrames(ANIM_DATA);
            animations.loadSheet(ANIM_SHEET);
        }
        actor.width = animations.sequences[0].parts[0].width;
        actor.bounds.width = actor.width;
        actor.bounds.height = animations.sequences[0].parts[0].height;
        clearMoves();
        setKind(0);
        placeSprite(0, Constants.MARGIN_X, Game.height - Constants.MARGIN_Y);
    }

    /**
     * Key 5 or a tap jumps from a wall (0 -> 1, 3 -> 4). GameScreen also calls it when a timed
     * move has ended (moveDone): 1 and 5 land on the right wall, 2 and 4 on the left one; and when
     * the hit of state 9 has been held, which starts the fall (10).
     */
    final void finish() {
        switch (actor.kind) {
            case 0:
            case 3:
                tick = 0;
                setOffset(0, 0);
                actor.kind++;
                actor.frame = 0;
                start(actor.kind);
                break;
            case 1:
            case 5:
                if (moveDone) {
                    land(3, Game.width - Constants.MARGIN_X - actor.width);
                }
                break;
            case 2:
            case 4:
                if (moveDone) {
                    land(0, Constants.MARGIN_X);
                }
                break;
            case 9:
                if (dropTicks >= Constants.DROP_HEIGHT / 2) {
                    actor.kind = 10;
                }
                break;
        }
    }

    private void land(int state, int x) {
        tick = 0;
        actor.frame = 0;
        setKind(state);
        placeSprite(state, x, Game.height - Constants.MARGIN_Y);
    }

    /**
     * On a wall (0, 3) the actor is knocked off where it is (9), and falls and loses a life after.
     * In a jump (1, 4) it is thrown back along its path to the wall it left (2, 5), the tick
     * mirrored so it goes on from where it is. Other states are not hurt.
     */
    final void hit() {
        switch (actor.kind) {
            case 0:
            case 3:
                baseX = actor.bounds.x;
                baseY = actor.bounds.y;
                dropTicks = 0;
                actor.frame = 0;
                setKind(9);
                break;
            case 1:
            case 4:
                tick = maxTicks - tick;
                setOffset(0, tick);
                actor.kind++;
                start(actor.kind);
                break;
        }
    }

    /**
     * Places the actor for a timed or fast move at the progress offset.offsetY of maxTicks. The
     * jumps run between the two walls with an arc JUMP_HEIGHT high; 6 dashes from where the run
     * began (baseX, baseY) to the top of that arc in the middle, and 7 stays there.
     */
    final void start(int state) {
        int leftX = Constants.MARGIN_X;
        int rightX = Game.width - Constants.MARGIN_X - actor.width;
        int wallY = Game.height - Constants.MARGIN_Y;
        int p = offset.offsetY;
        int x;
        int y = wallY - Constants.JUMP_HEIGHT * 4 * p * (maxTicks - p) / (maxTicks * maxTicks);
        switch (state) {
            case 1:
            case 5:
                x = leftX + (rightX - leftX) * p / maxTicks;
                break;
            case 2:
            case 4:
                x = rightX - (rightX - leftX) * p / maxTicks;
                break;
            case 6:
                x = baseX + ((leftX + rightX) / 2 - baseX) * p / maxTicks;
                y = baseY + (wallY - Constants.JUMP_HEIGHT - baseY) * p / maxTicks;
                break;
            case 7:
                x = (leftX + rightX) / 2;
                y = wallY - Constants.JUMP_HEIGHT;
                break;
            default:
                return;
        }
        placeSprite(state, x + offset.offsetX, y);
    }

    final void setOffset(int x, int y) {
        offset.offsetX = x;
        offset.offsetY = y;
    }

    final void placeSprite(int state, int x, int y) {
        actor.bounds.x = x;
        actor.bounds.y = y;
        updateHitBox(state);
    }

    final void setKind(int state) {
        actor.kind = (byte) state;
        updateHitBox(state);
    }

    /**
     * Moves the hit box onto the actor: its frame less 6 px at the sides and 4 px at the top and
     * bottom. A hit or falling actor (9 to 11) has none; the box is put off the screen.
     */
    final void updateHitBox(int state) {
        if (state >= 9) {
            actor.hitBox.set(-1000, -1000, 0, 0);
        } else {
            actor.hitBox.set(actor.bounds.x + 6, actor.bounds.y + 4,
                actor.bounds.width - 12, actor.bounds.height - 8);
        }
    }

    /**
     * Steps the fast run when a state's maxTicks are over: 6 -> 7, 7 -> 8 once fastRunTicks has
     * counted FAST_TICKS frames, and 8, once runOver is 1, ends the run: the actor goes on with
     * the second half of a jump toward the wall it was heading for (lastState 1 or 4).
     */
    final void advanceFastRun() {
        switch (actor.kind) {
            case 6:
                actor.kind = 7;
                break;
            case 7:
                if (fastRunTicks >= Constants.FAST_TICKS) {
                    actor.kind = 8;
                }
                break;
            case 8:
                if (runOver == 1) {
                    fast = false;
                    runOver = 0;
                    int state = lastState == 4 ? 4 : 1;
                    tick = maxTicks / 2;
                    setOffset(0, tick);
                    setKind(state);
                    start(state);
                }
                break;
        }
    }

    /**
     * Every KILL_THRESHOLD defeats of one kind: a jumping actor starts a fast run (6), in which
     * nothing hurts it and the world goes at double speed.
     */
    final void registerKill(int kind, int mode) {
        if (fast || (actor.kind != 1 && actor.kind != 4)) {
            return;
        }
        fast = true;
        baseX = actor.bounds.x;
        baseY = actor.bounds.y;
        tick = 0;
        fastRunTicks = 0;
        runOver = 0;
        setOffset(0, 0);
        actor.frame = 0;
        actor.kind = 6;
    }

    /**
     * Every tallyThreshold items caught in the air: 100 bonus points a level number.
     */
    final void award(int kind, int mode) {
        Game.levelScore += 100 * (mode + 1);
    }

    /**
     * An item caught on a wall: 20 points.
     */
    final void collect() {
        Game.levelScore += 20;
    }
}
