/*
 * Parses a button definition into records held in parallel arrays (state mask, character id,
 * depth, matrix), kept sorted by depth, plus condition-keyed actions and per-transition sounds.
 * readDefinition stores the ObjectTable, and draw, computeBounds and playTransitionSound look up
 * character and sound ids in it, so readDefinition must run before them. readButtonSounds fills
 * the sound slots from a separate tag. createInstance wraps this definition in a ButtonBehavior,
 * which calls draw with a state mask and runs actions and sounds by transition code.
 */
package unnamed;

/**
 * A button definition (DefineButton 7, DefineButton2 34) with its sounds
 * (DefineButtonSound 17). States: 1 up, 2 over, 4 down, 8 hit area.
 * Transitions (ButtonBehavior): 1 roll over, 2 roll out, 4 press, 8 release;
 * they are also the BUTTONCONDACTION condition bits.
 */
public final class SpriteNode extends ClipDefinition {

    /**
     * Set by readDefinition; draw, computeBounds and playTransitionSound dereference it.
     */
    private ObjectTable table;
    /**
     * Number of records in use; the arrays can be longer than this.
     */
    private int count;
    /**
     * Parallel per-record arrays, starting with room for four and doubled by addRecord when full.
     */
    private int[] stateFlags = new int[4];
    private int[] characters = new int[4];
    private int[] depths = new int[4];
    private Transform[] matrices = new Transform[4];
    private ListenerList actions = new ListenerList();
    /** Sounds by transition: roll out, roll over, press, release (DefineButtonSound order). */
    private int[] sounds = new int[4];
    private SequenceParams[] soundInfo = new SequenceParams[4];
    /**
     * SOUND_TRANSITIONS[i] is the transition code whose sound is sounds[i]; transition 4 (press)
     * matches i = 2.
     */
    private static final int[] SOUND_TRANSITIONS = {2, 1, 4, 8};

    public final DisplayObject createInstance(int depth) {
        return new ButtonBehavior(Engine.getGlobalScope().getButtonConstructor().getPrototype(), this, depth);
    }

    public final int readDefinition(RecordReader reader, ObjectTable table) {
        int id = super.readDefinition(reader, table);
        this.table = table;
        // Only DefineButton2 carries the action offset, the per-record colour transform and
        // filters, and condition records.
        boolean two = reader.opcode == 34;
        int actionOffset = 0;
        if (two) {
            reader.readUByte();
            // Only whether the offset is zero is used: zero means no condition records follow.
            actionOffset = reader.readUShort();
        }
        int flags;
        // A zero flags byte ends the record list.
        while ((flags = reader.readUByte()) != 0) {
            int character = reader.readUShort();
            int depth = reader.readUShort();
            Transform matrix = new Transform();
            matrix.load(reader);
            if (two) {
                skipColorTransform(reader);
                // Flag 0x10 adds a filter list and 0x20 an extra byte; only the low four bits, the
                // state mask, are kept.
                if ((flags & 0x10) != 0) {
                    skipFilters(reader);
                }
                if ((flags & 0x20) != 0) {
                    reader.readUByte();
                }
            }
            addRecord(flags & 0x0F, character, depth, matrix);
        }
        // Runs once all records are read, because the bounds depend on every record.
        computeBounds();

        if (!two) {
            // DefineButton has a single action block, registered under condition 8 (release).
            ClipData data = table.readObject(reader);
            if (data != null) {
                actions.addListener(8, data);
            }
        } else if (actionOffset != 0) {
            // Each condition record starts with its size; size 0 marks the last one. Seeking to
            // start + size skips any unread bytes.
            for (;;) {
                int start = reader.pos;
                int size = reader.readUShort();
                int condition = reader.readUShort();
                ClipData data = table.readObject(reader);
                if (data != null) {
                    // A condition with any of the bits 0xFE00 set goes in as a one-shot listener;
                    // others as ordinary listeners.
                    if ((condition & 0xFE00) != 0) {
                        actions.addOneShotListener(condition, data);
                    } else {
                        actions.addListener(condition, data);
                    }
                }
                if (size == 0 || start + size >= reader.tagEnd) {
                    break;
                }
                reader.seek(start + size);
            }
        }
        return id;
    }

    /** DefineButtonSound: a sound id and, when it is not 0, a SOUNDINFO for each transition. */
    public final void readButtonSounds(RecordReader reader, ObjectTable table) {
        for (int i = 0; i < 4; i++) {
            sounds[i] = reader.readUShort();
            // A zero id has no SOUNDINFO, so soundInfo[i] stays null.
            if (sounds[i] != 0) {
                soundInfo[i] = new SequenceParams();
                soundInfo[i].read(reader);
            }
        }
    }

    /** Draws the records that belong to the given state. */
    public final void draw(PooledState state, int buttonState) {
        for (int i = 0; i < count; i++) {
            // A record with flags 3 draws for both mask 1 and mask 2.
            if ((stateFlags[i] & buttonState) != 0) {
                ClipDefinition definition = table.getEntry(characters[i], false);
                if (definition != null) {
                    // Each record draws on its own copy of the state, so one record's matrix never
                    // carries over to the next.
                    PooledState child = Factory.copyOf(state);
                    child.concatMatrix(matrices[i]);
                    definition.onAttach(child);
                    child.recycle();
                }
            }
        }
    }

    /** Plays the sound of a transition. */
    public final void playTransitionSound(int transition) {
        for (int i = 0; i < 4; i++) {
            if (SOUND_TRANSITIONS[i] == transition && sounds[i] != 0) {
                ClipDefinition sound = table.getEntry(sounds[i], false);
                // Entries that are missing or not a FontNode are skipped silently.
                if (sound instanceof FontNode) {
                    ((FontNode) sound).play(soundInfo[i]);
                }
            }
        }
    }

    /** Runs (through the event queue) the actions whose condition matches the transition. */
    public final void runTransitionActions(MovieClip parent, int transition) {
        actions.notifyListeners(parent, transition);
    }

    private void addRecord(int flags, int character, int depth, Transform matrix) {
        if (count == stateFlags.length) {
            // count equals the length here, which is at least four, so the new size is never zero.
            int size = count * 2;
            stateFlags = grow(stateFlags, size);
            characters = grow(characters, size);
            depths = grow(depths, size);
            Transform[] m = new Transform[size];
            System.arraycopy(matrices, 0, m, 0, count);
            matrices = m;
        }
        // keep the records in depth order
        int i = count;
        // Insertion step: only strictly deeper records shift, so equal depths keep their read
        // order. Depths 1, 5 plus a new 3 becomes 1, 3, 5.
        while (i > 0 && depths[i - 1] > depth) {
            stateFlags[i] = stateFlags[i - 1];
            characters[i] = characters[i - 1];
            depths[i] = depths[i - 1];
            matrices[i] = matrices[i - 1];
            i--;
        }
        stateFlags[i] = flags;
        characters[i] = character;
        depths[i] = depth;
        matrices[i] = matrix;
        count++;
    }

    private static int[] grow(int[] a, int size) {
        int[] b = new int[size];
        // Copies a.length elements, which equals count whenever addRecord calls this.
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** The bounds are those of the hit area, or of all records when there is none. */
    private void computeBounds() {
        int mask = 0;
        for (int i = 0; i < count; i++) {
            mask |= stateFlags[i];
        }
        // A union of masks of 9 gives 8, so only hit-area records count; a union of 3 gives 0x0F,
        // so every record counts.
        mask = (mask & 8) != 0 ? 8 : 0x0F;
        bounds.clear();
        boolean first = true;
        for (int i = 0; i < count; i++) {
            if ((stateFlags[i] & mask) != 0) {
                ClipDefinition definition = table.getEntry(characters[i], false);
                if (definition != null) {
                    // If no record matches or has a definition, bounds stay cleared.
                    Rect r = matrices[i].transformRect(definition.bounds);
                    if (first) {
                        bounds.set(r);
                        first = false;
                    } else {
                        bounds.union(r);
                    }
                }
            }
        }
    }

    /** CXFORMWITHALPHA (no reader keeps colour transforms). */
    private static void skipColorTransform(RecordReader reader) {
        // Aligns to a byte boundary before and after the bit fields.
        reader.resetBits();
        boolean hasAdd = reader.readBoolean();
        boolean hasMult = reader.readBoolean();
        int bits = reader.readBits(4);
        // With both flags set and 4 bits per term, eight 4-bit values are read.
        int terms = (hasAdd ? 4 : 0) + (hasMult ? 4 : 0);
        for (int i = 0; i < terms; i++) {
            reader.readBits(bits);
        }
        reader.resetBits();
    }

    /** FILTERLIST (SWF 8). */
    private static void skipFilters(RecordReader reader) {
        // Each filter is a type byte, then a body whose length depends on the type; unknown types
        // skip nothing.
        int n = reader.readUByte();
        for (int i = 0; i < n; i++) {
            int type = reader.readUByte();
            int size;
            switch (type) {
                case 0:
                    size = 23;
                    break;
                case 1:
                    size = 9;
                    break;
                case 2:
                    size = 15;
                    break;
                case 3:
                    size = 27;
                    break;
                case 4:
                case 7:
                    // A count byte of 2 gives 2 * 5 + 19 = 29 bytes.
                    size = reader.readUByte() * 5 + 19;
                    break;
                case 5:
                    // Two bytes of 3 and 3 give 3 * 3 * 4 + 13 = 49 bytes.
                    size = reader.readUByte() * reader.readUByte() * 4 + 13;
                    break;
                case 6:
                    size = 80;
                    break;
                default:
                    size = 0;
                    break;
            }
            reader.skip(size);
        }
    }
}
