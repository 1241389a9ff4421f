package jet.datastream;

import java.io.DataInputStream;
import java.io.InputStream;

import jet.util.VersionControlable;

/**
 * Reads result objects written in the given stream version (0: the
 * current one).
 */
public class VersionedDataInput extends DataInputStream implements VersionControlable {

    /**
     * 0 stands for the current version; getVersion hands the value to whatever reads from this
     * stream.
     */
    private int version;

    public VersionedDataInput(InputStream in, int version) {
        super(in);
        this.version = version;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
