package jet.rptservice.api;

/**
 * Gives the control object (the conditions and their values) of a conditional setting of a
 * report object, by the instance name of the object and the key of the setting.
 */
public interface IConditionControlExpander {

	Object expand(String instName, String key);
}
