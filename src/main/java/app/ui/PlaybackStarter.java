package app.ui;

class PlaybackStarter extends Thread {
    private final Navigator.SeekBar owner;

    PlaybackStarter(Navigator.SeekBar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.navigator.startPlayback();
    }
}
