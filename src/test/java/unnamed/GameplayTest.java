/*
 * Each test starts level 0 afresh in Play and drives it by hand. frames sleeps briefly, calls
 * update unless the loading bar is up, and paints into an off-screen image. Stage and GameCore are
 * read by reflection from the private fields of the game slot, so the tests can set distances,
 * tallies and obstacles directly. Collisions stay off except where obstacleOnActor places one
 * obstacle on the actor and turns them on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Gameplay on the running MIDlet. The canvas loop is suspended and the
 * test paints the frames itself, so every frame is counted.
 */
public class GameplayTest {
    /**
     * Made once at the device's 360x640 size and shared by all tests, since only the game's
     * drawing calls matter, not the pixels.
     */
    private static Graphics g;
    /**
     * stage and core are read again after every startLevel, so they always belong to the level
     * last started.
     */
    private Stage stage;
    private GameCore core;

    @Before
    public void playLevel0() throws Exception {
        Harness.start(false);
        // With the canvas loop suspended, only frames() advances the game; @After lifts the
        // suspension again.
        FrameTimer.setSuspended(true);
        Harness.sleep(100);
        if (g == null)
            g = Image.createImage(360, 640).getGraphics();
        // Nothing collides unless a test says so: the random obstacles leave the actor alone.
        Flags.collisionsOff = true;
        startLevel(0, 0);
        // The level opens behind the loading bar (playState 16) and must reach 4, the playing
        // state, within 30 frames.
        framesUntilMode(4, 30);
    }

    @After
    public void resume() {
        // Flags is static and shared, so collisions are turned back on for the code that runs
        // after this class.
        Flags.collisionsOff = false;
        FrameTimer.setSuspended(false);
    }

    /** Starts Play (subMode 0) with pendingLevel pending, as the main menu does. */
    private void startLevel(int subMode, int pendingLevel) throws Exception {
        Game.mode = 2;
        Game.subMode = (byte) subMode;
        Game.pendingLevel = (byte) pendingLevel;
        // resumeSaved false keeps a saved game from being resumed instead of the pending level.
        Flags.resumeSaved = false;
        Engine.switchTo(2, true);
        // One frame runs before the slot's stage and core are read.
        frames(1);
        // Engine.owner's private slots array holds the scenes by slot; slot 2 is the one the tests
        // check as current during play.
        Engine screen = ((Engine[]) field(Engine.owner, "slots"))[2];
        stage = (Stage) field(screen, "stage");
        core = (GameCore) field(screen, "core");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so each field read must be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // SceneSlots repaints a scene only once its 0 ms deadline has passed.
            Harness.sleep(2);
            // In mode 16 update only asks for a repaint.
            if (Game.playState != 16)
                GameCanvas.instance.update();
            GameCanvas.instance.paint(g);
        }
    }

    private static void framesUntilMode(final int mode, int max) {
        framesUntil(new Harness.Condition() {
            public boolean holds() {
                return Game.playState == mode;
            }
        }, max);
        assertEquals(mode, Game.playState);
    }

    private static void framesUntil(Harness.Condition c, int max) {
        // The condition is checked before each frame, so no frame runs if it already holds; it
        // never fails by itself, so callers assert afterwards.
        for (int i = 0; i < max && !c.holds(); i++)
            frames(1);
    }

    @Test
    public void levelStartsBehindTheLoadingBar() throws Exception {
        startLevel(0, 0);
        // startLevel has run one frame; the bar is still up 20 frames later and clears within 10
        // more, with loadTicks back at 0 and the actor standing (kind 0).
        assertEquals(16, Game.playState);
        frames(20);
        assertEquals(16, Game.playState);
        framesUntilMode(4, 10);
        assertEquals(0, Game.loadTicks);
        assertEquals(0, core.actor.kind);
        int distance = stage.distance;
        frames(10);
        // Each normal frame adds scrollSpeed to distance, so ten frames add ten times it.
        assertEquals(distance + 10 * Constants.scrollSpeed, stage.distance);
    }

    @Test
    public void key5AndTapJumpFromWallToWall() {
        Harness.key(Canvas.KEY_NUM5);
        // 5 starts a jump (kind 1); half the jump's ticks plus one put the actor above the floor
        // line Game.height - MARGIN_Y, and the other half leave it on the right wall (kind 3) with
        // its right edge MARGIN_X from the screen's edge.
        assertEquals(1, core.actor.kind);
        frames(Constants.JUMP_TICKS / 2 + 1);
        assertTrue(core.actor.bounds.y < Game.height - Constants.MARGIN_Y);
        frames(Constants.JUMP_TICKS / 2 + 1);
        assertEquals(3, core.actor.kind);
        assertEquals(Game.width - Constants.MARGIN_X - core.actor.width, core.actor.bounds.x);
        // A tap anywhere, here the screen's centre, jumps back (kind 4); a full jump plus one
        // frame returns the actor to standing at the left margin.
        Harness.tap(180, 300);
        frames(1);
        assertEquals(4, core.actor.kind);
        frames(Constants.JUMP_TICKS + 1);
        assertEquals(0, core.actor.kind);
        assertEquals(Constants.MARGIN_X, core.actor.bounds.x);
    }

    /** Puts the obstacle on the actor, where it is this frame. */
    private void obstacleOnActor(int kind) {
        // Reuses sprite 0 and sets spriteCount to 1, so this obstacle is the only one checked; its
        // 40x40 bounds start at the actor's own top-left corner, so the two overlap.
        Board s = stage.sprites[0];
        s.kind = (byte) kind;
        s.phase = 0;
        s.alive = true;
        s.bounds.set(core.actor.bounds.x, core.actor.bounds.y, 40, 40);
        stage.spriteCount = 1;
        // Collisions turn on last, so frames before this call stay free of hits.
        Flags.collisionsOff = false;
    }

    @Test
    public void wallTouchCostsALifeThenContinue() {
        obstacleOnActor(4);
        // The hit lands on the next frame and the actor falls (kind 9); collisions go off again so
        // the drop meets no second hit, and DROP_HEIGHT / 2 + 1 frames later the actor is in kind
        // 10.
        frames(1);
        assertEquals(9, core.actor.kind);
        Flags.collisionsOff = true;
        frames(Constants.DROP_HEIGHT / 2 + 1);
        assertEquals(10, core.actor.kind);
        // playState 11 waits with one life fewer; the left soft key resumes play at once, the
        // actor standing on the floor line.
        framesUntilMode(11, 40);
        assertEquals(Constants.LIVES_START - 1, core.lives);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(4, Game.playState);
        assertEquals(0, core.actor.kind);
        assertEquals(Game.height - Constants.MARGIN_Y, core.actor.bounds.y);
    }

    @Test
    public void midJumpDefeatScores50AndTallyStartsFastRun() {
        Harness.key(Canvas.KEY_NUM5);
        // One short of the threshold, so this defeat reaches it: the tally resets to 0 and the
        // fast run (kind 6) starts.
        stage.tallies[3].count = Constants.KILL_THRESHOLD - 1;
        // The first frame of a jump draws the actor where it took off.
        obstacleOnActor(3);
        frames(1);
        // A defeat in the air scores 50 and leaves the obstacle dead but still showing its effect.
        assertEquals(50, Game.levelScore);
        assertFalse(stage.sprites[0].alive);
        assertTrue(stage.sprites[0].showEffect);
        assertEquals(0, stage.tallies[3].count);
        assertTrue(core.fast);
        assertEquals(6, core.actor.kind);
        Flags.collisionsOff = true;
        int distance = stage.distance;
        frames(10);
        // During the fast run each frame scrolls twice scrollSpeed, so ten frames add 20 times it.
        assertEquals(distance + 20 * Constants.scrollSpeed, stage.distance);
        framesUntil(new Harness.Condition() {
            public boolean holds() {
                return !core.fast;
            }
        }, Constants.FAST_TICKS + 4 * (Constants.JUMP_TICKS + 1));
        // The run ends at the top of the jump it came from, which goes on to the right wall.
        assertEquals(1, core.actor.kind);
        assertEquals(Game.height - Constants.MARGIN_Y - Constants.JUMP_HEIGHT, core.actor.bounds.y);
    }

    @Test
    public void levelEndShowsNextLevelThenPlaysIt() {
        Game.levelFinished[0] = false;
        stage.stepIndex = 2;
        // Distance just past levelParams[2][2] at stepIndex 2 ends level 0 on the next frame.
        stage.distance = stage.levelParams[2][2] + 1;
        frames(1);
        // playState 22 shows the next level; level and pendingLevel point at 1 before the player
        // answers, and the left soft key brings back the loading bar (16).
        assertEquals(22, Game.playState);
        assertTrue(Game.levelFinished[0]);
        assertEquals(1, stage.level);
        assertEquals(1, Game.pendingLevel);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(16, Game.playState);
        framesUntilMode(4, 30);
        assertEquals(1, stage.level);
        assertEquals(0, stage.distance);
    }

    @Test
    public void pendingLastLevelEndsTheGameInMode10() throws Exception {
        Game.totalScore = 0;
        startLevel(0, 2);
        // A pending level 2 opens on playState 12, and the left soft key goes on to load it.
        assertEquals(12, Game.playState);
        Harness.key(Harness.SOFT_LEFT);
        framesUntilMode(4, 30);
        assertEquals(2, stage.level);
        Game.levelScore = 300;
        stage.stepIndex = 2;
        stage.distance = stage.levelParams[10][2] + 1;
        frames(1);
        assertEquals(10, Game.playState);
        assertTrue(Game.levelFinished[2]);
        // Finishing level 2 adds its 300 to a total of 0 and ends the game in playState 10 rather
        // than 22.
        assertEquals(300, Game.totalScore);
    }

    @Test
    public void gameOverRetriesTheLevelFromItsOpeningTotal() throws Exception {
        // Level 0 always opens at 0, so this plays the pending level 1.
        startLevel(0, 1);
        Harness.key(Harness.SOFT_LEFT);
        framesUntilMode(4, 30);
        Game display = (Game) Engine.currentGame;
        display.levelStartTotal = 100;
        Game.totalScore = 100;
        // The level opened at 100 and has scored 50, so the total reads 150 once the game is lost;
        // retrying puts it back to the opening 100, zeroes the level score and refills the lives.
        Game.levelScore = 50;
        // With one life left, this hit leaves none.
        core.lives = 1;
        obstacleOnActor(4);
        frames(1);
        Flags.collisionsOff = true;
        framesUntilMode(11, 60);
        assertEquals(0, core.lives);
        assertEquals(150, Game.totalScore);
        Harness.key(Harness.SOFT_LEFT);
        assertEquals(4, Game.playState);
        assertEquals(100, Game.totalScore);
        assertEquals(0, Game.levelScore);
        assertEquals(Constants.LIVES_START, core.lives);
        assertEquals(0, stage.distance);
    }

    @Test
    public void intersectsOverlapsStrictlyAcrossAndTouchingDown() {
        Flags.collisionsOff = false;
        Bounds a = new Bounds();
        Bounds b = new Bounds();
        a.set(0, 0, 10, 10);
        b.set(5, 5, 10, 10);
        // b overlaps a from (5, 5) to (10, 10).
        assertTrue(Stage.intersects(a, b));
        b.set(10, 0, 10, 10);
        // Sharing only the edge x = 10 does not count as meeting.
        assertFalse(Stage.intersects(a, b));
        b.set(0, 10, 10, 10);
        // Sharing the edge y = 10 does count, so a touch from below is a hit.
        assertTrue(Stage.intersects(a, b));
        b.set(5, 5, 10, 10);
        Flags.collisionsOff = true;
        // With collisionsOff, intersects answers false even for the overlapping pair.
        assertFalse(Stage.intersects(a, b));
    }

    @Test
    public void distancePassesLevelSteps() {
        stage.stepIndex = 0;
        stage.distance = stage.levelParams[0][2] + 1;
        frames(1);
        assertEquals(1, stage.stepIndex);
        // Passing the first step's threshold moves stepIndex to 1, and the level goes on in
        // playState 4.
        assertEquals(4, Game.playState);
        // Practice (subMode 1) never ends: it stays on the level's last row.
        Game.subMode = 1;
        stage.stepIndex = 2;
        stage.distance = stage.levelParams[2][2] + 1;
        frames(1);
        // In Play the same distance at step 2 ends the level; here stepIndex moves to 3 and
        // playState stays 4.
        assertEquals(3, stage.stepIndex);
        assertEquals(4, Game.playState);
    }
}
