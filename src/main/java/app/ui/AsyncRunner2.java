package app.ui;

class AsyncRunner2 extends Thread {
    private final Navigator.SeekBar owner;

    AsyncRunner2(Navigator.SeekBar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.navigator.startPlayback();
    }
}
