package jet.datastream.render;

public class RenderGraphicsToolkit {
}
