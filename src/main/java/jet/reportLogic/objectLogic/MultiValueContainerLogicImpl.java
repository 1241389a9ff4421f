package jet.reportLogic.objectLogic;

/**
 * Multi-value containers are bound to data as every data container is.
 */
class MultiValueContainerLogicImpl extends DataContainerLogicImpl implements MultiValueContainerLogic {
}
