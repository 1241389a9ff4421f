package jet.dataengine.api.group;

/**
 * The group context a master/detail link is made in. Its only holder, MasterDetailContext, keeps
 * it without reading it, so it has no members yet.
 */
public class MContextInfo {
}
