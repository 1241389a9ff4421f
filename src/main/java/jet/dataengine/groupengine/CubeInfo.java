package jet.dataengine.groupengine;

/**
 * The cube settings of a grouping run. The engine keeps a place for them (DataBuffer.cubeInfo)
 * but reads none yet, so it has no members.
 */
public class CubeInfo {
}
