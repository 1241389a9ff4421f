package jet.rptengine.layoutManager;

import jet.rptengine.creator.ExecuteEnv;

/**
 * The flow layout of the paragraphs of a text box. Paragraphs inside it tell by this type that
 * their absolutely positioned children go up to the text box, which places them.
 */
public class TextBoxLayoutManager extends BasicFlowLayoutManager
{
	public TextBoxLayoutManager(ExecuteEnv env)
	{
		this.env = env;
		// The abs manager points back to this layout, so absolutely positioned children reach the
		// text box.
		absManager = new ABSCompManager();
		absManager.setLayoutManager(this);
	}
}
