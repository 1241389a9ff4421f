package jet.udo;

/**
 * The description of a user defined object: its name and the classes of its template, result
 * creator, result and render.
 */
public class UDODesc {
	private String name;
	private String template;
	private String resultCreator;
	private String resultObject;
	private String renderObject;

	/**
	 * Only class names are kept, and nothing is loaded here. A name is null when its key was
	 * missing from the ini file.
	 */
	public UDODesc(String name, String template, String resultCreator, String resultObject,
			String renderObject) {
		this.name = name;
		this.template = template;
		this.resultCreator = resultCreator;
		this.resultObject = resultObject;
		this.renderObject = renderObject;
	}

	public String getName() {
		return name;
	}

	/**
	 * The class name of the template.
	 */
	public String getTemplate() {
		return template;
	}

	/** The class that creates the results of the object. */
	public String getJRObjectResultCreator() {
		return resultCreator;
	}

	/** The class of the result of the object. */
	public String getResultObject() {
		return resultObject;
	}

	/** The class that renders a result of the object. */
	public String getRenderObject() {
		return renderObject;
	}
}
