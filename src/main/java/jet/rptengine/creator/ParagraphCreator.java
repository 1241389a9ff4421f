/*
 * Lays out one report paragraph by gathering its child templates, turning text segments, embedded
 * fields, pictures and other objects into visible results, and feeding them one at a time into a
 * ParagraphLayoutManager until the layout reports a break or the children run out.
 * init(LayoutManager) must run before doLayout, because it builds the layout manager, shares the
 * parent's space manager, fetches the current record and fills the child queue. The unprocessed
 * children, pending text pieces and record keys are kept between doLayout calls, so a paragraph
 * that broke can resume where it stopped. finishResult then sizes and positions the resulting
 * DSParagraph.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSControlSymbol;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterField;
import jet.datastream.DSPicture;
import jet.datastream.DSSystemField;
import jet.datastream.JRVisiableResult;
import jet.exception.NoRecordsFoundException;
import jet.exception.UserException;
import jet.naming.EnumerationConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptSystemField;
import jet.report.paragraph.build.JetRptParaReplaceElement;
import jet.report.paragraph.build.JetRptParaTextSegment;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.paragraphLogic.ParagraphConstant;
import jet.rptengine.JSysFieldCreater;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.ABSCompManager;
import jet.rptengine.layoutManager.FlowPropertyProcessor;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.ParagraphLayoutManager;
import jet.rptengine.layoutManager.ParagraphTextTools;
import jet.rptengine.layoutManager.ReportBodyLayoutManager;
import jet.rptengine.layoutManager.TextBoxLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.util.Converter;
import jet.util.FontSets;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;

public class ParagraphCreator extends ContainerCreator {

	private JetRptParagraph paragraph = null;
	public ParagraphLayoutManager paragraphLayout = null;
	public ABSCompManager absManager = null;
	public DSParagraph dsParagraph = null;

	/**
	 * Pending DSParagraphText and DSControlSymbol pieces cut from one text segment that have not
	 * been placed yet; they are kept across doLayout calls so layout resumes with the next piece
	 * after a break.
	 */
	public ArrayList textSegment = new ArrayList();
	public int breakIndex = 0;
	/**
	 * Record that suppression checks, field fonts and formulas are evaluated against; it is set in
	 * init(LayoutManager) before the children are collected.
	 */
	public JRecord record;
	/**
	 * Cleared by init() whenever no record is set yet, so a creator built through the two-argument
	 * constructor always starts with floating false.
	 */
	boolean floating = true;
	private LayoutManager parentLayout;
	/**
	 * Key of the form queryId_position, registered only in DHTML output, and copied onto each
	 * finished DSParagraph.
	 */
	private String recId = "";
	private long startTime = 0;
	private long endTime = 0;
	private boolean propertiesApplied = false;
	private boolean layoutBreakLine = false;
	/**
	 * Paragraph templates seen once with no group tree; later init calls skip the group tree
	 * lookup for them.
	 */
	private Vector initializedParagraphs = new Vector();
	/**
	 * Keys of embedded record fields; once the layout holds a key list, this field refers to that
	 * same Vector, so additions show up in both.
	 */
	private Vector recordItemKeys = new Vector();
	private Vector splitWidths;
	/**
	 * When true, clearChildren drops every remaining child and forces stateCode 0;
	 * init(LayoutManager) resets it to false.
	 */
	private boolean needFinished = false;
	/**
	 * When non-null, replaces the paragraph's own elements as the source that collectChildren
	 * reads.
	 */
	private Vector tableCellChildren = null;

	public ParagraphCreator() {
	}

	/**
	 * The template and env are stored here, but the layout manager is built only later, in
	 * init(LayoutManager).
	 */
	public ParagraphCreator(JetRptParagraph paragraph, ExecuteEnv env) {
		super(paragraph);
		this.paragraph = paragraph;
		this.env = env;
		init();
	}

	public void init() {
		if (this.record == null && this.floating) {
			this.floating = false;
		}
	}

	/**
	 * Rebuilds unProcessedChildren from scratch for the current record. Forms are skipped.
	 * Absolute templates go to the layout's absManager instead of the flow, and objects that are
	 * not templates are queued unconditionally. Replace elements are never suppressed themselves;
	 * the object they wrap is checked for suppression, no-record suppression and CLS denial
	 * instead.
	 */
	private void collectChildren() {
		while (unProcessedChildren.size() > 0) {
			unProcessedChildren.remove(0);
		}
		while (textSegment.size() > 0) {
			textSegment.remove(0);
		}

		Object o = null;
		Vector allParagraphElements;
		// Both the elements list and the pending text pieces were emptied above, so a reset after
		// a break starts from the first child.
		if (tableCellChildren == null) {
			allParagraphElements = paragraph.getAllParagraphElements();
		} else {
			allParagraphElements = tableCellChildren;
		}
		for (int i = 0; i < allParagraphElements.size(); i++) {
			JetRptObject object = (JetRptObject) allParagraphElements.get(i);
			if (object instanceof JRObjectTemplate) {
				JRObjectTemplate template = (JRObjectTemplate) object;

				// forms are skipped inside a paragraph
				if (object instanceof JetRptForm) {
					continue;
				}

				// A replace element passes this test even when suppressed; the object it wraps is
				// tested separately below.
				if (template instanceof JetRptParaReplaceElement
						|| !env.isSuppressed(template, record)) {
					// Suppress-if-no-record only drops the child when the environment actually has
					// no record.
					if (!env.isSuppressIfNoRecord(template, record)
							|| !env.isNoRecord()) {
						if (!(template instanceof JetRptParaReplaceElement)
								&& FlowPropertyProcessor.isAbsolute(template)) {
							this.paragraphLayout.absManager.add(template);
						} else if (template instanceof JetRptParaReplaceElement) {
							// The wrapped object, not the replace element, decides whether the
							// child is absolute, while the replace element itself is what gets
							// queued.
							JRObjectTemplate object1 = (JRObjectTemplate) ((JetRptParaReplaceElement) template)
									.getObject();
							if (!env.isSuppressed(object1, record)) {
								if (!env.isSuppressIfNoRecord(object1, record)
										|| !env.isNoRecord()) {
									if (!env.isDenyByCLS(this.paragraph,
											object1)) {
										if (FlowPropertyProcessor
												.isAbsolute(object1)) {
											this.paragraphLayout.absManager
													.add(object1);
										} else {
											unProcessedChildren.add(template);
										}
									}
								}
							}
						} else {
							unProcessedChildren.add(template);
						}
					}
				}
			} else {
				// Non-template elements skip every suppression check.
				unProcessedChildren.add(object);
			}

		}
		// Clears the CLS data for this paragraph once all isDenyByCLS checks for its children are
		// done.
		env.removeCLSInfo(paragraph);
	}

	/**
	 * Builds a fresh ParagraphLayoutManager and ABSCompManager and makes it the inherited
	 * layoutManager. doLayout calls this together with collectChildren to restart a final pass,
	 * which throws away everything laid out so far.
	 */
	private void setUpLayout(JetRptParagraph paragraph, ExecuteEnv env) {
		this.paragraph = paragraph;
		this.env = env;
		paragraphLayout = new ParagraphLayoutManager();
		paragraphLayout.init(paragraph, env);
		layoutManager = paragraphLayout;
		paragraphLayout.absManager = new ABSCompManager();
	}

	/**
	 * does layout for this object.
	 * 
	 * @param finalpass
	 *            whether an overflow restarts the layout instead of
	 *            returning a partial result
	 * @return the paragraph result, or null if nothing was produced
	 */
	public JRVisiableResult doLayout(boolean finalpass) throws UserException,
			JRScheduleException, DSException, JRStopEngineException {

		// This indent is matched by the deIndent at the end of finishResult, so only returns that
		// pass through finishResult close it.
		JRLog.indent("Paragraph Creator");
		if (JRLog.isTrace(6)) {
			startTime = System.currentTimeMillis();

			JRLog.trace(6, 6300012, new Long(startTime));

		}

		// Deliver CurrentResult to DataStream level
		paragraphLayout.currentResult = (DSParagraph) env.engine.getRecycler()
				.recycleADSObject(paragraph.getObjectType());

		((DSParagraph) paragraphLayout.currentResult).setTemplate(paragraph);
		((DSParagraph) paragraphLayout.currentResult)
				.setTemplateIndex((short) paragraph.getTemplateIndex());
		// Formula values are prepared on the new DSParagraph before applyParagraphProperties,
		// which writes tab settings onto that same result.
		this.env.prepareFormulaValue(this, paragraphLayout.currentResult,
				record);
		applyParagraphProperties(paragraph);
		// Children are told to stop, but layout still continues below.
		if (isStopped()) {
			informeChildrenStop();
		}
		
		// With no usable width nothing can be laid out, so the paragraph reports itself complete
		// and yields no result.
		if (paragraphLayout.spaceManager.getContainerWidth() <= 0) {
			stateCode = 0;
			return null;
		}

		// continue with results left over from the previous break
		if (!paragraphLayout.isEmpty()) {
			// Leftover results from the previous break are re-added after the layout is reset;
			// add1 returning true means another break, which returns the partial paragraph at
			// once.
			paragraphLayout.init();
			paragraphLayout.afterBreak();
			// Iterates over a snapshot copy of the layout's unprocessed components rather than
			// over the live list.
			Vector vector = new Vector();
			for (int i = 0; i < paragraphLayout.getUnproessedComps().size(); i++) {
				vector.add(paragraphLayout.getUnproessedComps().get(i));
			}
			for (int i = 0; i < vector.size(); i++) {
				if (paragraphLayout.add1((JRVisiableResult) vector.get(i))) {
					paragraphLayout.breaking(finalpass);
					stateCode = 3;
					finishResult();
					clearChildren();
					return paragraphLayout.currentResult;
				}
			}

			// Pending text pieces from the interrupted segment are placed before any new child is
			// taken from the queue.
			while (textSegment.size() > 0) {
				JRVisiableResult r = (JRVisiableResult) textSegment.get(0);
				if (paragraphLayout.add(r)) {
					paragraphLayout.breaking(finalpass);
					stateCode = 3;
					textSegment.remove(0);
					finishResult();
					clearChildren();
					return paragraphLayout.currentResult;
				} else
					textSegment.remove(0);

			}
		}
		// An empty queue means the paragraph is complete unless a later break sets stateCode to 3.
		if (this.unProcessedChildren.size() == 0)
			stateCode = 0;

		// Each pass drains pending text pieces first, then lays out the head child; the head is
		// removed only after it is placed in full (the last line of the loop) or when a break
		// returns the partial result.
		while (this.unProcessedChildren.size() > 0) {
			while (textSegment.size() > 0) {
				JRVisiableResult r = (JRVisiableResult) textSegment.get(0);
				if (paragraphLayout.add(r)) {
					paragraphLayout.breaking(finalpass);
					stateCode = 3;
					textSegment.remove(0);
					finishResult();
					clearChildren();
					return paragraphLayout.currentResult;
				} else
					textSegment.remove(0);
			}

			// Replace elements, text segments and other templates each take their own path below.
			JetRptObject object = (JetRptObject) unProcessedChildren.get(0);
			if (object instanceof JetRptParaReplaceElement) {
				// the replace element is in paragraph
				JRVisiableResult r = null;
				DSDBField paraReplcObj = null;
				DSParameterField paraReplParm = null;

				JetRptObject object1 = ((JetRptParaReplaceElement) object)
						.getObject();
				// Fields are converted by createFieldResult so that they can flow inside the text
				// as DSParagraphText.
				if (object1 instanceof JetRptField) {
					r = createFieldResult(object1);
				} else if (object1 instanceof JetRptPicture) {
					AbstractCreator objCreator = CreatorFactory
							.getCreator((JRObjectTemplate) object1, env);
					objCreator.init(paragraphLayout);
					r = objCreator.doLayout(finalpass);
					if (r != null) {
						r.setTemplate((JetRptPicture) object1);
						r.setTemplateIndex((short) ((JRObjectTemplate) object1)
								.getTemplateIndex());
					}
				} else {
					AbstractCreator objCreator = CreatorFactory
							.getCreator((JRObjectTemplate) object1, env);
					objCreator.init(paragraphLayout);
					r = objCreator.doLayout(finalpass);
				}

				// A null result, such as a field that produced nothing, is skipped and the child
				// is dropped at the end of the loop.
				if (r != null) {
					if (paragraphLayout.add(r)) {
						paragraphLayout.breaking(finalpass);
						stateCode = 3;
						// stateCode was just set to 3, so only finalpass decides here. On a final
						// pass the whole layout is rebuilt and null is returned so the caller can
						// lay the paragraph out again.
						if (finalpass && stateCode == 3) {
							setUpLayout(paragraph, env);
							this.collectChildren();
							return null;
						} else {
							finishResult();
							unProcessedChildren.remove(0);
						} 

						clearChildren();
						return paragraphLayout.currentResult;
					}
				}
			} else if (object instanceof JetRptParaTextSegment) {
				// the child is text segment
				if (textSegment.size() == 0) {
					Vector contents = new Vector();

					contents = ((JetRptParaTextSegment) object).getTextVector();

					// Splits the segment at tab positions: a DSControlSymbol goes between
					// neighbouring strings. For example, ["a", "b"] gives text a, tab, text b, and
					// ["", "x"] gives tab, text x, because empty strings produce no text piece.
					for (int i = 0; i < contents.size(); i++) {
						if ((String) contents.get(i) != null
								&& !((String) contents.get(i)).equals("")) {
							DSParagraphText paragraphText = new DSParagraphText();
							paragraphText
									.setTemplate((JetRptParaTextSegment) object);
							paragraphText
									.setTemplateIndex((short) ((JRObjectTemplate) object)
											.getTemplateIndex());
							paragraphText.setText(convertEncoding((String) (contents
									.get(i))));
							applyTabStops(paragraphText, paragraph);
							// Fonts and scripts are set only when the segment has its own styles;
							// otherwise the piece keeps its defaults.
							if (!((JetRptParaTextSegment) object).getStyles()
									.isEmpty()) {
								boolean superscript = false;
								boolean subscript = false;
								int script = ((JetEnumeration) ((JetRptParaTextSegment) object)
										.getPropertyByName("SupersubScript"))
										.intValue();
								// SupersubScript value 1 selects superscript and 2 subscript; any
								// other value leaves both false.
								switch (script) {
								case 1:
									superscript = true;
									break;
								case 2:
									subscript = true;
									break;
								}
								// The script font is created at two thirds of the segment's
								// FontSize, so for example a size of 12 units becomes 8 units
								// before conversion to pixels.
								paragraphText
										.setFontWhenScript(createFont(object,
												(superscript || subscript)));
								paragraphText.setFont(createFont(object, false));
								paragraphText.setScript(superscript, subscript);
								paragraphText.isHighPrecision(env
										.isHighPrecision());
							}
							textSegment.add(paragraphText);

							if (i != (contents.size() - 1)) {
								DSControlSymbol tab = new DSControlSymbol();
								tab
										.setTemplate((JetRptParaTextSegment) object);
								tab
										.setTemplateIndex((short) ((JRObjectTemplate) object)
												.getTemplateIndex());
								applyTabStops(tab, paragraph);
								if (!((JetRptParaTextSegment) object)
										.getStyles().isEmpty())
									tab.setFont(createFont(object, false));
								textSegment.add(tab);
							}

						} else {
							if (i != (contents.size() - 1)) {
								DSControlSymbol tab = new DSControlSymbol();
								tab
										.setTemplate((JetRptParaTextSegment) object);
								tab
										.setTemplateIndex((short) ((JRObjectTemplate) object)
												.getTemplateIndex());
								applyTabStops(tab, paragraph);
								if (!((JetRptParaTextSegment) object)
										.getStyles().isEmpty())
									tab.setFont(createFont(object, false));
								textSegment.add(tab);
							}
						}
					}

					// On a break that is not a final pass, the piece that caused the break is
					// dropped from textSegment. The rest stay queued for the next call, and the
					// segment itself leaves the child queue.
					while (textSegment.size() > 0) {
						JRVisiableResult r = (JRVisiableResult) textSegment
								.get(0);
						if (paragraphLayout.add(r)) {
							paragraphLayout.breaking(finalpass);
							stateCode = 3;
							if (finalpass
									&& stateCode == 3) {
								setUpLayout(paragraph, env);
								this.collectChildren();
								return null;
							} else {
								textSegment.remove(0);
								this.unProcessedChildren.remove(0);
								finishResult();
							}

							clearChildren();
							return paragraphLayout.currentResult;
						} else {
							textSegment.remove(0);
						}
					}
				}
			} else if (object instanceof JRObjectTemplate) {
				// the child is some other type object
				if (object instanceof JetRptPicture) {
					AbstractCreator objCreator = CreatorFactory
							.getCreator((JRObjectTemplate) object, env);
					objCreator.init(paragraphLayout);
					JRVisiableResult r = objCreator.doLayout(finalpass);
					// A width property of "-1" asks for the picture's width to be computed from
					// the picture by ParagraphTextTools.getPictureW.
					if (((JetRptPicture) object).getPropertyByName("width")
							.toString().equals("-1")) {
						r
								.setWidth(ParagraphTextTools
										.getPictureW((DSPicture) r));
					}
					r.setTemplate((JetRptPicture) object);
					r.setTemplateIndex((short) ((JRObjectTemplate) object)
							.getTemplateIndex());
					// As with the other children, add returning true means the layout broke while
					// placing this result.
					if (paragraphLayout.add(r)) {
						paragraphLayout.breaking(finalpass);
						stateCode = 3;
						if (finalpass && stateCode == 3) {
							setUpLayout(paragraph, env);
							this.collectChildren();
							return null;
						} else {
							finishResult();
							unProcessedChildren.remove(0);
						}

						clearChildren();
						return paragraphLayout.currentResult;
					}
				} else if (object != null) {
					AbstractCreator objCreator = CreatorFactory
							.getCreator((JRObjectTemplate) object, env);
					objCreator.init(paragraphLayout);
					JRVisiableResult r = objCreator.doLayout(finalpass);
					if (paragraphLayout.add(r)) {
						paragraphLayout.breaking(finalpass);
						stateCode = 3;
						if (finalpass && stateCode == 3) {
							setUpLayout(paragraph, env);
							this.collectChildren();
							return null;
						} else {
							finishResult();
							unProcessedChildren.remove(0);
						}

						clearChildren();
						return paragraphLayout.currentResult;
					}
				}
			}

			// Reached only when the head child was placed without a break, or when it produced no
			// result.
			this.unProcessedChildren.remove(0);
		}

		// Absolute components still waiting in absManager force a break, so the paragraph
		// continues on the next call.
		if (!paragraphLayout.absManager.isFinished()) {
			paragraphLayout.breaking(finalpass);
			stateCode = 3;
		}

		// If PFinish returns false the paragraph is treated as complete; otherwise an empty result
		// directly inside the report body with a pending break triggers a rebuild on the final
		// pass.
		if (!paragraphLayout.PFinish()) {
			stateCode = 0;
		} else {
			if (paragraphLayout.currentResult.getChildren().size() == 0) {
				if ((parentLayout instanceof ReportBodyLayoutManager)) {
					if (finalpass && stateCode == 3) {
						setUpLayout(paragraph, env);
						this.collectChildren();
						return null;
					}
				}
			}
		}
		// A break left over from the absolute components or from PFinish also leads to a rebuild
		// on the final pass instead of returning the result.
		if (finalpass && stateCode == 3) {
			setUpLayout(paragraph, env);
			this.collectChildren();
			return null;
		}

		finishResult();
		clearChildren();
		return paragraphLayout.currentResult;
	}

	/**
	 * Turns an embedded field into a result that can flow as text. With no renderType the field
	 * becomes a DSParagraphText carrying its text, font and value. Otherwise the renderType, Float
	 * and display values select between previous-text rendering, keeping the original result as a
	 * split "dirty" field, and passing the result through unchanged. Returns null when the field
	 * creator produced nothing.
	 */
	private JRVisiableResult createFieldResult(JetRptObject object)
			throws UserException, JRScheduleException, JRStopEngineException {
		JRVisiableResult resultObj = null;
		// The creator factory must return a JFieldCreator here, since the result is built through
		// createJRObjectResult against the layout's current record.
		AbstractCreator objCreator = CreatorFactory.getCreator(
				(JRObjectTemplate) object, env);
		objCreator.init(paragraphLayout);
		JRVisiableResult tempResult;
		tempResult = (JRVisiableResult) ((JFieldCreator) objCreator)
				.createJRObjectResult(this.env.engine,
						this.paragraphLayout.getCurrentRecord(), 0);

		boolean isNullResult = false;
		if (tempResult == null) {
			isNullResult = true;
		}
		if (!isNullResult) {
			env.prepareFormulaValue(objCreator, tempResult, record);
		}

		// A missing renderType property picks the plain text path.
		if (!isNullResult
				&& ((JetRptField) object).getPropertyByName("renderType") == null) {
			resultObj = new DSParagraphText();
			((DSParagraphText) resultObj).setTemplate((JetRptField) object);
			((DSParagraphText) resultObj).isHighPrecision(env
					.isHighPrecision());

			((DSField) tempResult).setCacheRecord(paragraphLayout
					.getCurrentRecord());

			((DSParagraphText) resultObj).setText(((DSField) tempResult)
					.getText());

			// For object type 257 whose Text property is changed by another object, the text is
			// read again from that property for the current record.
			if (tempResult.getTemplate().getObjectType() == 257
					&& ((JetRptField) object).getPropertyByName("Text")
							.isChangeByOther()) {
				((DSParagraphText) resultObj)
						.setText((String) ((DSField) tempResult)
								.getPropertyByName("Text", record)
								.getObject());
			}
			((DSParagraphText) resultObj).setFont(createFont(object, false));
			((DSParagraphText) resultObj).setIsField(true);
			// Type 258 results are DSDBField, so their database value travels with the text piece.
			if (tempResult.getTemplate().getObjectType() == 258) {
				((DSParagraphText) resultObj)
						.setDbValue(((DSDBField) tempResult).getValue());
			}

		} else if (!isNullResult) {
			// Parsed from the property's string form, so a non-numeric value fails with
			// NumberFormatException.
			int renderType = Integer.valueOf(
					((JetRptField) object).getPropertyByName("renderType")
							.toString()).intValue();
			// This branch uses the field's previous text instead of its current text, and is taken
			// only when the field is not dirty.
			if (renderType == 0
					&& ((JRObjectTemplate) tempResult.getTemplate()).Float
							.intValue() == 2
					&& ((JRObjectTemplate) tempResult.getTemplate()).display
							.intValue() == 1
					&& !ParagraphTextTools.isDirtyField((JetRptField) object)) {
				resultObj = new DSParagraphText();
				((DSParagraphText) resultObj)
						.setText(((DSField) tempResult).getPreviousText());
				((DSParagraphText) resultObj).isHighPrecision(env
						.isHighPrecision());

				if (tempResult.getTemplate().getObjectType() == 257
						&& ((JetRptField) object).getPropertyByName(
								"Text").isChangeByOther()) {
					((DSParagraphText) resultObj)
							.setText((String) ((DSField) tempResult)
									.getPropertyByName("Text", record)
									.getObject());
				}
				((DSParagraphText) resultObj).setFont(createFont(object, false));
				((DSParagraphText) resultObj).setIsField(true);
				if (tempResult.getTemplate()
						.getObjectType() == 258) {
					JetRptDBField dbField = (JetRptDBField) tempResult
							.getTemplate();
					// The database value is read straight from the record cell named by the
					// runtime column and then cloned, so the piece does not share that DbValue
					// object.
					DbValue value = record.getCell(dbField.runtimeColumnName
							.get());
					((DSParagraphText) resultObj).setDbValue((DbValue) value
							.clone());
				} else if (tempResult.getTemplate()
						.getObjectType() == 261) {
					// Parameter results (type 261) carry a value only when one is set; a null
					// value is left off.
					DbValue value = ((DSParameterField) tempResult).getValue();
					if (value != null) {
						((DSParagraphText) resultObj).setDbValue((DbValue) value
								.clone());
					}
				}
				if (tempResult.getTemplate()
						.getObjectType() == 260) {
					int fieldtype = ((Integer) ((DSSystemField) tempResult)
							.getPropertyByName("FieldType").getObject())
							.intValue();
					// System fields whose FieldType is in this list get no value attached. Types
					// 17 and 18 fetch a snapshot value and record the query id; every other type
					// attaches its value.
					if (fieldtype != 8
							&& fieldtype != 2
							&& fieldtype != 3
							&& fieldtype != 12
							&& fieldtype != 16
							&& fieldtype != 13
							&& fieldtype != 19
							&& fieldtype != 20
							&& fieldtype != 21) {
						if (fieldtype == 17
								|| fieldtype == 18) {
							try {
								JSysFieldCreater
										.getSnapShotValue(env.engine, env,
												(JetRptSystemField) tempResult
														.getTemplate(), record);
								((DSParagraphText) resultObj)
										.setQueryID(((DSSystemField) tempResult)
												.getQueryID());
							} catch (NoRecordsFoundException e) {
								// A missing snapshot record is logged and the text piece is still
								// returned.
								JRLog.error(2, e);
							}
						} else {
							((DSParagraphText) resultObj)
									.setDbValue(((DSSystemField) tempResult)
											.getValue());
						}

					}
				}

				// Each database field adds an empty key, kept in the list the layout shares.
				if (tempResult.getTemplate()
						.getObjectType() == 258) {
					if (this.paragraphLayout.getAllFieldKey() != null) {
						this.paragraphLayout.getAllFieldKey().add("");
						recordItemKeys = this.paragraphLayout.getAllFieldKey();
					} else {
						recordItemKeys.add("");
						this.paragraphLayout.setAllFieldKey(recordItemKeys);
					}
				}
			} else if (renderType == 0
					&& ((JRObjectTemplate) tempResult.getTemplate()).Float
							.intValue() == 2
					&& ((JRObjectTemplate) tempResult.getTemplate()).display
							.intValue() == 1
					&& ParagraphTextTools.isDirtyField((JetRptField) object)) {
				// Dirty fields keep their original result, and get a hashCode_1 key plus a
				// split-width list that starts with the full width.
				resultObj = tempResult;
				// start to set key of record item.
				
				if (this.paragraphLayout.getAllFieldKey() != null) {
					this.paragraphLayout.getAllFieldKey().add(
							resultObj.hashCode() + "_" + 1);
					recordItemKeys = this.paragraphLayout.getAllFieldKey();
				} else {
					recordItemKeys.add(resultObj.hashCode() + "_" + 1);
					this.paragraphLayout.setAllFieldKey(recordItemKeys);
				}
				// A new width list replaces any earlier one on the layout, so only the latest
				// dirty field's widths are kept.
				splitWidths = new Vector();
				splitWidths.add(new Integer(resultObj.getWidth()));
				this.paragraphLayout.setSplitWidth(splitWidths);

			} else {
				// The result from the field creator passes through unchanged; database fields
				// still add an empty key to the local list.
				resultObj = tempResult;
				if (tempResult.getTemplate()
						.getObjectType() == 258) {
					recordItemKeys.add("");
				}
			}
		}

		// Template, template index and group-level values are copied to whichever result was
		// chosen, including the new DSParagraphText.
		if (!isNullResult) {
			resultObj.setTemplate((JetRptField) object);
			resultObj.setTemplateIndex((short) ((JRObjectTemplate) object)
					.getTemplateIndex());
			resultObj.setAllCompLevelValues(tempResult.getAllCompLevelValues());
		}
		return resultObj;
	}

	/**
	 * Gives the current DSParagraph its final box. The width is the space manager's widest extent,
	 * and the height runs from startY to the flow position plus after-spacing. For example, flow
	 * position 500, startY 200 and after-spacing 20 give height 320, and the flow position is then
	 * set to 20.
	 */
	private void finishResult() {
		if (this.paragraphLayout.currentResult.getChildren().size() != 0)
			this.paragraphLayout.currentResult
					.setWidth(paragraphLayout.spaceManager.getMaxBox()[0]);
		else
			this.paragraphLayout.currentResult.setWidth(0);

		// The paragraph sits at x 0; the flow position of its children decides where they appear
		// horizontally.
		this.paragraphLayout.currentResult.setX(0);
		this.paragraphLayout.currentResult.setY(paragraphLayout.getStartY());

		int tempHeight = 0;
		int afterSpacing = paragraphLayout.getAfterSpacing();

		if (this.paragraphLayout.currentResult.getChildren().size() > 0) {
			tempHeight = paragraphLayout.spaceManager.getFlowPosition()
					- paragraphLayout.getStartY() + afterSpacing;
			this.paragraphLayout.currentResult.setHeight(tempHeight);
			paragraphLayout.spaceManager.setFlowPosition(afterSpacing);
		} else {
			// no children
			int originalHeight = Unit
					.convertPixelToUnit(ParagraphTextTools
							.textHeight(createFont(paragraph, false)));
			// An empty paragraph still takes one line, based on the paragraph font, plus
			// after-spacing.
			int lineHeight = 0;
			float lineSpacing = paragraphLayout.getLineSpacing();
			boolean spacingType = paragraphLayout.getSpacingType();
			// Proportional spacing multiplies the font height by the ratio set in
			// applyParagraphProperties, so a height of 200 at ratio 1.5 gives 300.
			if (spacingType) {
				lineHeight = (int) (originalHeight * lineSpacing);
			} else {
				if (lineSpacing > 0) {
					if (lineHeight > lineSpacing) {// If lineHeight Bigger than
						// lineSpacing, set lineHeight
						// to originalheight
						lineHeight = originalHeight;
					} else {
						lineHeight = (int) lineSpacing;
					}
				} else {
					// In exact spacing mode a zero or negative value is used as its absolute size.
					lineHeight = (int) Math.abs(lineSpacing);
				}
			}

			this.paragraphLayout.currentResult.setHeight(lineHeight
					+ afterSpacing);
			paragraphLayout.spaceManager.setFlowPosition(lineHeight
					+ afterSpacing);
		}
		((DSParagraph) this.paragraphLayout.currentResult).setRecID(recId);
		((DSParagraph) this.paragraphLayout.currentResult)
				.setAllFieldKey(recordItemKeys);
		// After a break whose next leftover is a database field, a dirty field keeps only its last
		// key and passes its split widths to the paragraph; any other field clears the keys so the
		// next piece starts with none.
		if (this.stateCode == 3
				&& this.paragraphLayout != null
				&& this.paragraphLayout.getUnproessedComps().size() > 0
				&& this.paragraphLayout.getUnproessedComps().elementAt(0) instanceof DSDBField) {
			if (ParagraphTextTools
					.isDirtyField((JetRptField) ((DSDBField) this.paragraphLayout
							.getUnproessedComps().elementAt(0)).getTemplate())) {
				String tempKeyStr = (String) recordItemKeys
						.elementAt(recordItemKeys.size() - 1);
				recordItemKeys.clear();
				recordItemKeys.add(tempKeyStr);
				int[] widths = new int[this.paragraphLayout.getSplitWidth()
						.size()];
				for (int p = 0; p < widths.length; p++) {
					widths[p] = ((Integer) this.paragraphLayout.getSplitWidth()
							.elementAt(p)).intValue();
				}
				((DSParagraph) this.paragraphLayout.currentResult)
						.setDirtyFieldSplitWidth(widths);
			} else {
				recordItemKeys.clear();
			}
		}
		
		// Table-of-contents properties are set only when a TOC node was created for this layout in
		// init.
		if(layoutManager.currentNode!=null)
			TOCNodeCreator.setTOCNodeProperties(this.paragraphLayout.currentResult, -1, layoutManager.currentNode, (JRecord)currentRecord);

		if (JRLog.isTrace(6)) {
			endTime = System.currentTimeMillis();
			JRLog.trace(6, 6300013, new Long(endTime));
			long times = endTime - startTime;
			JRLog.trace(6, 6300014, new Long(times));
		}
		// Closes the indent opened at the start of doLayout.
		JRLog.deIndent("Paragraph Creator");
	}

	public ExecuteEnv getEnv() {
		return env;
	}

	public void setEnv(ExecuteEnv env) {
		this.env = env;
	}

	/**
	 * Prepares the creator for one layout run under the given parent. The steps run in order:
	 * build a fresh layout, share the parent's space manager so flow positions continue, create
	 * the TOC node and formula storage, find the group tree, fetch the record, then collect
	 * children. collectChildren needs both the record and the new absManager.
	 */
	public void init(LayoutManager lastLayoutManager)
			throws JRScheduleException, JRStopEngineException {
		this.needFinished = false;
		setUpLayout(paragraph, env);
		this.parentLayout = lastLayoutManager;
		// Sharing the same space manager object means the paragraph's flow positions move the
		// parent's flow too.
		this.paragraphLayout.spaceManager = lastLayoutManager.spaceManager;

		env.createTOCNode(lastLayoutManager, this.layoutManager, paragraph);
		env.initialFormulaValueStorage(this, lastLayoutManager);

		boolean isInheritDataSet = ReportTools.getDataContainerLogic(paragraph)
				.isInheritDataSet(paragraph);

		Group tree = null;
		// The group tree is looked up only for a paragraph not yet recorded as initialized. A
		// paragraph is recorded only when no tree was found, so one with a tree repeats the lookup
		// on every call.
		if (!initializedParagraphs.contains(paragraph)) {
			tree = env.getGroupTree(paragraph, false, null, lastLayoutManager);
		}
		
		if (tree != null) {
			// Waits for the whole tree only when group-level values exist.
			if (tree.getGroupModel().getGroupLevelValues() != null) {
				tree.waitWholeReady();
			}
			this.paragraphLayout.setGroupTree(tree);
		} else if (!initializedParagraphs.contains(paragraph)) {
			initializedParagraphs.addElement(paragraph);
		}

		record = env.getRecord(lastLayoutManager, paragraph);
		this.collectChildren();
		// Absolute components are handed up only when the parent is a text box layout; for other
		// parents they are removed without being laid out.
		while (paragraphLayout.absManager.getUnProcessedABSComps().size() > 0) {
			if (lastLayoutManager instanceof TextBoxLayoutManager) {
				lastLayoutManager.absManager
						.add((JRObjectTemplate) paragraphLayout.absManager
								.getUnProcessedABSComps().get(0));
			}
			paragraphLayout.absManager.getUnProcessedABSComps().remove(0);
		}
		paragraphLayout.setCurrentRecord(record);

		// Record registration and PL formulas run only for paragraphs with their own data set and
		// a record.
		if (!isInheritDataSet && record != null) {
			// register the record in the record map
			if (env.engine.isDHTML() && !(record instanceof FakeRecord)) {
				// If the query id cannot be read, the error is logged and recId keeps its previous
				// value, which is still registered.
				try {
					recId = env.getGroupQueryId(this.paragraph) + "_"
							+ record.getPosition();
				} catch (JRScheduleException e1) {
					if (JRLog.isError(2)) {
						JRLog.error(2, 2300002, e1);
					}
				}
				env.addRecordItemInRecMap(recId, record);
			}
			// Interruptions are logged and rethrown; any other formula failure is logged and
			// layout goes on.
			try {
				env.calculatePLFormula(paragraphLayout, paragraph, this);
			} catch (JRInterruptedException ie) {
				if (JRLog.isError(2)) {
					JRLog.error(2,
							"get JRInterruptedException ", ie);
				}
				throw ie;
			} catch (Exception e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, 2300003, e);
				}
			}
		}

	}

	/**
	 * Applies the paragraph's tab stops to a tab control symbol
	 */
	private void applyTabStops(JRVisiableResult paragraphText,
			JetRptParagraph paragraph) {
		// Only tab symbols take the paragraph's default stop, alignments, stop positions and
		// leaders; text pieces are left as they are.
		if (paragraphText instanceof DSControlSymbol) {
			JetUnitNumber JetUnitNumberT = (JetUnitNumber) paragraph
					.getPropertyByName("TAB_defaultStop");
			int defualtStop = JetUnitNumberT.getUnit();
			((DSControlSymbol) paragraphText).setDefaultTabStop(defualtStop);
			((DSControlSymbol) paragraphText).setAlignment(paragraph
					.getTABAlignments());
			((DSControlSymbol) paragraphText).setStops(paragraph
					.getTABStopPositions());
			((DSControlSymbol) paragraphText).setLeaders(paragraph
					.getTABLeaders());

		} else if (paragraphText instanceof DSParagraphText) {

		}
	} // end of applyTabStops

	/**
	 * Builds an AWT font from a paragraph, text segment or field template; any other object gives
	 * null. Only text segments honour smaller, scaling the unit size by two thirds before
	 * conversion to pixels.
	 */
	private Font createFont(JetRptObject object, boolean smaller) {
		if (object instanceof JetRptParagraph) {
			JetRptParagraph paragraph = (JetRptParagraph) object;
			int fStyle = Font.PLAIN;
			if (((JetBoolean) paragraph
					.getPropertyByName("Bold"))
					.get())
				fStyle |= Font.BOLD;
			if (((JetBoolean) paragraph
					.getPropertyByName("Italic"))
					.get())
				fStyle |= Font.ITALIC;
			float size = Unit
					.convertUnitToPixel((float) ((JetUnitNumber) paragraph
							.getPropertyByName("FontSize"))
							.getUnit());

			return FontSets.getFont(((JetProperty) paragraph
					.getAllProperties()
					.get("FontFace")).toString(),
					fStyle, size);
		} else if (object instanceof JetRptParaTextSegment) {

			JetRptParaTextSegment paragraph = (JetRptParaTextSegment) object;
			int fStyle = Font.PLAIN;
			// Segment bold, italic and face come from its styles map, while its size comes from
			// its FontSize property.
			if (((JetBoolean) paragraph.getStyles().get(
					"Bold")).get())
				fStyle |= Font.BOLD;
			if (((JetBoolean) paragraph.getStyles().get(
					"Italic")).get())
				fStyle |= Font.ITALIC;
			float size = ((JetUnitNumber) paragraph
					.getPropertyByName("FontSize"))
					.getUnit();
			if (smaller)
				size = size * 2 / 3;

			size = Unit.convertUnitToPixel(size);
			return FontSets.getFont(((JetProperty) paragraph
					.getStyles()
					.get("FontFace")).toString(),
					fStyle, size);
		} else if (object instanceof JetRptField) {

			JetRptField field = (JetRptField) object;
			int fStyle = Font.PLAIN;
			if (((JetBoolean) field
					.getPropertyByName("Bold"))
					.get())
				fStyle |= Font.BOLD;
			if (((JetBoolean) field
					.getPropertyByName("Italic"))
					.get())
				fStyle |= Font.ITALIC;
			float size = 0.0f;
			Propertiable sPropertiable = field
					.getPropertyByName("FontSize");
			// A runtime-bound size or face is read from the record cell named by the upper-cased
			// binding, so record must be set.
			if (!sPropertiable.isSetRuntimeChgBy()) {
				size = (float) ((JetUnitNumber) field
						.getPropertyByName("FontSize")).getUnit();
			} else {
				size = Float.parseFloat(record.getCell(
						sPropertiable.getRuntimeChangeBy().toString()
								.toUpperCase()).toString());
			}

			size = Unit.convertUnitToPixel(size);
			Propertiable familyPropertiable = field
					.getPropertyByName("FontFace");
			if (!familyPropertiable.isSetRuntimeChgBy()) {
				return FontSets.getFont(field
						.getPropertyByName("FontFace").toString(),
						fStyle, size);
			} else {
				return FontSets.getFont(record
						.getCell(
								familyPropertiable.getRuntimeChangeBy()
										.toString().toUpperCase()).toString(),
						fStyle, size);
			}
		}
		return null;

	}

	/**
	 * Copies alignment, line spacing, margins, tab settings, indents and before/after spacing from
	 * the template onto the layout. It also writes tab settings onto currentResult, so doLayout
	 * must create that result before calling this.
	 */
	private void applyParagraphProperties(JetRptParagraph paragraph) {
		JetUnitNumber JetUnitNumberT;
		boolean spacingType = true;
		int lineSpacing;

		String alignment = paragraph.getPropertyByName(
				"HorizontalAlignment").toString();

		// Alignment names at positions 0, 1 and 2 map to codes 0, 1 and 2; any other name maps to
		// 3.
		if (alignment.equals(EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0])) {
			paragraphLayout
					.setParagraphAlignment(0);
		} else if (alignment
				.equals(EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[1])) {
			paragraphLayout
					.setParagraphAlignment(1);
		} else if (alignment
				.equals(EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[2])) {
			paragraphLayout
					.setParagraphAlignment(2);
		} else {
			paragraphLayout
					.setParagraphAlignment(3);
		}

		// A logic page always forces alignment code 0.
		if (env.isLogicPage()) {
			paragraphLayout
					.setParagraphAlignment(0);
		}

		// Spacing type defaults to true when the property is missing.
		if (paragraph
				.getPropertyByName("Spacing_type") != null) {
			spacingType = ((JetBoolean) paragraph
					.getPropertyByName("Spacing_type"))
					.get();
			this.paragraphLayout.setSpacingType(spacingType);
		} else {
			this.paragraphLayout.setSpacingType(spacingType);
		}
		
		JetUnitNumberT = (JetUnitNumber) paragraph
				.getPropertyByName("Spacing_line");
		// Proportional mode stores the value divided by SINGLE_LINE_SPACING as a ratio; exact mode
		// stores the raw unit value.
		lineSpacing = JetUnitNumberT.getUnit();
		if (spacingType) {
			this.paragraphLayout
					.setLineSpacing((float) lineSpacing
							/ ParagraphConstant.SINGLE_LINE_SPACING);
			
		} else {
			this.paragraphLayout.setLineSpacing(lineSpacing);
			
		}
		int ltIndent = Integer.valueOf(
				((JetProperty) paragraph.getAllProperties().get(
						"margin-left")).toString()).intValue();
		int rtIndent = Integer.valueOf(
				((JetProperty) paragraph.getAllProperties().get(
						"margin-right")).toString()).intValue();
	
		int topIndent = Integer.valueOf(
				((JetProperty) paragraph.getAllProperties().get(
						"margin-top")).toString()).intValue();
		int bmIndent = Integer.valueOf(
				((JetProperty) paragraph.getAllProperties().get(
						"margin-bottom")).toString()).intValue();
		
		// The left and right slots are passed as 0; horizontal offsets come from Indentation_Left
		// and Indentation_Right, which are applied below.
		this.paragraphLayout.setMargin(
				0,
				0,
				topIndent, bmIndent);

		// for tab relative properties
		int defualtStop = ((JetUnitNumber) paragraph
				.getPropertyByName("TAB_defaultStop"))
				.getUnit();
		((DSParagraph) this.paragraphLayout.currentResult)
				.setDefaultTabStop(defualtStop);
		((DSParagraph) this.paragraphLayout.currentResult)
				.setAlignment(paragraph.getTABAlignments());
		((DSParagraph) this.paragraphLayout.currentResult)
				.setStops(paragraph.getTABStopPositions());
		((DSParagraph) this.paragraphLayout.currentResult)
				.setLeaders(paragraph.getTABLeaders());

		int leftPar = 0;
		int rightPar = 0;
		int firstLine = 0;
		int hanging = 0;
		int preSpacing = 0;
		int afSpacing = 0;
		leftPar = ((JetUnitNumber) paragraph
				.getPropertyByName("Indentation_Left")).getUnit();
		rightPar = ((JetUnitNumber) paragraph
				.getPropertyByName("Indentation_Right")).getUnit();
		firstLine = ((JetUnitNumber) paragraph
				.getPropertyByName("Indentation_line")).getUnit();
		hanging = ((JetUnitNumber) paragraph
				.getPropertyByName("Indentation_hang")).getUnit();
		preSpacing = ((JetUnitNumber) paragraph
				.getPropertyByName("Spacing_Before")).getUnit();
		afSpacing = ((JetUnitNumber) paragraph
				.getPropertyByName("Spacing_After")).getUnit();

		this.paragraphLayout.setLeftIndent(leftPar);
		this.paragraphLayout.setRightIndent(rightPar);
		// First-line and hanging indents are set together, and before/after spacing likewise.
		this.paragraphLayout.setFirstAndHangingIndent(firstLine, hanging);
		this.paragraphLayout.setBeforeAndAfterSpacing(preSpacing, afSpacing);

		propertiesApplied = true;
		this.paragraphLayout.setIsANewParagraph(true);
		// Only a true flag is forwarded, so the layout keeps whatever it already had when the flag
		// is false.
		if (layoutBreakLine)
			this.paragraphLayout.setIsLayoutBreakLine(layoutBreakLine);
	}	// end of applyParagraphProperties

	public JRObjectTemplate getTemplate() {
		return this.paragraph;
	}

	public void setIsLayoutBreakLine(boolean layoutBreakLine) {
		this.layoutBreakLine = layoutBreakLine;
	}

	/**
	 * Converts the text only when both encodings are configured; -1 on either side returns the
	 * text as it is.
	 */
	private String convertEncoding(String from) {
		String to = from;
		int fromEncoding = this.env.engine.communicator.getFromEncoding();
		int toEncoding = this.env.engine.communicator.getToEncoding();
		if ((fromEncoding != -1) && (toEncoding != -1)) {
			to = Converter.convertString(to, fromEncoding, toEncoding);
		}
		return to;
	}

	public boolean isNeedFinished() {
		return needFinished;
	}

	public void setNeedFinished(boolean needFinished) {
		this.needFinished = needFinished;
	}

	/**
	 * With needFinished set, a returned partial paragraph is reported complete and its remaining
	 * children and text pieces are discarded.
	 */
	public void clearChildren() {
		if (this.needFinished) {
			this.stateCode = 0;
			unProcessedChildren.clear();
			textSegment.clear();
		}
	}

	public Vector getTableCellChildren() {
		return this.tableCellChildren;
	}

	public void setTableCellChildren(Vector tableCellChildren) {
		this.tableCellChildren = tableCellChildren;
	}
}
