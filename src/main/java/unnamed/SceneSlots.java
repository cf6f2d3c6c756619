/*
 * Keeps a fixed array of Engine scenes and tracks which one is current. requestSwitch and
 * setPending only record a target; the next render call carries out the switch. render also
 * repaints the current scene each time its timing delay has passed. While a switch is pending,
 * key, suspend and resume calls are dropped. Before initialize, setSlot, the key calls, suspend,
 * resume and render return without effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneSlots {
    private Engine[] slots = null;
    /**
     * Index of the active slot, or -1 before the first switch; pending is -1 when no switch is
     * waiting.
     */
    private int current = -1;
    private int pending = -1;
    private boolean renderOnSwitch = false;
    private boolean ready = false;
    /**
     * Time in ms of the next timed repaint; -1 means none is scheduled.
     */
    private long deadline = -1L;

    /**
     * Only the first call takes effect. Later calls keep the existing slots and the static
     * Engine.owner and Engine.currentGame.
     */
    public final void initialize(int slotCount, Object gameRef) {
        if (this.slots == null) {
            Engine.owner = this;
            Engine.currentGame = gameRef;
            this.slots = new Engine[slotCount];
        }
    }

    /**
     * config is copied field by field, so later changes to it do not reach the engine. Replacing
     * the current slot's engine leaves current unchanged.
     */
    public final void setSlot(int index, Engine engine, FrameTiming config) {
        if (slots == null || engine == null || index < 0 || index >= slots.length) return;
        if (engine.equals(slots[index])) return;

        if (slots[index] != null) {
            slots[index] = null;
        }
        slots[index] = engine;

        if (config != null) {
            FrameTiming timing = engine.timing;
            timing.delay = config.delay;
            timing.timed = config.timed;
            timing.pausing = config.pausing;
            timing.restart = config.restart;
            timing.remove = config.remove;
            timing.reset = config.reset;
        }
    }

    public final void requestSwitch(int index, boolean render) {
        pending = index;
        renderOnSwitch = render;
    }

    public final int getCurrent() { return (slots != null && current >= 0) ? current : -1; }

    final void setPending(int index, boolean renderNow) {
        pending = index;
        renderOnSwitch = renderNow;
    }

    public final void pressKey(int flag) {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;
        // Flag f maps to bit f - 0x10, so 0x1B sets bit 11. Codes below 0x10 give a negative shift
        // count, which Java masks to five bits, so flag 1 sets bit 17. onKey runs after the mask
        // update.
        slots[current].keyMask |= (1 << (flag - 0x10));
        slots[current].onKey(flag);
    }

    public final void releaseKey(int flag) {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;
        Engine engine = slots[current];
        engine.keyMask &= ~(1 << (flag - 0x10));
        engine.onKeyRelease(flag);
    }

    public final void suspend() {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;
        deadline = -1L;
        slots[current].setPaused(true);
    }

    /**
     * With reset, held keys are cleared and resetPending is raised; with restart, the next timed
     * repaint is scheduled one delay from now.
     */
    public final void resume() {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;
        slots[current].setActive(true);
        if (slots[current].timing.reset) {
            slots[current].keyMask = 0;
            slots[current].resetPending = true;
        }
        if (slots[current].timing.restart) {
            scheduleTimer();
        }
    }

    public final void render(Graphics g) {
        if (slots == null) return;

        // A pending switch takes up the whole call. The outgoing scene is unpaused if it uses
        // pausing and dropped if it uses remove. An empty or out-of-range target leaves current as
        // it was, and pending is cleared either way.
        if (pending >= 0) {
            deadline = -1L;
            if (current >= 0 && slots[current] != null) {
                if (slots[current].timing.pausing) {
                    slots[current].setPaused(false);
                }
                if (slots[current].timing.remove) {
                    slots[current] = null;
                }
            }
            if (pending < slots.length && slots[pending] != null) {
                current = pending;
                if (slots[current].timing.reset) {
                    slots[current].keyMask = 0;
                    slots[current].resetPending = true;
                }
                if (slots[current].timing.pausing) {
                    slots[current].setActive(false);
                }
                // Without renderOnSwitch nothing is painted and deadline stays -1, so the new
                // scene gets no timed repaint until something schedules one.
                if (renderOnSwitch) {
                    slots[current].paint(g);
                    scheduleTimer();
                }
            }
            pending = -1;
            return;
        }

        // Example: a 70 ms delay scheduled at 1000 gives deadline 1070. A render at 1071 paints
        // and moves the deadline to 1141, while one at exactly 1070 does nothing. A scene without
        // timed has its deadline dropped instead.
        if (current < 0 || deadline < 0L) return;
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        if (remaining < 0) {
            if (slots[current].timing.timed) {
                slots[current].paint(g);
                scheduleTimer();
            } else {
                deadline = -1L;
            }
        }
    }

    private void scheduleTimer() {
        deadline = System.currentTimeMillis() + (slots[current].timing.delay);
    }
}
