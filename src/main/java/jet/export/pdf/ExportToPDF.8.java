package jet.export.pdf;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import jet.datastream.DSTableCell;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.export.AbstractExporter;
import jet.export.util.BorderProperties;
import jet.export.util.FillPatternAdapter;
import jet.export.util.FillPatternProperties;

/**
 * 主要功能是对象转化为PDF格式
 */
public class ExportToPDF extends AbstractExporter implements PDFConstants {

    private int originX;
    private int originY;
    private int canvasWidth;
    private int canvasHeight;
    private ArabicShaping arabicShaping;
    private PDFWriter writer;

    private final boolean featureEnabled;
    private PdfExt pdfExt;

    // A border or line type of 5 is drawn as a double line.
    private void drawBorders(Box box, Color color, Color colors[], float widths[], int types[],
                        boolean bottomShadow, boolean rightShadow, boolean bottomShadowInset, boolean rightShadowInset, Color shadowColor, int shadowWidth)
    {
        float width = box.width;
        float height = box.height;
        if(bottomShadow)
            height -= shadowWidth;
        if(rightShadow)
            width -= shadowWidth;
        if(colors != null)
        {
            if(widths[0] > 0.0F && colors[0] != null && !colors[0].equals(color) && types[0] != 0)
                if(types[0] != 5)
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F, box.x + width, box.y + widths[0] / 2.0F, widths[0], types[0], colors[0]);
                else
                {
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F, box.x + width, box.y + widths[0] / 2.0F, widths[0], 1, colors[0]);
                    writer.drawLine(box.x, box.y + widths[0] / 2.0F + widths[0] * 2.0F, box.x + width, box.y + widths[0] / 2.0F + widths[0] * 2.0F, widths[0], 1, colors[0]);
                }
            if(widths[2] > 0.0F && colors[2] != null && !colors[2].equals(color) && types[2] != 0)
                if(types[2] != 5)
                    writer.drawLine(box.x, (box.y + height) - widths[2] / 2.0F, box.x + width, (box.y + height) - widths[2] / 2.0F, widths[2], types[2], colors[2]);
                else
                {
                    writer.drawLine(box.x, (box.y + height) - widths[2] / 2.0F, box.x + width, (box.y + height) - widths[2] / 2.0F, widths[2], 1, colors[2]);
                    writer.drawLine(box.x, ((box.y + height) - widths[2] * 2.0F - widths[2] / 2.0F), box.x + width, ((box.y + height) - widths[2] * 2.0F - widths[2] / 2.0F), widths[2], 1, colors[2]);
                }
            if(widths[1] > 0.0F && colors[1] != null && !colors[1].equals(color) && types[1] != 0)
                if(types[1] != 5)
                    writer.drawLine(box.x + widths[1] / 2.0F, box.y, box.x + widths[1] / 2.0F, box.y + height, widths[1], types[1], colors[1]);
                else
                {
                    writer.drawLine(box.x + widths[1] / 2.0F, box.y, box.x + widths[1] / 2.0F, box.y + height, widths[1], 1, colors[1]);
                    writer.drawLine(box.x + widths[1] / 2.0F + widths[1] * 2.0F, box.y, box.x + widths[1] / 2.0F + widths[1] * 2.0F, box.y + height, widths[1], 1, colors[1]);
                }
            if(widths[3] > 0.0F && colors[3] != null && !colors[3].equals(color) && types[3] != 0)
                if(types[3] != 5)
                    writer.drawLine((box.x + width) - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] / 2.0F, box.y + height, widths[3], types[3], colors[3]);
                else
                {
                    writer.drawLine((box.x + width) - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] / 2.0F, box.y + height, widths[3], 1, colors[3]);
                    writer.drawLine((box.x + width) - widths[3] * 2.0F - widths[3] / 2.0F, box.y, (box.x + width) - widths[3] * 2.0F - widths[3] / 2.0F, box.y + height, widths[3], 1, colors[3]);
                }
        }
        if((bottomShadow || rightShadow) && shadowColor != null && shadowWidth > 0)
        {
            if(bottomShadow)
            {
                int inset = bottomShadowInset ? shadowWidth : 0;
                writer.fillRect(inset + box.x, (box.y + box.height) - shadowWidth, box.width - inset, shadowWidth, shadowColor);
            }
            if(rightShadow)
            {
                int inset = rightShadowInset ? shadowWidth : 0;
                writer.fillRect((box.x + box.width) - shadowWidth, inset + box.y, shadowWidth, box.height - inset, shadowColor);
            }
        }
    }

    private void drawExportLine(ExportLine exportline)
    {
        ExportLineStyle exportlinestyle = exportline.style;
        if(exportlinestyle == null || exportlinestyle.color == null || exportlinestyle.width <= 0.0F)
            return;
        float lineWidth = exportlinestyle.width;
        if(exportlinestyle.lineType == 5)
        {
            if(lineWidth < 3F)
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, exportlinestyle.width, 1, exportlinestyle.color);
            else
            if(exportline.x1 == exportline.x2)
            {
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
                writer.drawLine(exportline.x1 + (lineWidth * 2.0F) / 3F, exportline.y1, exportline.x2 + (lineWidth * 2.0F) / 3F, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
            } else
            if(exportline.y1 == exportline.y2)
            {
                writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth / 3F, 1, exportlinestyle.color);
                writer.drawLine(exportline.x1, exportline.y1 + (lineWidth * 2.0F) / 3F, exportline.x2, exportline.y2 + (lineWidth * 2.0F) / 3F, lineWidth / 3F, 1, exportlinestyle.color);
            }
        } else
        if(exportlinestyle.lineType != 0)
            writer.drawLine(exportline.x1, exportline.y1, exportline.x2, exportline.y2, lineWidth, exportlinestyle.lineType, exportlinestyle.color);
    }

    private void fillPatternRectangle(ExportRectangle exportrectangle)
    {
        if(exportrectangle.fillPattern == null)
            return;
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
        {
            return;
        } else
        {
            FillPatternAdapter fillpatternadapter = new FillPatternAdapter(exportrectangle.fillPattern);
            if(exportrectangle.fillPattern.getFillPatternType() == 2 && exportrectangle.fillPattern.getGradientStyle() == 1)
            {
                Image image = new BufferedImage((int)box.width, (int)box.height, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, (int)box.width, (int)box.height);
                fillpatternadapter.fillPattern(graphics, new Rectangle(0, 0, (int)box.width, (int)box.height));
                drawImage(null, image, box.x, box.y, box.width, box.height);
            } else
            {
                int patternWidth = Unit.convertTwoRes((int)box.width, 72, Unit.getResolution());
                int patternHeight = Unit.convertTwoRes((int)box.height, 72, Unit.getResolution());
                Graphics2D graphics2d = createPatternGraphics(box);
                fillpatternadapter.fillPattern(graphics2d, new Rectangle(0, 0, patternWidth, patternHeight));
                graphics2d.dispose();
            }
            return;
        }
    }

    private Graphics2D createPatternGraphics(Box box)
    {
        Graphics2D graphics2d = writer.getGraphics(canvasWidth > box.width ? canvasWidth : box.width, canvasHeight > box.height ? canvasHeight : box.height);
        AffineTransform affinetransform = new AffineTransform();
        affinetransform.scale(72F / Unit.getResolution(), 72F / Unit.getResolution());
        affinetransform.translate(box.x * (float)Unit.getResolution() / 72F, box.y * (float)Unit.getResolution() / 72F);
        graphics2d.setTransform(affinetransform);
        return graphics2d;
    }

    private void fillRectangle(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
            return;
        if(exportrectangle.fillPattern != null && exportrectangle.fillPattern.getFillPatternType() != FillPatternProperties.FILL_COLOR)
        {
            fillPatternRectangle(exportrectangle);
            return;
        }
        if(exportrectangle.hasBottomShadow)
            box.height -= exportrectangle.shadowWidth;
        if(exportrectangle.hasRightShadow)
            box.width -= exportrectangle.shadowWidth;
        if(exportrectangle.fillColor != null)
            if(exportrectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND)
            {
                float arc = exportrectangle.arcSize;
                writer.fillRoundRect(box.x, box.y, box.width, box.height, arc, arc, exportrectangle.fillColor);
            } else
            {
                writer.fillRect(box.x, box.y, box.width, box.height, exportrectangle.fillColor);
            }
    }

    private void drawRectangleBorder(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        if(box == null)
            return;
        if(exportrectangle.borderJoint == BorderProperties.BORDERJOINT_ROUND)
        {
            float arc = exportrectangle.arcSize;
            ExportLineStyle exportlinestyle = exportrectangle.topBorder;
            if(exportlinestyle != null)
                writer.drawRoundRect(box.x, box.y, box.width, box.height, arc, arc, exportlinestyle.width, exportlinestyle.lineType, exportlinestyle.color);
        } else
        {
            float halfWidth;
            if(exportrectangle.hasBottomShadow)
                box.height -= exportrectangle.shadowWidth;
            if(exportrectangle.hasRightShadow)
                box.width -= exportrectangle.shadowWidth;
            ExportLineStyle exportlinestyle1 = exportrectangle.leftBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline = new ExportLine(box.x + halfWidth, box.y, box.x + halfWidth, box.y + box.height);
                exportline.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline);
            }
            exportlinestyle1 = exportrectangle.topBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline1 = new ExportLine(box.x, box.y + halfWidth, box.x + box.width, box.y + halfWidth);
                exportline1.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline1);
            }
            exportlinestyle1 = exportrectangle.rightBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline2 = new ExportLine((box.x + box.width) - halfWidth, box.y, (box.x + box.width) - halfWidth, box.y + box.height);
                exportline2.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline2);
            }
            exportlinestyle1 = exportrectangle.bottomBorder;
            if(exportlinestyle1 != null)
            {
                halfWidth = exportlinestyle1.width / 2.0F;
                ExportLine exportline3 = new ExportLine(box.x, (box.y + box.height) - halfWidth, box.x + box.width, (box.y + box.height) - halfWidth);
                exportline3.setExpLineStyle(exportlinestyle1);
                drawExportLine(exportline3);
            }
            drawRectangleShadow(exportrectangle);
        }
    }

    void drawRectangleShadow(ExportRectangle exportrectangle)
    {
        Box box = new Box(exportrectangle.bounds);
        if((exportrectangle.hasBottomShadow || exportrectangle.hasRightShadow) && exportrectangle.shadowColor != null && exportrectangle.shadowWidth > 0)
        {
            if(exportrectangle.hasBottomShadow)
            {
                int inset = exportrectangle.bottomShadowInset ? exportrectangle.shadowWidth : 0;
                writer.fillRect(inset + box.x, (box.y + box.height) - exportrectangle.shadowWidth, box.width - inset, exportrectangle.shadowWidth, exportrectangle.shadowColor);
            }
            if(exportrectangle.hasRightShadow)
            {
                int inset = exportrectangle.rightShadowInset ? exportrectangle.shadowWidth : 0;
                writer.fillRect((box.x + box.width) - exportrectangle.shadowWidth, inset + box.y, exportrectangle.shadowWidth, box.height - inset, exportrectangle.shadowColor);
            }
        }
    }

    private void drawText(ExportText exporttext)
        throws IOException, DocumentException
    {
        String s = exporttext.text;
        ExportTextStyle exporttextstyle = exporttext.style;
        PDFFont pdffont = exporttextstyle.font;
        java.awt.Font font = pdffont.getAwtFont();
        if(exporttextstyle.color == null || s == null || s.length() == 0 || font == null)
            return;
        BaseFont basefont = pdfExt.getBaseFont(s, pdffont, exporttextstyle.fontStyle, pdffont.isJFont());
        float fontSize = font.getSize2D();
        writer.setFont(pdffont, exporttextstyle.fontStyle);
        FontMetrics fontmetrics = PDFWriter.getFontMetrics(font);
        int ascent = fontmetrics.getAscent();
        float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
        lineWidth = lineWidth * 3F / 4F;
        if(lineWidth <= 1.0F)
            lineWidth = 1.0F;
        float x = exporttext.x;
        float y = exporttext.y;
        if(pdffont.isNeedChangeStyle())
            writer.drawString(s, basefont, pdffont.getTrueStyle(), fontSize, x, ascent + y, exporttextstyle.color);
        else
            writer.drawString(s, basefont, fontSize, x, ascent + y, exporttextstyle.color);
        if(exporttextstyle.underline && exporttextstyle.underlineColor != null)
        {
            float textWidth = basefont.getWidthPoint(s, fontSize);
            if(exporttextstyle.underlineType == 5)
            {
                writer.drawLine(x, y + ascent + 1.0F, x + textWidth, y + ascent + 1.0F, lineWidth, 1, exporttextstyle.underlineColor);
                writer.drawLine(x, y + ascent + 2.0F + lineWidth / 2.0F, x + textWidth, y + ascent + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.underlineColor);
            } else
            {
                writer.drawLine(x, y + ascent + lineWidth, x + textWidth, y + ascent + lineWidth, lineWidth, exporttextstyle.underlineType, exporttextstyle.underlineColor);
            }
        }
        if(exporttextstyle.strikethrough && exporttextstyle.strikethroughColor != null)
        {
            float textWidth = basefont.getWidthPoint(s, fontSize);
            int textHeight = fontmetrics.getHeight();
            if(exporttextstyle.strikethroughType == 5)
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
                writer.drawLine(x, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, x + textWidth, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
            } else
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, exporttextstyle.strikethroughType, exporttextstyle.strikethroughColor);
            }
        }
    }

    private void drawAlignedText(ExportText exporttext, Box box)
        throws IOException, DocumentException
    {
        String s = exporttext.text;
        ExportTextStyle exporttextstyle = exporttext.style;
        PDFFont pdffont = exporttextstyle.font;
        java.awt.Font font = pdffont.getAwtFont();
        if(exporttextstyle.color == null || s == null || s.length() == 0 || font == null)
            return;
        BaseFont basefont = pdfExt.getBaseFont(s, pdffont, exporttextstyle.fontStyle, pdffont.isJFont());
        float fontSize = font.getSize2D();
        writer.setFont(pdffont, exporttextstyle.fontStyle);
        int baseline = exporttextstyle.baselineOffset;
        float x = exporttext.x;
        float y = exporttext.y;
        float textWidth = -1F;
        // alignment 1 places the text against the right edge of the box
        if(exporttext.style.alignment == 1 && !pdffont.isJFont() && box != null)
        {
            textWidth = basefont.getWidthPoint(s, fontSize);
            x = (box.x + box.width) - textWidth - exporttextstyle.rightPadding;
        }
        if(pdffont.isNeedChangeStyle())
            writer.drawString(s, basefont, pdffont.getTrueStyle(), fontSize, x, y + (float)baseline, exporttextstyle.color);
        else
            writer.drawString(s, basefont, fontSize, x, y + (float)baseline, exporttextstyle.color);
        if(exporttextstyle.underline && exporttextstyle.underlineColor != null)
        {
            if(textWidth == -1F)
                textWidth = basefont.getWidthPoint(s, fontSize);
            float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
            lineWidth = lineWidth * 3F / 4F;
            if(lineWidth <= 1.0F)
                lineWidth = 1.0F;
            if(exporttextstyle.underlineType == 5)
            {
                writer.drawLine(x, y + (float)baseline + 1.0F, x + textWidth, y + (float)baseline + 1.0F, lineWidth, 1, exporttextstyle.underlineColor);
                writer.drawLine(x, y + (float)baseline + 2.0F + lineWidth / 2.0F, x + textWidth, y + (float)baseline + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.underlineColor);
            } else
            {
                writer.drawLine(x, y + (float)baseline + lineWidth, x + textWidth, y + (float)baseline + lineWidth, lineWidth, exporttextstyle.underlineType, exporttextstyle.underlineColor);
            }
        }
        if(exporttextstyle.strikethrough && exporttextstyle.strikethroughColor != null)
        {
            if(textWidth == -1F)
                textWidth = basefont.getWidthPoint(s, fontSize);
            FontMetrics fontmetrics = PDFWriter.getFontMetrics(font);
            int textHeight = fontmetrics.getHeight();
            float lineWidth = (float)(font.getSize() + (font.isBold() ? 2 : 0)) / 10F;
            lineWidth = lineWidth * 3F / 4F;
            if(lineWidth <= 1.0F)
                lineWidth = 1.0F;
            if(exporttextstyle.strikethroughType == 5)
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
                writer.drawLine(x, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, x + textWidth, y + textHeight / 2 + 2.0F + lineWidth / 2.0F, lineWidth, 1, exporttextstyle.strikethroughColor);
            } else
            {
                writer.drawLine(x, y + textHeight / 2 + 1.0F, x + textWidth, y + textHeight / 2 + 1.0F, lineWidth, exporttextstyle.strikethroughType, exporttextstyle.strikethroughColor);
            }
        }
    }

    private Box getRenderBox(Render render, Offset offset, int shiftX)
    {
        Box box = new Box();
        box.x = convertUnitToPoint(render.getX() + offset.dx + shiftX) + originX;
        box.y = convertUnitToPoint(render.getY() + offset.dy) + originY;
        box.width = convertUnitToPoint(render.getWidth());
        box.height = convertUnitToPoint(render.getHeight());
        return box;
    }

    private Box getResultBox(JRVisiableResult visiableresult, Offset offset, int x, int y)
    {
        int resultX;
        int resultY;
        if(visiableresult.getParent() instanceof DSTableCell)
        {
            resultX = x;
            resultY = y;
        } else
        {
            resultX = visiableresult.getX() + x;
            resultY = getY(visiableresult, y);
        }
        return getBox(offset, resultX, resultY, visiableresult.getWidth(), visiableresult.getHeight());
    }

    Box getBox(Offset offset, int x, int y, int width, int height)
    {
        float boxX = convertUnitToPoint(x + offset.dx) + originX;
        float boxY = convertUnitToPoint(y + offset.dy) + originY;
        float boxWidth = convertUnitToPoint(width);
        float boxHeight = convertUnitToPoint(height);
        return new Box(boxX, boxY, boxWidth, boxHeight);
    }

    public static float convertUnitToPoint(float f)
    {
        return Unit.convertUnitToPixel(f, 72);
    }
}
