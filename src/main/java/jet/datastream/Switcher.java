package jet.datastream;

/**
 * A flag handed through the recursive scans of CommFinder, so that a scan
 * can tell its caller to go on (on) or not.
 */
public class Switcher {

    private boolean on;

    public Switcher(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Every scan holding the same object sees the change.
     */
    public void setOn(boolean on) {
        this.on = on;
    }
}
