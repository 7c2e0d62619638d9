package app.ui;

class AsyncRunner2 extends Thread {
    private final Navigator.Worker owner;

    AsyncRunner2(Navigator.Worker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.navigator.refresh();
    }
}
