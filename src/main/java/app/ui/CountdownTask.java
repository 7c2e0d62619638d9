package app.ui;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    private final TimedView owner;

    CountdownTask(TimedView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.tick > 0) {
            owner.tick--;

        } else if (owner.tick < 0) {
            owner.tick = 0;

        } else {
            ContentPanel content = (ContentPanel) owner.getContent();
            content.update();
        }
    }
}
