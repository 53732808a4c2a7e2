/*
 * Holds the character table of a parsed movie, keyed by character id, and fills it one record at a
 * time through readRecord. Definition opcodes create an object of a matching type, let it parse
 * its own record through readDefinition, and store it at the id that call returns. Other opcodes
 * update entries already in the table, remember a payload position, bind export names, or hand the
 * record to Timeline.parseTags. getEntry and getNamed create placeholders, so a record may refer
 * to an id or name defined later. Two caches map names to NamedReference objects and stream
 * positions to listener lists.
 */
package unnamed;

public final class ObjectTable {
    /**
     * Indexed by character id and written only through storeEntry, so maxIndex stays the highest
     * slot in use.
     */
    private ObjectArray entries = new ObjectArray(100);
    /**
     * Starts at 0, so flushEntries visits slot 0 even when nothing was stored.
     */
    private int maxIndex;
    private Cache stringIndex = new Cache(17);
    private Cache valueIndex = new Cache(17);
    public int jpegTablesOffset;
    public int jpegTablesLength;
    private DataStreamReader reader;
    public Timeline tableContext;
    /**
     * Static, so one object is shared by every table: readObject calls must not overlap, across
     * all tables, or one call's saved state replaces another's.
     */
    private static RecordState scratch = new RecordState();

    public ObjectTable(byte[] data) {
        reader = new DataStreamReader(data);
        tableContext = new Timeline();
        // Gives the root timeline a link back to the table that owns it.
        tableContext.owner = this;
    }

    /**
     * Returns true when the opcode was recognised and handled, and false for any other opcode,
     * with the record left unread.
     */
    public final boolean readRecord(RecordReader record) {
        ClipDefinition entry = null;
        boolean found = false;

        switch (record.opcode) {
            case 2:
            case 22:
            case 32:
                entry = new ViewController();
                break;
            case 6:
            case 21:
            case 35:
            case 518:
                entry = new TokenReader();
                break;
            case 7:
            case 34:
                entry = new SpriteNode();
                break;
            case 10:
            case 48:
                entry = new TextFont();
                break;
            case 11:
            case 33:
                entry = new FrameReader();
                break;
            case 14:
                entry = new FontNode();
                break;
            case 20:
            case 36:
            case 519:
            case 523:
                entry = new StateRecord();
                break;
            case 37:
                entry = new PlaceTag();
                break;
            case 38:
                entry = new ClipDefinition();
                break;
            case 39:
                entry = new Timeline();
                break;
            case 46:
                entry = new ClipDefinition();
                break;
        }

        if (entry != null) {
            // readDefinition parses the record body and returns the id the entry is stored under,
            // which supersedes any placeholder that getEntry made earlier for that id.
            storeEntry(entry.readDefinition(record, this), entry);
            found = true;
        }

        // found is set only by the first switch, so this second switch handles only opcodes that
        // create no entry.
        if (!found) {
            switch (record.opcode) {
                case 8:
                    // Keeps only the position and remaining length of the payload; its bytes are
                    // not read here.
                    jpegTablesOffset = record.pos;
                    jpegTablesLength = record.bytesLeft();
                    break;
                case 13:
                case 62:
                    // With createIfMissing true, an id that is not yet defined gets a plain
                    // ClipDefinition placeholder, which fails the instanceof test, so the record
                    // is ignored.
                    ClipDefinition fontEntry = getEntry(record.readUShort(), true);
                    if (fontEntry instanceof TextFont) {
                        TextFont font = (TextFont) fontEntry;
                        font.readHeader(record);
                    }
                    break;
                case 17:
                    ClipDefinition spriteEntry = getEntry(record.readUShort(), true);
                    if (spriteEntry instanceof SpriteNode) {
                        SpriteNode sprite = (SpriteNode) spriteEntry;
                        sprite.readButtonSounds(record, this);
                    }
                    break;
                case 56:
                    // The record holds a count followed by that many pairs of id and name.
                    // entries.get is used here instead of getEntry, so an unknown id is skipped
                    // and no placeholder is made.
                    for (int count = record.readUShort(); count > 0; count--) {
                        int id = record.readUShort();
                        String name = record.readString();
                        ClipDefinition clip = (ClipDefinition) entries.get(id);
                        if (clip instanceof NamedReference && clip.getCharacterKind() != 4) {
                            NamedReference ref = (NamedReference) clip;
                            // Kind 4 is never named. Kind 6 goes to Engine.attachText, but only
                            // when it is a TextFont, and is not put in the name cache. Every other
                            // kind is put in the name cache. In each case the name is then set on
                            // the reference.
                            if (clip.getCharacterKind() != 6) {
                                putString(name, ref);
                            } else if (ref instanceof TextFont) {
                                Engine.attachText(name, (TextFont) ref, this);
                            }
                            ref.name = name;
                        }
                    }
                    break;
                case 59:
                    // Makes sure a slot exists for the id before the tags are parsed; the entry
                    // returned is not used.
                    getEntry(record.readUShort(), true);
                    Timeline.parseTags(record, this);
                    break;
                default:
                    return found;
            }
            return true;
        }
        return found;
    }

    public final void flushEntries(boolean a, boolean b) {
        // Walks down from the highest stored id to 0, skipping empty slots, and passes both flags
        // through unchanged.
        for (int i = maxIndex; i >= 0; i--) {
            ClipDefinition entry = (ClipDefinition) entries.get(i);
            if (entry != null) {
                entry.onVisibility(a, b);
            }
        }
    }

    public final void putValue(ByteStream stream, ListenerList listener) {
        // The key is the stream's hashCode plus its current position, e.g. a hash of 1000 at
        // position 24 gives 1024. getValue finds the list only when called with the stream at that
        // same position, and two pairs with the same sum share one key.
        Integer key = new Integer(stream.hashCode() + stream.pos);
        valueIndex.put(key, listener);
    }

    private void putString(String key, NamedReference ref) {
        stringIndex.put(key, ref);
    }

    public final ClipDefinition getEntry(int index, boolean createIfMissing) {
        ClipDefinition clip = (ClipDefinition) entries.get(index);
        // A missing id with createIfMissing true is filled with an empty ClipDefinition and
        // stored, which can also raise maxIndex.
        if (clip == null && createIfMissing) {
            clip = new ClipDefinition();
            storeEntry(index, clip);
        }
        return clip;
    }

    public final NamedReference getNamed(String name, boolean createIfMissing) {
        NamedReference ref = (NamedReference) stringIndex.get(name);
        // The new reference is cached under the name before it is returned, so later lookups of
        // that name get the same object.
        if (ref == null && createIfMissing) {
            ref = new NamedReference();
            stringIndex.put(name, ref);
            ref.name = name;
        }
        return ref;
    }

    public final ListenerList getValue(ByteStream stream) {
        return (ListenerList) valueIndex.get(new Integer(stream.hashCode() + stream.pos));
    }

    public final ClipData readObject(RecordReader record) {
        // The record's state is saved before parsing and restored after it, so the caller's record
        // is left as it was before the call.
        record.saveState(scratch);
        ClipData data = reader.parse(record);
        record.restoreState(scratch);
        return data;
    }

    private void storeEntry(int index, ClipDefinition entry) {
        entries.setExpanding(index, entry);
        // Only grows, so flushEntries always covers every slot that storeEntry has written.
        if (maxIndex < index) {
            maxIndex = index;
        }
    }
}
