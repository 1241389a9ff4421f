package jet.datastream;

/**
 * The body of a subreport: the sections of the subreport between its
 * header and footer.
 */
public class DSSubBody extends DSBody {

    @Override
    public Object clone() {
        // The clone copies whatever DSBody's dup copies. This class adds no fields.
        return dup(new DSSubBody());
    }
}
