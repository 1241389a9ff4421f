package jet.ie;

/**
 * Makes the exporter of result (.rst) files; 0 is the current form, the only one there is.
 */
public class RSTExporterFactory
{
	public static RSTExporter createRSTExporter(int type)
	{
		return new RSTExporter();
	}
}
