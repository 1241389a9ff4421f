/*
 * Picks the render of a parameter field by its render type number, and falls back to a text render
 * for any number without a case.
 */
package jet.datastream.render;

import jet.datastream.DSParameterField;

/**
 * Makes the render of a parameter field for its render type.
 */
public class RenderCreator {

    public static Render createConcreteRender(int renderType, DSParameterField field) {
        switch (renderType) {
        case 6:
            return new RenderCheckBox(field);
        case 7:
            return new RenderRadioButton(field);
        case 8:
            return new RenderDropDownList(field);
        // Types 9 and 15 both give a list render.
        case 9:
        case 15:
            return new RenderList(field);
        default:
            return new RenderText(field);
        }
    }
}
