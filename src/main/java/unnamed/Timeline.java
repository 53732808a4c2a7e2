package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The timeline of a movie or of a sprite (DefineSprite): its frames with the
 * display-list tags (PlaceObject, PlaceObject2/3, RemoveObject, RemoveObject2),
 * the frame actions (DoAction, DoInitAction) and the frame labels. A MovieClip
 * plays it; the root timeline also knows the movie it was loaded from.
 */
public final class Timeline extends NamedReference {

	/** One frame: display-list changes, init actions and frame actions. */
	private static final class Frame {
		Vector controls = new Vector();
		Vector initActions;
		Vector actions = new Vector();
	}

	/** One PlaceObject / RemoveObject record. */
	private static final class Place {
		boolean remove;
		boolean move;
		int depth;
		int charId = -1;
		Transform matrix;
		String name;
		int clipDepth;
		ListenerList clipActions;
	}

	/** The dictionary the characters of this timeline come from. */
	public ObjectTable owner;

	/** Number of frames. */
	public int totalFrames;

	/**
	 * Index i holds frame i, counting from 0.
	 */
	private Vector frames = new Vector();
	private Hashtable labels = new Hashtable();
	private Frame parsing;
	private String url;
	/**
	 * -1 marks a sprite, since only readMovie sets it.
	 */
	private int bytes = -1;

	public Timeline() {
	}

	/** A sprite is a movie clip (kind 3). */
	public final int getCharacterKind() {
		return 3;
	}

	public final DisplayObject createInstance(int depth) {
		return new MovieClip(Engine.getGlobalScope().movieClipPrototype, this, depth, false);
	}

	/** Reads a DefineSprite: id, frame count and the sprite's own tags. */
	public final int readDefinition(RecordReader reader, ObjectTable table) {
		int id = reader.readUShort();
		int frameCount = reader.readUShort();
		RecordState state = new RecordState();
		// The sprite's tags are read in place, then the reader is restored so the outer stream
		// resumes after DefineSprite.
		reader.saveState(state);
		owner = table;
		readTags(reader, frameCount);
		reader.restoreState(state);
		return id;
	}

	/** DoInitAction (tag 59): the actions run once, before the frame being read now. */
	public static void parseTags(RecordReader reader, ObjectTable table) {
		ClipData data = table.readObject(reader);
		Timeline root = table.tableContext;
		// Init actions go to the frame the root timeline is reading now, even inside a sprite;
		// with no frame in progress they are dropped.
		if (data != null && root != null && root.parsing != null) {
			if (root.parsing.initActions == null) {
				root.parsing.initActions = new Vector();
			}
			root.parsing.initActions.addElement(data);
		}
	}

	/** Loads a whole movie into this timeline (loadMovie, the root movie). */
	public final void readMovie(CachedLoader source) {
		RecordReader reader = new RecordReader(source.getData(), false, true);
		// When the flag is not set, nothing is loaded and this timeline keeps its earlier content.
		if (!reader.isFlagSet()) {
			return;
		}
		owner = new ObjectTable(reader.data);
		// This link lets parseTags find the frame being read and lets setState recognise the
		// owning timeline.
		owner.tableContext = this;
		url = source.getUrl();
		bytes = source.getLength();
		readTags(reader, reader.frameCount);
	}

	private void readTags(RecordReader reader, int frameCount) {
		// Reading again replaces the frames and labels; it does not append.
		frames.removeAllElements();
		labels.clear();
		parsing = new Frame();
		int code = reader.readRecordFromStart();
		while (code != 0) {
			switch (code) {
				case 1:
					// ShowFrame closes the current frame and starts the next one.
					frames.addElement(parsing);
					parsing = new Frame();
					break;
				case 4:
				case 26:
				case 70:
					Place place = readPlace(reader, code);
					if (place != null) {
						parsing.controls.addElement(place);
					}
					break;
				case 5:
				case 28:
					Place removal = new Place();
					removal.remove = true;
					if (code == 5) {
						reader.readUShort();
					}
					// Depths are stored minus 16384, so 16385 becomes 1. RemoveObject (5) carries
					// a character id first, which is not kept.
					removal.depth = reader.readUShort() - 16384;
					parsing.controls.addElement(removal);
					break;
				case 12:
					ClipData data = owner.readObject(reader);
					if (data != null) {
						parsing.actions.addElement(data);
					}
					break;
				case 43:
					// Keys are lower case, and findLabel lowers its argument, so lookups ignore
					// case. A label names the frame being read. A repeated label keeps the later
					// frame.
					labels.put(reader.readString().toLowerCase(), new Integer(frames.size()));
					break;
				default:
					// All other tags are definitions and go to the dictionary.
					owner.readRecord(reader);
					break;
			}
			code = reader.readRecordFromEnd();
		}
		// Content after the last ShowFrame still forms a frame.
		if (!parsing.controls.isEmpty() || !parsing.actions.isEmpty() || parsing.initActions != null) {
			frames.addElement(parsing);
		}
		parsing = null;
		// Frames are padded to frameCount, with at least one. Extra frames beyond the count are
		// kept, and totalFrames counts them.
		while (frames.size() < frameCount || frames.size() == 0) {
			frames.addElement(new Frame());
		}
		totalFrames = frames.size();
	}

	private Place readPlace(RecordReader reader, int code) {
		Place p = new Place();
		if (code == 4) {
			p.charId = reader.readUShort();
			p.depth = reader.readUShort() - 16384;
			p.matrix = readMatrix(reader);
			return p;
		}
		int flags = reader.readUByte();
		// Only PlaceObject3 (70) has the second flags byte.
		int flags2 = code == 70 ? reader.readUByte() : 0;
		p.depth = reader.readUShort() - 16384;
		p.move = (flags & 0x01) != 0;
		// The class name is read and dropped. It sits before the character id, so it must be
		// consumed first.
		if ((flags2 & 0x08) != 0 || ((flags2 & 0x10) != 0 && (flags & 0x02) != 0)) {
			reader.readString();
		}
		if ((flags & 0x02) != 0) {
			p.charId = reader.readUShort();
		}
		if ((flags & 0x04) != 0) {
			p.matrix = readMatrix(reader);
		}
		if ((flags & 0x08) != 0) {
			skipColourTransform(reader);
		}
		// The ratio is read past.
		if ((flags & 0x10) != 0) {
			reader.readUShort();
		}
		if ((flags & 0x20) != 0) {
			p.name = reader.readString();
		}
		if ((flags & 0x40) != 0) {
			p.clipDepth = reader.readUShort();
		}
		if (code == 70) {
			if ((flags2 & 0x01) != 0) {
				skipFilters(reader);
			}
			if ((flags2 & 0x02) != 0) {
				reader.readUByte();
			}
			if ((flags2 & 0x04) != 0) {
				reader.readUByte();
			}
		}
		// Clip actions are read only while tag bytes remain.
		if ((flags & 0x80) != 0 && reader.bytesLeft() > 0) {
			p.clipActions = readClipActions(reader);
		}
		return p;
	}

	private static Transform readMatrix(RecordReader reader) {
		Transform m = new Transform();
		m.load(reader);
		// The matrix is bit-packed; this aligns the next read to a byte.
		reader.resetBits();
		return m;
	}

	/** CXFORMWITHALPHA: the tree keeps no colour transform, the record is read past. */
	private static void skipColourTransform(RecordReader reader) {
		reader.resetBits();
		boolean hasAdd = reader.readBoolean();
		boolean hasMult = reader.readBoolean();
		int bits = reader.readBits(4);
		int count = (hasAdd ? 4 : 0) + (hasMult ? 4 : 0);
		for (int i = 0; i < count; i++) {
			// Signed or not, each field consumes bits bits.
			reader.readSignedBits(bits);
		}
		reader.resetBits();
	}

	private static void skipFilters(RecordReader reader) {
		int count = reader.readUByte();
		for (int i = 0; i < count; i++) {
			int size;
			switch (reader.readUByte()) {
				case 0: size = 23; break;
				case 1: size = 9; break;
				case 2: size = 15; break;
				case 3: size = 27; break;
				case 4:
				case 7: size = 5 * reader.readUByte() + 19; break;
				case 5:
					int x = reader.readUByte();
					int y = reader.readUByte();
					size = 8 + 4 * x * y + 5;
					break;
				case 6: size = 80; break;
				// An unknown filter type skips the rest of the tag.
				default: size = reader.bytesLeft(); break;
			}
			reader.skip(size);
		}
	}

	/** CLIPACTIONS: one ListenerList entry per event record. */
	private ListenerList readClipActions(RecordReader reader) {
		// From version 6 the event masks are 32-bit, before that 16-bit. The reserved word and the
		// all-events mask are read past.
		boolean wide = reader.version >= 6;
		reader.readUShort();
		if (wide) {
			reader.readInt();
		} else {
			reader.readUShort();
		}
		ListenerList list = new ListenerList();
		while (reader.bytesLeft() > 0) {
			int events = wide ? reader.readInt() : reader.readUShort();
			if (events == 0) {
				break;
			}
			int size = reader.readInt();
			int end = reader.pos + size;
			// Key press records (0x20000) carry a key code byte before the actions.
			if ((events & 0x20000) != 0) {
				reader.readUByte();
			}
			ClipData data = owner.readObject(reader);
			if (data != null) {
				list.addListener(events, data);
			}
			// Seeks to the record end whatever readObject consumed, so the next record starts
			// aligned.
			reader.seek(end);
		}
		return list;
	}

	/** Applies the display-list tags of a frame to the clip playing this timeline. */
	public final void executeFrame(MovieClip clip, int frame) {
		if (frame < 0 || frame >= frames.size()) {
			return;
		}
		Vector controls = ((Frame) frames.elementAt(frame)).controls;
		for (int i = 0; i < controls.size(); i++) {
			Place p = (Place) controls.elementAt(i);
			if (p.remove) {
				clip.removeChildAt(p.depth);
			} else if (p.charId >= 0) {
				ClipDefinition def = owner.getEntry(p.charId, false);
				if (def != null) {
					DisplayObject child = def.createInstance(p.depth);
					if (p.matrix != null) {
						child.matrix.assign(p.matrix);
					}
					if (p.name != null) {
						child.setName(p.name);
					}
					// The mask depth is always assigned, and 0 means the child masks nothing.
					child.maskDepth = p.clipDepth;
					if (p.clipActions != null) {
						child.setListener(p.clipActions);
					}
					clip.insertChild(child, p.depth, p.move && p.matrix == null);
				}
			} else if (p.move) {
				DisplayObject child = clip.getChildAt(p.depth);
				if (child != null) {
					if (p.matrix != null && !child.isTransformedByScript()) {
						child.setMatrix(p.matrix);
					}
					if (p.name != null) {
						child.setName(p.name);
					}
				}
			}
		}
	}

	/** Runs the frame's actions (init actions once, before them) on the clip. */
	public final void runFrame(MovieClip clip, int frame) {
		if (frame < 0 || frame >= frames.size()) {
			return;
		}
		Frame f = (Frame) frames.elementAt(frame);
		// no longer queued: a goto in these actions queues the clip again, and the frame it went to runs in this flush
		clip.stateFlags &= ~8192;
		if (f.initActions != null) {
			Vector init = f.initActions;
			// Init actions are detached before they run, so they run once even if this frame runs
			// again.
			f.initActions = null;
			for (int i = 0; i < init.size(); i++) {
				// The timeout restarts for each action block.
				Engine.timeout().reset();
				((ClipData) init.elementAt(i)).attachTo(clip);
				new PlaybackTask(clip, (ClipData) init.elementAt(i)).run();
			}
		}
		for (int i = 0; i < f.actions.size(); i++) {
			Engine.timeout().reset();
			((ClipData) f.actions.elementAt(i)).attachTo(clip);
			new PlaybackTask(clip, (ClipData) f.actions.elementAt(i)).run();
		}
	}

	public final boolean hasAction(int frame) {
		if (frame < 0 || frame >= frames.size()) {
			return false;
		}
		Frame f = (Frame) frames.elementAt(frame);
		// Pending init actions count as actions.
		return !f.actions.isEmpty() || f.initActions != null;
	}

	/** The frame index of a label, -1 when there is none. */
	public final int findLabel(String label) {
		Integer frame = (Integer) labels.get(label.toLowerCase());
		return frame == null ? -1 : frame.intValue();
	}

	/** The address of a loaded movie; null for a sprite. */
	public final String getMovieUrl() {
		return url;
	}

	/** The bytes of a loaded movie; -1 for a sprite. */
	public final int getByteLength() {
		return bytes;
	}

	/** Attaches or detaches the definitions of the loaded movie (image caches). */
	public final void setState(boolean attached, boolean visible) {
		// Only the timeline that owns the dictionary flushes it; sprites sharing the same
		// dictionary do nothing.
		if (owner != null && owner.tableContext == this) {
			owner.flushEntries(attached, visible);
		}
	}

	/** Gives the clip the prototype of the class registered for this symbol (Object.registerClass). */
	public final void register(MovieClip clip) {
		FunctionObject ctor;
		// With no registered class, the clip keeps its prototype.
		if (name != null && (ctor = Engine.getGlobalScope().resolve(name, this)) != null) {
			clip.proto = ctor.getPrototype();
		}
	}

	/** Runs the registered class constructor on the clip. */
	public final void unregister(MovieClip clip) {
		if (name != null && Engine.getGlobalScope().resolve(name, this) != null) {
			render(clip);
		}
	}

	/** A new empty timeline over the same dictionary (createEmptyMovieClip). */
	public final Timeline createTimeline() {
		Timeline t = new Timeline();
		// The new timeline shares this dictionary and starts with one empty frame.
		t.owner = owner;
		t.frames.addElement(new Frame());
		t.totalFrames = 1;
		return t;
	}

	/** An instance of the symbol exported under linkageName (attachMovie); null when there is none. */
	public final DisplayObject createFromLibrary(String linkageName, String name, int depth) {
		NamedReference ref;
		if (owner == null || (ref = owner.getNamed(linkageName, false)) == null) {
			return null;
		}
		DisplayObject child = ref.createInstance(depth);
		child.setName(name);
		// A mask depth of 0 means the new clip masks nothing.
		child.maskDepth = 0;
		return child;
	}

	/** A script-made text field (createTextField). */
	public final DisplayObject createTextClip(String name, int depth, int width, int height, String text, Object format) {
		DisplayObject field = new TextFieldBinding(Engine.getGlobalScope().textFieldPrototype, depth, width, height, text, (TextStyleNode) format, owner);
		field.setName(name);
		field.maskDepth = 0;
		return field;
	}

	/** Another instance of this timeline's clip (duplicateMovieClip). */
	public final DisplayObject createClipAt(int depth) {
		return createInstance(depth);
	}
}
