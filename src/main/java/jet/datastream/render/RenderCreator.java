package jet.datastream.render;

public class RenderCreator {
}
