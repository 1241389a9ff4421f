/*
 * Serves one shared implementation for each object-logic interface through static getters. Each
 * getter creates its instance lazily on first call and returns that same instance afterwards.
 * Every getter is static synchronized, so all of them share the class's single lock: two threads
 * can never create two instances of one logic, and a slow constructor holds up every getter
 * meanwhile. The lock is reentrant, so a constructor running on the same thread may still call the
 * other getters. Implementations such as ModeRendererLogicImpl reach their peers through these
 * getters each time they need them, rather than keeping references.
 */
package jet.reportLogic.objectLogic;

/**
 * Hands out the one instance of each object logic. An instance is made on first use, so logics
 * that ask the factory for other logics while they are made get them in turn.
 */
public class ObjectLogicFactory {

	/**
	 * Every field starts null and is assigned only inside its own getter, never reset. After the
	 * first call, each getter keeps returning the same object for as long as the class stays
	 * loaded.
	 */
	private static BasicComponentLogic basicComponentLogic;

	private static ViewLogic viewLogic;

	private static TableLogic tableLogic;

	private static DataSetLogic dataSetLogic;

	private static ParagraphLogic paragraphLogic;

	private static DataContainerLogic dataContainerLogic;

	private static TabularLogic tabularLogic;

	private static SectionObjectLogic sectionObjectLogic;

	private static ModeRendererLogic modeRendererLogic;

	private static ReportLogic reportLogic;

	private static OnTheFlyFormulaMeasureLogic onTheFlyFormulaMeasureLogic;

	private static SimpleComponentLogic simpleComponentLogic;

	private static NLSLogic nLSLogic;

	private static ConditionalFormattingLogic conditionalFormattingLogic;

	private static MapLogic mapLogic;

	private static ControlObjectLogic controlObjectLogic;

	private static ReportSetLogic reportSetLogic;

	private static CrosstabLogic crosstabLogic;

	private static PageLogic pageLogic;

	private static OLEObjectLogic oleObjectLogic;

	private static SubReportLogic subReportLogic;

	private static FormLogic formLogic;

	private static MultiValueContainerLogic multiValueContainerLogic;

	private static EventActionLogic eventActionLogic;

	/**
	 * The null test runs under the class lock, so the check and the assignment cannot interleave
	 * between threads.
	 */
	public static synchronized BasicComponentLogic getBasicComponentLogic() {
		if (basicComponentLogic == null) {
			basicComponentLogic = new BasicComponentLogicImpl();
		}
		return basicComponentLogic;
	}

	public static synchronized ViewLogic getViewLogic() {
		if (viewLogic == null) {
			viewLogic = new ViewLogicImpl();
		}
		return viewLogic;
	}

	public static synchronized TableLogic getTableLogic() {
		if (tableLogic == null) {
			tableLogic = new TableLogicImpl();
		}
		return tableLogic;
	}

	public static synchronized DataSetLogic getDataSetLogic() {
		if (dataSetLogic == null) {
			dataSetLogic = new DataSetLogicImpl();
		}
		return dataSetLogic;
	}

	public static synchronized ParagraphLogic getParagraphLogic() {
		if (paragraphLogic == null) {
			paragraphLogic = new ParagraphLogicImpl();
		}
		return paragraphLogic;
	}

	public static synchronized DataContainerLogic getDataContainerLogic() {
		if (dataContainerLogic == null) {
			dataContainerLogic = new DataContainerLogicImpl();
		}
		return dataContainerLogic;
	}

	public static synchronized TabularLogic getTabularLogic() {
		if (tabularLogic == null) {
			tabularLogic = new TabularLogicImpl();
		}
		return tabularLogic;
	}

	public static synchronized SectionObjectLogic getSectionObjectLogic() {
		if (sectionObjectLogic == null) {
			sectionObjectLogic = new SectionObjectLogicImpl();
		}
		return sectionObjectLogic;
	}

	/**
	 * ModeRendererLogicImpl asks for the basic component logic only when a method runs, so the
	 * order in which the two are first requested does not matter.
	 */
	public static synchronized ModeRendererLogic getModeRendererLogic() {
		if (modeRendererLogic == null) {
			modeRendererLogic = new ModeRendererLogicImpl();
		}
		return modeRendererLogic;
	}

	public static synchronized ReportLogic getReportLogic() {
		if (reportLogic == null) {
			reportLogic = new ReportLogicImpl();
		}
		return reportLogic;
	}

	public static synchronized OnTheFlyFormulaMeasureLogic getOnTheFlyFormulaMeasureLogic() {
		if (onTheFlyFormulaMeasureLogic == null) {
			onTheFlyFormulaMeasureLogic = new OnTheFlyFormulaMeasureLogicImpl();
		}
		return onTheFlyFormulaMeasureLogic;
	}

	public static synchronized SimpleComponentLogic getSimpleComponentLogic() {
		if (simpleComponentLogic == null) {
			simpleComponentLogic = new SimpleComponentLogicImpl();
		}
		return simpleComponentLogic;
	}

	public static synchronized NLSLogic getNLSLogic() {
		if (nLSLogic == null) {
			nLSLogic = new NLSLogicImpl();
		}
		return nLSLogic;
	}

	public static synchronized ConditionalFormattingLogic getConditionalFormattingLogic() {
		if (conditionalFormattingLogic == null) {
			conditionalFormattingLogic = new ConditionalFormattingLogicImpl();
		}
		return conditionalFormattingLogic;
	}

	public static synchronized MapLogic getMapLogic() {
		if (mapLogic == null) {
			mapLogic = new MapLogicImpl();
		}
		return mapLogic;
	}

	public static synchronized ControlObjectLogic getControlObjectLogic() {
		if (controlObjectLogic == null) {
			controlObjectLogic = new ControlObjectLogicImpl();
		}
		return controlObjectLogic;
	}

	public static synchronized ReportSetLogic getReportSetLogic() {
		if (reportSetLogic == null) {
			reportSetLogic = new ReportSetLogicImpl();
		}
		return reportSetLogic;
	}

	public static synchronized CrosstabLogic getCrosstabLogic() {
		if (crosstabLogic == null) {
			crosstabLogic = new CrosstabLogicImpl();
		}
		return crosstabLogic;
	}

	public static synchronized PageLogic getPageLogic() {
		if (pageLogic == null) {
			pageLogic = new PageLogicImpl();
		}
		return pageLogic;
	}

	public static synchronized OLEObjectLogic getOleObjectLogic() {
		if (oleObjectLogic == null) {
			oleObjectLogic = new OLEObjectLogicImpl();
		}
		return oleObjectLogic;
	}

	public static synchronized SubReportLogic getSubReportLogic() {
		if (subReportLogic == null) {
			subReportLogic = new SubReportLogicImpl();
		}
		return subReportLogic;
	}

	public static synchronized FormLogic getFormLogic() {
		if (formLogic == null) {
			formLogic = new FormLogicImpl();
		}
		return formLogic;
	}

	/**
	 * MultiValueContainerLogicImpl extends DataContainerLogicImpl, but it gets its own field and
	 * instance here. This getter never returns the object held by getDataContainerLogic.
	 */
	public static synchronized MultiValueContainerLogic getMultiValueContainerLogic() {
		if (multiValueContainerLogic == null) {
			multiValueContainerLogic = new MultiValueContainerLogicImpl();
		}
		return multiValueContainerLogic;
	}

	public static synchronized EventActionLogic getEventActionLogic() {
		if (eventActionLogic == null) {
			eventActionLogic = new EventActionLogicImpl();
		}
		return eventActionLogic;
	}
}
