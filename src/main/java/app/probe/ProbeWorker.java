package app.probe;

/**
 * Resizes the PW spectrum after its column count changed, off the UI thread; new columns are
 * taken again once it clears rebuilding.
 */
public final class ProbeWorker extends Thread {
    public final ProbeConfig config;

    public ProbeWorker(ProbeConfig config) {
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            config.rebuild();
        } finally {
            config.rebuilding = false;
        }
    }
}
