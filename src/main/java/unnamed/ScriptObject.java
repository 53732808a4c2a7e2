package unnamed;

import java.util.Hashtable;

/**
 * Base of every ActionScript object: the prototype chain (proto), the own properties (a Cache of
 * String name -> TypedValue cell) and the native members a class declares in its MethodTable of
 * FunctionSpec (0x100: property read through getSlot, 0x40: writable through setProperty(int,Object),
 * otherwise a method, bound on lookup through a FunctionNode).
 */
public class ScriptObject {
    /** Object.prototype, set by RootObjectPrototype when the global scope makes it. */
    public static ScriptObject objectPrototype;

    /** Class names by getKind(), for Object.prototype.toString ("[object X]"). */
    public static final String[] classNames = {
        "Object", "Object", "Object", "Function", "Function", "Object", "Object", "Array", "Boolean",
        "Number", "String", "Object", "Object", "Object", "Mouse", "Object", "Object", "MovieClip",
        "TextField", "Object", "XML", "XMLNode", "XMLSocket", "Object", "Object", "Object", "Object",
        "SharedObject", "TextFormat"
    };

    /** Spec attribute: the member is a property read through getSlot(id). */
    public static final int PROPERTY = 0x100;
    /** Spec attribute: the property can be written through setProperty(id, value). */
    public static final int WRITABLE = 0x40;

    /** __proto__: where names missing here are looked up. */
    public ScriptObject proto;
    /** Own properties: String name -> TypedValue. */
    public Cache properties;
    /** watch(): name -> Object[] {callback, userData}; made on first use. */
    private Hashtable watchers;

    public ScriptObject() {
        // The Cache starts empty; storage is allocated on the first store (putAttribute).
        properties = new Cache(0);
    }

    public ScriptObject(ScriptObject proto) {
        this.proto = proto;
        properties = new Cache(0);
    }

    // ---- what the subclasses declare ----

    /** 1 global, 2 object, 3 function, 4 bound native method, 7 Array, 8 Boolean, 9 Number, 10 String... */
    public int getKind() {
        return 2;
    }

    /** typeof. */
    public String getTypeName() {
        return "object";
    }

    /** The native members of this object's class; null when it has none. */
    public MethodTable getDescriptor() {
        return null;
    }

    /** Value of the native property `id` (a spec with 0x100). */
    public Object getSlot(int id) {
        return ScriptRuntime.UNDEFINED;
    }

    /** Writes the native property `id` (a spec with 0x100 | 0x40); read-only by default. */
    public void setProperty(int id, Object value) {
        // a class without writable native properties keeps its values; the classes with 0x40 specs override this
    }

    /** Runs native method `id` of this object on itself. */
    public Object getProperty(int id, ArgList args) {
        return invoke(this, id, args);
    }

    /** Runs native method `id` of this object (a prototype) on the instance `self`. */
    public Object invoke(ScriptObject self, int id, ArgList args) {
        return ScriptRuntime.UNDEFINED;
    }

    /** Calls this object as a function. */
    public Object call(ScriptObject thisObj, ArgList args) {
        return ScriptRuntime.UNDEFINED;
    }

    /** `new` with this object as the constructor: an object that is not a function makes a bare object. */
    public ScriptObject construct(ArgList args) {
        return new ScriptObject();
    }

    /** Makes an instance whose prototype is this object, for the constructor `ctor`. */
    public ScriptObject withTarget(FunctionObject ctor) {
        return new ScriptWrapper(this, ctor);
    }

    /** Takes the constructor arguments into an instance made by withTarget (none for a plain object). */
    public void applyParams(ArgList args) {
        // a plain instance keeps no constructor arguments; the value classes override this
    }

    // ---- lookup ----

    private static String nameOf(Object key) {
        // String keys are used directly; any other key is converted through toStr.
        return key.getClass() == String.class ? (String) key : ScriptRuntime.toStr(key);
    }

    /** The spec named `name` in this object's method table (and the tables it extends), or null. */
    public final FunctionSpec findSpec(String name) {
        MethodTable table = getDescriptor();
        if (table == null)
            return null;
        // The hash is compared before equals. Tables are searched nearest first, so a subclass
        // entry hides a parent one of the same name.
        int hash = HashUtil.hash(name);
        for (; table != null; table = table.parent) {
            FunctionSpec[] entries = table.entries;
            if (entries == null)
                continue;
            for (int i = 0; i < entries.length; i++) {
                FunctionSpec spec = entries[i];
                if (spec.nameHash == hash && spec.name.equals(name))
                    return spec;
            }
        }
        return null;
    }

    /** The own cell named `name`, or null. */
    public final TypedValue getCell(String name) {
        return (TypedValue) properties.get(name);
    }

    /** Value of `key` held by this object itself (own cell, then native member), or null when absent. */
    public Object lookupOwn(Object key) {
        String name = nameOf(key);
        TypedValue cell = getCell(name);
        // An own cell wins over a native member of the same name.
        if (cell != null)
            return cell.evaluate(this);
        FunctionSpec spec = findSpec(name);
        if (spec != null) {
            if ((spec.attributes & PROPERTY) != 0)
                return getSlot(spec.slot);
            // Methods come back as a new FunctionNode bound to this object on every lookup.
            return new FunctionNode(spec.slot, spec, this);
        }
        // __proto__ is answered only when no cell or spec claims the name. A missing proto yields
        // NULL, not absent.
        if (name.equals("__proto__"))
            return proto != null ? proto : ScriptRuntime.NULL;
        return null;
    }

    /** Value of `key` along the prototype chain, or null; property accessors run on this object. */
    public Object lookupFallback(Object key, boolean forCall) {
        String name = null;
        // The name is converted only once, and only when there is a prototype.
        for (ScriptObject p = proto; p != null; p = p.proto) {
            if (name == null)
                name = nameOf(key);
            TypedValue cell = p.getCell(name);
            // An inherited accessor runs with this object as self, not the prototype that holds
            // it.
            if (cell instanceof Accessor)
                return ((Accessor) cell).evaluate(this);
            Object value = p.lookupOwn(key);
            if (value != null)
                return value;
        }
        return null;
    }

    /** Value of `key` (own, native, then inherited), or null when absent. forCall: looked up to be called. */
    public Object findProperty(Object key, boolean forCall) {
        Object value = lookupOwn(key);
        if (value == null)
            value = lookupFallback(key, forCall);
        return value;
    }

    /** Value of `key`, or UNDEFINED when absent. */
    public Object getValue(Object key) {
        Object value = findProperty(key, false);
        // findProperty uses null for absent, which is reported as UNDEFINED.
        return value != null ? value : ScriptRuntime.UNDEFINED;
    }

    // ---- store / delete ----

    /** Stores a cell as it is (no conversion, no watch). */
    public void putAttribute(String name, TypedValue cell) {
        // The first store allocates room for 8 entries.
        if (!properties.isAllocated())
            properties.allocate(8);
        properties.put(name, cell);
    }

    /**
     * Sets `key` to `value`. flags for a new property: 1 normal, 2 read-only, 4 don't-enum, 8 don't-delete.
     * An own read-only cell or a native property without 0x40 keeps its value.
     */
    public void setValue(Object key, Object value, int flags) {
        String name = nameOf(key);
        // Null is stored as UNDEFINED, so null keeps meaning absent in lookups.
        if (value == null)
            value = ScriptRuntime.UNDEFINED;
        TypedValue cell = getCell(name);
        if (cell != null) {
            // An own accessor takes the write through its setter; read-only and watch checks do
            // not apply.
            if (cell instanceof Accessor) {
                ((Accessor) cell).assign(this, value);
                return;
            }
            if (cell.isReadOnly())
                return;
            // The watcher sees the old and new values, and its result is what gets stored.
            value = notifyWatcher(name, cell.evaluate(this), value);
            putAttribute(name, ValueFactory.resolve(cell, this, name, value));
            return;
        }
        FunctionSpec spec = findSpec(name);
        // A native property without 0x40 drops the write. A native method (no 0x100) falls through
        // and is shadowed by a new own cell.
        if (spec != null && (spec.attributes & PROPERTY) != 0) {
            if ((spec.attributes & WRITABLE) != 0)
                setProperty(spec.slot, value);
            return;
        }
        if (name.equals("__proto__")) {
            // A non-object value cuts the prototype chain.
            proto = value instanceof ScriptObject ? (ScriptObject) value : null;
            return;
        }
        // The first inherited cell decides. An accessor takes the write on this object; a plain
        // cell stops the search, and the new own cell shadows it.
        for (ScriptObject p = proto; p != null; p = p.proto) {
            TypedValue inherited = p.getCell(name);
            if (inherited instanceof Accessor) {
                ((Accessor) inherited).assign(this, value);
                return;
            }
            if (inherited != null)
                break;
        }
        // For a new property the watcher gets UNDEFINED as the old value.
        value = notifyWatcher(name, ScriptRuntime.UNDEFINED, value);
        putAttribute(name, ValueFactory.create(value, (short) flags));
    }

    /** delete: removes an own property unless it is don't-delete. */
    public boolean deleteProperty(Object key) {
        String name = nameOf(key);
        TypedValue cell = getCell(name);
        // False for an absent name or a cell that refuses deletion. Inherited and native members
        // are never removed here.
        if (cell == null || !cell.isPersistent())
            return false;
        properties.remove(name);
        return true;
    }

    /**
     * for..in: pushes every enumerable name on the operand stack (Engine.getGlobalScope().operandStack), own names
     * first, then the inherited ones not hidden by a nearer one (unless ownOnly).
     */
    public void pushEnumerableNames(boolean ownOnly) {
        OperandStack stack = Engine.getGlobalScope().operandStack;
        // Every name seen is recorded, enumerable or not, so a nearer hidden name also hides an
        // inherited one.
        Hashtable seen = new Hashtable();
        // ownOnly stops after this object's own properties.
        for (ScriptObject p = this; p != null; p = ownOnly ? null : p.proto) {
            CacheIterator i = p.properties.iterator();
            while (!i.isDone()) {
                Node entry = i.next();
                if (seen.put(entry.key, entry.key) == null && ((TypedValue) entry.value).isEditable())
                    stack.push(entry.key);
            }
        }
    }

    // ---- calls ----

    /** Looks `name` up and calls it on this object; UNDEFINED when it is not a function. */
    public Object callMethod(String name, ArgList args) {
        Object f = findProperty(name, true);
        // A value that is not an object is not called.
        if (f instanceof ScriptObject)
            return ((ScriptObject) f).call(this, args);
        return ScriptRuntime.UNDEFINED;
    }

    /** The primitive value: hint 0 default, 1 string (toString first), 2 number (valueOf first). */
    public Object toPrimitive(int hint) {
        // Hint 0 behaves like hint 2, trying valueOf first.
        String first = hint == 1 ? "toString" : "valueOf";
        String second = hint == 1 ? "valueOf" : "toString";
        Object value = callMethod(first, ArgList.EMPTY);
        if (!(value instanceof ScriptObject))
            return value;
        value = callMethod(second, ArgList.EMPTY);
        if (!(value instanceof ScriptObject))
            return value;
        // When both methods return objects, kinds beyond the table fall back to index 0, "Object".
        return "[object " + classNames[getKind() < classNames.length ? getKind() : 0] + "]";
    }

    // ---- watch / addProperty ----

    /** Object.watch: `callback(name, old, new, userData)` decides the value stored under `name`. */
    public void watch(String name, ScriptObject callback, Object userData) {
        if (watchers == null)
            watchers = new Hashtable();
        // One watcher per name; a later watch replaces the earlier one.
        watchers.put(name, new Object[] { callback, userData });
    }

    /** Object.unwatch: true when a watch was removed. */
    public boolean unwatch(String name) {
        return watchers != null && watchers.remove(name) != null;
    }

    private Object notifyWatcher(String name, Object oldValue, Object newValue) {
        if (watchers == null)
            return newValue;
        Object[] w = (Object[]) watchers.get(name);
        if (w == null)
            return newValue;
        // The callback gets (name, old, new, userData), with this object as receiver.
        return ((ScriptObject) w[0]).call(this, new ArgList(new Object[] { name, oldValue, newValue, w[1] }, 4));
    }

    /** Object.addProperty: `name` is read through getter() and written through setter(v) (if a function). */
    public boolean addProperty(String name, ScriptObject getter, Object setter) {
        // An empty name is refused and nothing is stored.
        if (name.length() == 0)
            return false;
        // Replaces any own cell of that name, read-only or not.
        putAttribute(name, new Accessor(getter, setter instanceof ScriptObject ? (ScriptObject) setter : null));
        return true;
    }

    /** The cell of an addProperty property: reads call the getter, writes the setter, on the object used. */
    static final class Accessor extends TypedValue {
        private final ScriptObject getter;
        private final ScriptObject setter;

        Accessor(ScriptObject getter, ScriptObject setter) {
            super((short) 1);
            this.getter = getter;
            this.setter = setter;
        }

        public Object evaluate(ScriptObject self) {
            return getter.call(self, ArgList.EMPTY);
        }

        void assign(ScriptObject self, Object value) {
            // Without a setter the write is dropped; reads still go to the getter.
            if (setter != null)
                setter.call(self, new ArgList(new Object[] { value }, 1));
        }
    }
}
