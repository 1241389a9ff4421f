package jet.reportLogic.objectLogic;

/**
 * Logic of the containers that hold several values, such as lists of controls.
 */
public interface MultiValueContainerLogic extends DataContainerLogic {
}
