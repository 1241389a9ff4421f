/*
 * Gives subclasses the basic and simple component logics, fetched from ObjectLogicFactory for each
 * instance.
 */
package jet.reportLogic.objectLogic;

class ContainerLogicImpl {
	protected BasicComponentLogic basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
	protected SimpleComponentLogic simpleComponentLogic = ObjectLogicFactory.getSimpleComponentLogic();
}
