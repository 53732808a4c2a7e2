package unnamed;

public class ClipDefinition {

    public Rect bounds = new Rect();

    /**
     * Allocates a new UI object to map this DictionaryResource definition.
     */
    /*======================================================================*/
    public DisplayObject createInstance(int childId) {
        // Every instance is attached to the root of the global scope, whatever timeline asks for
        // it.
        return new DisplayObject(Engine.getGlobalScope().root, this, childId);
    }

    /**
     * Reads the display state flags for an instance of this DictionaryResource
     * based on the given object that describes the current tag to be read
     * and the list of the allocated objects involved in the parsing phase.
     *
     * @return the flags attachable with the resource instance.
     */
    public int readDefinition(RecordReader reader, ObjectTable objects) {
        // Reads exactly one unsigned 16-bit value and returns it unchanged; subclasses call this
        // first and go on reading after it.
        int withCharacter = reader.readUShort();
        return withCharacter;
    }

    /**
     * Callback for a new instance. Does nothing by default and can be
     * overridden by a subclass.
     */
    /*======================================================================*/
    public void onAttach(PooledState o) {
    }

    /**
     * Callback for a visibility change. Does nothing by default and can be
     * overridden by a subclass.
     */
    /*======================================================================*/
    public void onVisibility(boolean isAttached, boolean isVisible) {
    }

    public int getCharacterKind() {
        // Kind 0 unless a subclass overrides it.
        return 0;
    }
}
