package jet.rptengine.creator;

import java.util.Hashtable;
import java.util.Vector;

import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptForm;

/**
 * Keeps the forms of the page being laid out and the objects (fields, input controls) that
 * belong to each, so that every result of an object carries the index of its form in the page.
 * One per communicator; init starts a new page.
 */
public class FormCreator
{
	/** The forms of the page, in the order they were met; a form's index is its position. */
	private Vector forms = new Vector();
	/** The form each object registered with addRpt belongs to. */
	private Hashtable members = new Hashtable();

	public FormCreator()
	{
	}

	public void init()
	{
		forms.removeAllElements();
		members.clear();
	}

	/**
	 * The result of a form, which takes the next index in the page.
	 */
	public JRObjectResult getNewDSForm(JetRptForm form)
	{
		// Registers the form so that it takes the next index in the page if it is not there yet.
		// The index itself is not kept; the result carries the form's template index.
		indexOf(form);
		JRObjectResult result = new JRObjectResult();
		result.setTemplate(form);
		result.setTemplateIndex((short) form.getTemplateIndex());
		return result;
	}

	/**
	 * Whether the object is a form of the page or was registered in one.
	 */
	public boolean isContainRpt(JRObjectTemplate object)
	{
		// Only objects registered with addRpt are keys of members, so a form itself is looked for
		// in the forms list.
		return members.containsKey(object) || forms.contains(object);
	}

	public void addRpt(JRObjectTemplate object, JetRptForm form)
	{
		members.put(object, form);
		// Registering an object also gives its form an index, so a form met only through its
		// objects still gets one.
		indexOf(form);
	}

	/**
	 * The index in the page of the form, or of the form the object belongs to; -1 for an object
	 * of no form.
	 */
	public int getDSFormIndex(JRObjectTemplate object)
	{
		Object form = object instanceof JetRptForm ? object : members.get(object);
		return form == null ? -1 : indexOf((JetRptForm) form);
	}

	private int indexOf(JetRptForm form)
	{
		int index = forms.indexOf(form);
		if (index == -1)
		{
			forms.addElement(form);
			index = forms.size() - 1;
		}
		return index;
	}
}
