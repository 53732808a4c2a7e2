/*
 * Implements the script String methods on string objects. specs pairs each method name with a slot
 * number, and invoke sends each slot to a static helper that reads the receiver's text, passing
 * unlisted slots to the superclass. Index arguments pass through ScriptRuntime.toInt32 and are
 * clamped to the text before any substring call.
 */
package unnamed;

public final class StringBuiltins extends StringLengthAttribute {

    private static final FunctionSpec[] specs = new FunctionSpec[] {
        new FunctionSpec("constructor", 149, 270),
        new FunctionSpec("toString",    32,  4),
        new FunctionSpec("valueOf",     137, 4),
        new FunctionSpec("charAt",      229, 36),
        new FunctionSpec("charCodeAt",  230, 36),
        new FunctionSpec("concat",      148, 36),
        new FunctionSpec("indexOf",     231, 36),
        new FunctionSpec("lastIndexOf", 232, 36),
        new FunctionSpec("slice",       142, 36),
        new FunctionSpec("split",       233, 36),
        new FunctionSpec("substr",      234, 36),
        new FunctionSpec("substring",   235, 36),
        new FunctionSpec("toLowerCase", 236, 4),
        new FunctionSpec("toUpperCase", 237, 4)
    };

    public static MethodTable table = new MethodTable(specs, StringLengthAttribute.descriptor);

    public final MethodTable getDescriptor() {
        return table;
    }

    public StringBuiltins(ScriptObject parent) {
        super(parent, null);
    }

    /**
     * Slot 149 is also the constructor method, but reading it as a property yields the global
     * String constructor.
     */
    public final Object getSlot(int slot) {
        switch (slot) {
            case 149:
                return getTarget();
            default:
                return super.getSlot(slot);
        }
    }

    public final Object getTarget() {
        return Engine.getGlobalScope().stringConstructor;
    }

    private static Object getObjectValue(StringLengthAttribute proto) {
        return proto.text;
    }
    
    private static Object getStringValue(StringLengthAttribute proto) {
        return proto.text;
    }

    public final Object invoke(ScriptObject self, int slot, ArgList args) {
        switch (slot) {
            case 32:
                return getObjectValue((StringLengthAttribute) self);
            case 137:
                return getStringValue((StringLengthAttribute) self);
            case 142:
                return stringSlice((StringLengthAttribute) self, args);
            case 148:
                return stringConcat((StringLengthAttribute) self, args);
            case 149:
                return getObjectValue((StringLengthAttribute) self);
            case 229:
                return stringCharAt((StringLengthAttribute) self, args);
            case 230:
                return stringCharCodeAt((StringLengthAttribute) self, args);
            case 231:
                return stringIndexOf((StringLengthAttribute) self, args);
            case 232:
                return stringLastIndexOf((StringLengthAttribute) self, args);
            case 233:
                return stringSplit((StringLengthAttribute) self, args);
            case 234:
                return stringSubstr((StringLengthAttribute) self, args);
            case 235:
                return stringSubstring((StringLengthAttribute) self, args);
            case 236:
                return stringToLowerCase((StringLengthAttribute) self);
            case 237:
                return stringToUpperCase((StringLengthAttribute) self);
            default:
                return super.invoke(self, slot, args);
        }
    }

    private static Object stringCharAt(StringLengthAttribute proto, ArgList args) {
        int idx;
        // An index below zero or at or past the end gives the empty string.
        if ((idx = ScriptRuntime.toInt32(args.get(0))) < 0 || idx >= proto.text.length()) {
            return "";
        }
        char[] arr = {proto.text.charAt(idx)};
        return new String(arr);
    }

    private static Object stringCharCodeAt(StringLengthAttribute proto, ArgList args) {
        int idx, res = Integer.MIN_VALUE;
        // An out-of-range index returns Integer.MIN_VALUE instead of a char code.
        if ((idx = ScriptRuntime.toInt32(args.get(0))) >= 0 && idx < proto.text.length()) {
            res = proto.text.charAt(idx);
        }
        return new Integer(res);
    }

    private static Object stringConcat(StringLengthAttribute proto, ArgList args) {
        StringBuffer res = new StringBuffer(proto.text);
        // Each argument is converted with toStr and appended in order, so no arguments returns the
        // text unchanged.
        for (int i = 0, len = args.count; i < len; i ++) {
            res.append(ScriptRuntime.toStr(args.get(i)));
        }
        return res.toString();
    }

    private static Object stringIndexOf(StringLengthAttribute proto, ArgList args) {
        if (args.count == 0) {
            return ScriptRuntime.UNDEFINED;
        }
        int res = 0;
        Object tmp;
        String s;
        // An undefined or empty pattern returns 0 without searching.
        if ((tmp = args.get(0)) != ScriptRuntime.UNDEFINED && (s = ScriptRuntime.toStr(tmp)).length() > 0) {
            // The start is clamped to 0..length, and a miss gives -1 from String.indexOf; for
            // example, "abcabc" with "c" from 3 gives 5.
            int pos = Math.min(Math.max(ScriptRuntime.toInt32(args.get(1)), 0), proto.text.length());
            res = proto.text.indexOf(s, pos);
        }
        return new Integer(res);
    }

    private static Object stringLastIndexOf(StringLengthAttribute proto, ArgList args) {
        // No arguments returns undefined, while an empty pattern returns the text length.
        if (args.count == 0) {
            return ScriptRuntime.UNDEFINED;
        }
        int res = -1;
        String str, pat = ScriptRuntime.toStr(args.get(0));
        int len = pat.length();
        if (len > 0) {
            int src = proto.text.length();

            // Without a second argument the search may start at the very end, and a negative start
            // always gives -1.
            int pos = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : src;
            if (pos >= 0) {
                pos = pos > src ? src : pos;
                int idx = pos, i;
                int search;
                // The window ends at pos plus the pattern length, capped at the text length, so a
                // match may begin at pos but not after it.
                if ((search = pos + len) > src) {
                    search = src;
                }
                // The trailing '\0' ends every partial match that reaches the window's end, so
                // charAt(i + pos) never reads past str.
                str = new StringBuffer()
                    .append(proto.text.substring(0, search))
                    .append('\0')
                    .toString();
                i = str.length() - 1;
                pos = 0;
                // Candidates are scanned right to left from the sentinel; for example, "abcab"
                // with "ab" and no start matches at i 3, giving 3.
                while (i >= 0 && pos < len) {
                    if (str.charAt(i + pos) == pat.charAt(pos)) {
                        pos++;
                    } else {
                        i--;
                        pos = 0;
                    }
                }
                // If the loop ends with i at -1, pos is 0, so the result is -1.
                res = pos == len ? i : -1;
            }
        } else {
            res = proto.text.length();
        }
        return new Integer(res);
    }
    
    private static Object stringSlice(StringLengthAttribute proto, ArgList args) {
        int len = proto.text.length();
        int i1, i2;
        // Negative indices count back from the end and are floored at 0, while positive ones are
        // capped at the length; for example, "hello" sliced from -3 gives "llo".
        i1 = (i1 = ScriptRuntime.toInt32(args.get(0))) < 0 ? Math.max(len + i1, 0) : Math.min(len, i1);
        i2 = (i2 = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : len) < 0 ? Math.max(len + i2, 0) : Math.min(len, i2);
        // A reversed or empty range gives "".
        return (len = Math.max(i2 - i1, 0)) > 0 ? proto.text.substring(i1, i2) : "";
    }

    private static Object stringSplit(StringLengthAttribute proto, ArgList args) {
        ScriptObject res = Engine.getGlobalScope().createArray(ArgList.EMPTY);
        String sep = ScriptRuntime.toStr(args.get(0));
        int idx = 0;
        int delim;
        // An empty separator splits the text into one-character elements.
        if ((delim = sep.length()) == 0) {
            int end, len = proto.text.length();
            for (int pos = 0; pos < len; pos = end) {
                // end is pos + 1, so each element is exactly one character.
                res.setValue(new Integer(idx++), proto.text.substring(pos, pos + ((end = pos + 1) - pos)), 1);
            }
        } else {
            int start, end;
            start = -1;
            end = proto.text.length();
            // The loop stops once pos reaches the length, so empty text gives an empty array.
            for (int pos = 0; pos < end; pos = start) {
                if (start != -1) {
                    // After the first element, pos skips the separator found at the previous
                    // start.
                    pos += delim;
                }
                res.setValue(new Integer(idx++), proto.text.substring(pos, pos + ((start = TextUtil.indexOfOrEnd(proto.text, pos, sep)) - pos)), 1);
            }
        }
        return res;
    }

    private static Object stringSubstr(StringLengthAttribute proto, ArgList args) {
        int len = proto.text.length();
        int idx, count;
        // A negative start counts back from the end; for example, "hello" with -4 and 2 gives
        // index 1 to 3, "el".
        idx = (idx = ScriptRuntime.toInt32(args.get(0))) < 0 ? Math.max(len + idx, 0) : Math.min(len, idx);
        count = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : len - idx;
        // A count of zero or less gives "", and the end is capped at the length.
        if (count > 0) {
            int to;
            return idx < (to = Math.min(idx + count, len)) ? proto.text.substring(idx, to) : "";
        } 
        return "";
    }
    
    private static Object stringSubstring(StringLengthAttribute proto, ArgList args) {
        int i1 = ScriptRuntime.toInt32(args.get(0));
        int i2 = args.count > 1 ? ScriptRuntime.toInt32(args.get(1)) : proto.text.length();
        // Negative bounds become 0 and reversed bounds are swapped; for example, "hello" with 4
        // and 1 gives "ell".
        i1 = Math.max(i1, 0);
        i2 = Math.max(i2, 0);
        if (i1 > i2) {
            int tmp = i1;
            i1 = i2;
            i2 = tmp;
        }
        int len = proto.text.length();
        i1 = i1 > len ? len : i1;
        i2 = i2 > len ? len : i2;
        return proto.text.substring(i1, i2);
    }
    
    private static Object stringToLowerCase(StringLengthAttribute proto) {
        // Uses Java's default-locale case conversion.
        return proto.text.toLowerCase();
    }
    
    private static String stringToUpperCase(StringLengthAttribute proto) {
        return proto.text.toUpperCase();
    }
	
}
