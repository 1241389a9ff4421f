package jet.datasource;

/**
 * A user data source that is given the engine it runs in before it is asked
 * for rows.
 */
public interface JRUserInstanceDataSource extends JRUserDataSource {

    /**
     * The engine is typed Object; an implementation casts it to the type it expects.
     */
    public void setInstance(Object instance);
}
