/*
 * Text field object built for a given width, height, name and style. It creates a PlaceTag with a
 * rectangle at the origin and uses that tag as both its character definition and its owner.
 */
package unnamed;

public final class TextFieldBinding extends TextFieldObject {
    public PlaceTag placeTag;

    public TextFieldBinding(ScriptObject parent, int depth, int width, int height, String name, TextStyleNode style, ObjectTable format) {
        super(parent, null, depth, true, false);
        this.placeTag = new PlaceTag(new Rect(0, 0, width, height), name, style);
        this.characterDefinition = this.placeTag;
        this.owner = this.placeTag;
    }
}
