package jet.datastream;

import jet.util.JFieldValueNLSManager;

/**
 * The stream of result objects of one report or subreport: it knows the
 * templates its objects refer to by index.
 */
public interface DSDataStreamable {

    /**
     * DSField takes the locale and time zone of a field read from the stream from this
     * communicator, when there is one.
     */
    public Communicator getCommunicator();

    public JFieldValueNLSManager getNlsManager();

    /**
     * returns the template of the given model index.
     */
    public DSTemplatible getTemplate(short modelIndex);

    /**
     * index of the report (0) or subreport the stream belongs to.
     */
    public int getSubIndex();
}
