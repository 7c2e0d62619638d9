/*
 * Counts down the owner's tick on each timer run and clamps negative values to zero; once tick is
 * zero, every run refreshes the owner's scroll content.
 */
package app.ui;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    private final TransferFlow owner;

    CountdownTask(TransferFlow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.tick > 0) {
            owner.tick--;

        } else if (owner.tick < 0) {
            owner.tick = 0;

        } else {
            ScrollContainer content = (ScrollContainer) owner.getContent();
            content.update();
        }
    }
}
