package jet.universe;

import java.io.File;

/**
 * A document kept with a catalog (a report or a folder of reports), named by its path.
 */
public class DocObject extends File {

    public DocObject(String path) {
        super(path);
    }

    /**
     * The name is resolved against the parent path, as File does.
     */
    public DocObject(String parent, String name) {
        super(parent, name);
    }
}
