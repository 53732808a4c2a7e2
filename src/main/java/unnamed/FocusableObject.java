/*
 * Adds focus behaviour to display objects: an enabled bit (0x8000), a tabEnabled bit (0x10000), a
 * tab index and an instance name, all reachable from scripts through numeric slot ids. Changes
 * that affect tab navigation call onVisibilityChanged, which adds the object to the session's
 * focus manager or removes it. Attaching to a parent and destroying also update the focus manager.
 * Focus changes reach scripts as onSetFocus and onKillFocus calls, with the other object or the
 * script null value as the argument.
 */
package unnamed;

/**
 * Display object that can take the keyboard focus.
 */
/*======================================================================*/
public class FocusableObject extends DisplayObject {

    /**
     * Each entry binds a script name to the id handled in getSlot, setProperty or getProperty: 40
     * to 44 for the properties and 32 for toString.
     */
    private static FunctionSpec[] propertySpecs = {
        new FunctionSpec("enabled", 40, 332),
        new FunctionSpec("tabEnabled", 41, 332),
        new FunctionSpec("tabIndex", 42, 332),
        new FunctionSpec("_name", 43, 268),
        new FunctionSpec("_quality", 44, 270),
        new FunctionSpec("toString", 32, 4)
    };

    /**
     * Built from these specs together with DisplayObject.propertyList. getDescriptor returns this
     * one shared table for every instance.
     */
    public static MethodTable propertyTable = new MethodTable(propertySpecs, DisplayObject.propertyList);
    public MethodTable getDescriptor() {
        return propertyTable;
    }

    /** The instance name of this object. */
    public String name;
    /** Value of the tabIndex property; -1 when unset. */
    public int tabOrder = -1;

    public FocusableObject() {
    }

    public FocusableObject(ScriptObject timeline, ClipDefinition dictRes, int uid) {
        super(timeline, dictRes, uid);
        // 0x18000 sets both the enabled (0x8000) and tabEnabled (0x10000) bits, so new instances
        // start enabled and tab enabled.
        this.stateFlags |= 0x18000;
    }

    /**
     * @param name The name shall be a non-NULL, non-empty String instance,
     * otherwise no action is taken.
     */
    public final void setName(String name) {
        if (name != null && name.length() > 0) {
            this.name = name;
        }
    }

    public void setParent(MovieClip owner) {
        // Passing true can only register the object, when it is tab enabled and has its visible
        // flag. It never unregisters it here.
        super.setParent(owner);
        // when this object attaches, starts the tracking
        this.onVisibilityChanged(true);
    }

    public void destroy() {
        // Unregisters from the focus manager before the base teardown runs.
        Engine.session().focusManager.remove(this);
        super.destroy();
    }

    public void dispatchSetFocus(FocusableObject oldFocus) {
        // A missing object is passed as the script null value rather than left out, so the handler
        // always gets one argument.
        if (oldFocus != null) {
            callMethod("onSetFocus", new ArgumentList(oldFocus));
        } else {
            callMethod("onSetFocus", new ArgumentList(ScriptRuntime.NULL));
        }
    }

    public void dispatchKillFocus(FocusableObject newFocus) {
        if (newFocus != null) {
            callMethod("onKillFocus", new ArgumentList(newFocus));
        } else {
            callMethod("onKillFocus", new ArgumentList(ScriptRuntime.NULL));
        }
    }

    public void onRelease() {
    }

    public boolean isSameAs(DisplayObject o) {
        boolean res = super.isSameAs(o);
        if (res) {
            String name1 = this.name;
            // The cast needs o to be a FocusableObject whenever the base comparison succeeds. Two
            // null names count as equal.
            String name2 = ((FocusableObject) o).name;
            res = (name1 == name2 || (name1 != null && name1.equals(name2)));
        }
        return res;
    }

    /** Checks whether this object can receive the focus. */
    public boolean isFocusable() {
        // Needs all four: the enabled bit, a parent, visibility through isVisibleIn(true), and
        // isTabEnabled, which also asks the parent through allowsTabChildren.
        if ((this.stateFlags & 0x8000) != 0 && this.parent != null
                && this.isVisibleIn(true) && this.isTabEnabled()) {
            return true;
        }
        return false;
    }

    public final boolean isFocusableObject() {
        return true;
    }

    public final boolean isTabEnabled() {
        boolean res = (this.stateFlags & 0x10000) != 0;
        // Without a parent only the tabEnabled bit counts.
        if (res && this.parent != null) {
            res = this.parent.allowsTabChildren();
        }
        return res;
    }

    /** Determines whether this object has a valid name. */
    /*======================================================================*/
    public final boolean hasName() {
        if (this.name == null) {
            return false;
        }
        if (this.name.length() > 0) {
            return true;
        }
        return false;
    }

    /** Determines whether this object has valid tabIndex. */
    /*======================================================================*/
    public final boolean hasTabOrder() {
        // The unset value -1 and the value 0 both count as no tab index. Only positive values do.
        if (this.tabOrder > 0) {
            return true;
        }
        return false;
    }

    /** Copies the enabled flag from the other object. */
    public final void copyEnabledFlag(FocusableObject other) {
        this.stateFlags &= ~0x8000;
        this.stateFlags |= (other.stateFlags & 0x8000);
    }

    /** Copies the tabIndex value from the other object. */
    public final void copyTabOrder(FocusableObject other) {
        this.tabOrder = other.tabOrder;
    }

    /** Copies the tabEnabled flag from the other object. */
    /*======================================================================*/
    public final void copyTabFlag(FocusableObject other) {
        this.stateFlags &= ~0x10000;
        this.stateFlags |= (other.stateFlags & 0x10000);
    }

    /**
     * Property getters
     */
    /*======================================================================*/
    public final Object getEnabled() {
        if ((this.stateFlags & 0x8000) != 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Property setters
     */
    /*======================================================================*/
    public final void setEnabled(Object newValue) {
        boolean enabled = ScriptRuntime.toBoolean(newValue);
        // Only a real change updates the bit and sends onEnabled with the new value. Setting the
        // same value again sends nothing.
        if (enabled != ((this.stateFlags & 0x8000) != 0)) {
            this.stateFlags = BitUtil.setBit(this.stateFlags, 32768, enabled);
            this.callMethod("onEnabled", new ArgumentList(enabled ? Boolean.TRUE : Boolean.FALSE));
        }
    }

    /** The tabIndex Property of this object is undefined while unset. */
    /*======================================================================*/
    public final Object getTabOrder() {
        // -1 is the unset marker, so a script that sets tabIndex to -1 reads it back as undefined.
        if (this.tabOrder == -1) {
            return ScriptRuntime.UNDEFINED;
        }
        return new Integer(this.tabOrder);
    }

    /** Sets the tabIndex property from a script value. */
    /*======================================================================*/
    public final void setTabOrder(Object rawIndex) {
        this.tabOrder = ScriptRuntime.toInt32(rawIndex);
    }

    public final Object getTabEnabled() {
        if ((this.stateFlags & 0x10000) != 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public final void setTabEnabled(Object newValue) {
        boolean enabled = ScriptRuntime.toBoolean(newValue);
        // Enabling registers the object when its visible flag is set. Disabling passes false,
        // which removes the object from the focus manager if its visible flag is still set.
        if (enabled != ((this.stateFlags & 0x10000) != 0)) {
            this.stateFlags = BitUtil.setBit(this.stateFlags, 65536, enabled);
            this.onVisibilityChanged(enabled);
        }
    }

    public Object getSlot(int id) {
        Object g;
        switch (id) {
            case 40:
                g = getEnabled();
                break;
            case 41:
                g = getTabEnabled();
                break;
            case 42:
                g = getTabOrder();
                break;
            case 43:
                // Slot 43 gives the name, or "" when none is set, and slot 44 always gives "LOW".
                // setProperty does not handle either id, so writes to them go to the base class.
                g = getNameValue();
                break;
            case 44:
                g = getQuality();
                break;
            default:
                g = super.getSlot(id);
        }
        return g;
    }

    public final Object getNameValue() {
        Object name;
        if (this.name != null) {
            name = this.name;
        } else {
            name = "";
        }
        return name;
    }

    public void setProperty(int id, Object value) {
        switch (id) {
            case 40:
                setEnabled(value);
                break;
            case 41:
                setTabEnabled(value);
                break;
            case 42:
                setTabOrder(value);
                break;
            default:
                super.setProperty(id, value);
        }
    }

    public static Object getQuality() {
        return "LOW";
    }

    public Object getProperty(int method, ArgList args) {
        switch (method) {
            case 32:
                // Method 32 is toString, which returns the name or "unnamed".
                return describe();
            default:
                return super.getProperty(method, args);
        }
    }

    public Object describe() {
        return this.name != null ? this.name : "unnamed";
    }

    /**
     * Registers this object with the focus manager while it is tab enabled and attached,
     * otherwise unregisters it.
     */
    /*======================================================================*/
    public final void onVisibilityChanged(boolean wasVisible) {
        // If both the tabEnabled bit and the visible flag are set, the object is added, whatever
        // wasVisible is. Otherwise, with wasVisible false, it is removed when either of the two is
        // still set. With wasVisible true nothing changes.
        if ((this.stateFlags & 0x10000) != 0
                && this.hasVisibleFlag()) {
            Engine.session().focusManager.add(this);
        } else if (!wasVisible && ((this.stateFlags & 0x10000) != 0
                || this.hasVisibleFlag())) {
            Engine.session().focusManager.remove(this);
        }
    }
}
