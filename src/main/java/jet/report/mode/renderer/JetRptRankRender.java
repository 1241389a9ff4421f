package jet.report.mode.renderer;

import java.awt.Image;
import java.util.Enumeration;

import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetProperty;

/**
 * Shows a numeric field as a rank: the value, scaled to MaxRank, is drawn as that many
 * images of the rank image, the rest with the blank image.
 */
public class JetRptRankRender extends JetRptRender {

    public JetNumber maxRank;
    public JetImgProperty rankImage;
    public JetImgProperty blankImage;

    public JetRptRankRender() {
        // This renderer's RenderType is 1, the value getRenderType returns.
        super(1);
        // By default a rank is drawn with 5 images.
        maxRank = new JetNumber(this, "MaxRank", 5);
        rankImage = new JetImgProperty(this, "RankImage");
        blankImage = new JetImgProperty(this, "BlankImage");
    }

    /**
     * Embeds the images of the rank into the report, so it no longer needs their files; images
     * set by a formula, a business view or another object, and those already embedded, stay
     * as they are.
     */
    public void makeRankResourceEmbed() {
        Enumeration e = getProperties().elements();
        while (e.hasMoreElements()) {
            JetProperty p = (JetProperty) e.nextElement();
            if (!(p instanceof JetImgProperty))
                continue;
            JetImgProperty img = (JetImgProperty) p;
            // Images set by a formula, a business view or another object are skipped, so those
            // links keep working. Images already embedded are skipped, so their embedded copy is
            // not replaced.
            if (img.isChagneByFmtt() || img.isChangeByBL() || img.isChangeByOther() || img.isImageEmbed())
                continue;
            // A property with no loaded image has nothing to embed.
            if (img.getObject() == null)
                continue;
            img.setEmbedImage((Image) img.getObject());
            // The type is set along with the image, so the embedded image keeps its type.
            img.setEmbedImageType(img.getImageType());
        }
    }
}
