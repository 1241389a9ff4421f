package jet;

/** Product ids and the product names added to the main product name. */
public interface JRProductConstants {
	/**
	 * Only the designer and server have numeric ids; the other products are told apart by their
	 * name alone.
	 */
	int PRODUCTIDFORDESIGNER = 1;
	int PRODUCTIDFORSERVER = 2;
	String PRODUCTNAMEFORSERVER = "Server";
	String PRODUCTNAMEFORRUNTIME = "Runtime";
	String PRODUCTNAMEFORQUICKVIEWER = "Quick Viewer";
	String PRODUCTNAMEFORCLIENTVIEWER = "Client Viewer";
	String PRODUCTNAMEFORDESIGNERBEAN = "Designer Bean";
	String PRODUCTNAMEFORVIEWER = "Viewer";
	String PRODUCTNAMEFOREXPRESS = "Express";
	String PRODUCTNAMEFORCATALOGBEAN = "Catalog Bean";
	String PRODUCTNAMEFORTEAMDESIGNER = "Team Designer";
}
