/*
 * Implements the dynamic-typing rules of a script engine over boxed Java values. Boolean, Integer,
 * Long and Float stand for primitives, String for strings, the UNDEFINED and NULL sentinels for
 * undefined and null, and ScriptObject for objects. Integer values use Integer.MIN_VALUE as a NaN
 * marker and Long values use DateObject.timeNaN, so conversions and comparisons check those
 * markers before treating a value as a number. Objects are reduced through
 * ScriptObject.toPrimitive with a hint, and the result is converted again. Equality and ordering
 * build on typeOf, toNumber and toNumberInt, and equalsLoose swaps its arguments so that each
 * mixed-type pair reaches one branch.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ScriptRuntime {
    /**
     * These sentinels are compared only with ==, so only these exact instances mean undefined and
     * null.
     */
    public static final Object UNDEFINED = new Object();
    public static final Object NULL = new Object();
    /**
     * Holds one wrapper ScriptObject per distinct string content, filled by toObject. Hashtable
     * keys by equals, so equal strings share a wrapper, and nothing is ever removed.
     */
    private static Hashtable stringCache = new Hashtable(200);

    /**
     * Boxes toNumber's result, so NaN markers and non-numeric strings come back as a Float holding
     * NaN.
     */
    public static Float toFloat(Object paramObject) {
        return new Float(toNumber(paramObject));
    }

    /**
     * Values whose typeOf names differ are never strictly equal: Integer 1 and String "1" give
     * "number" and "string" and return false here. Integer 1 and Float 1.0 both report "number",
     * so they still reach equalsLoose and compare equal.
     */
    public static boolean equalsStrict(Object paramObject1, Object paramObject2) {
        if (!typeOf(paramObject1).equals(typeOf(paramObject2)))
            return false;
        return equalsLoose(paramObject1, paramObject2);
    }

    /**
     * Checks exact classes, so an Integer, Long or Float counts as a number even when it holds a
     * NaN marker. Other Number subclasses such as Double do not count.
     */
    public static boolean isNumber(Object paramObject) {
        if (paramObject.getClass() == Integer.class)
            return true;
        if (paramObject.getClass() == Long.class)
            return true;
        if (paramObject.getClass() == Float.class)
            return true;
        return false;
    }

    /**
     * Wraps a primitive in the matching script wrapper built by the global scope's constructors,
     * and passes a ScriptObject through unchanged. UNDEFINED gets a fresh empty ScriptObject, and
     * any other value, NULL included, yields null.
     */
    public static ScriptObject toObject(Object paramObject) {
        if (paramObject.getClass() == Boolean.class)
            return Engine.getGlobalScope().booleanConstructor.construct(new ArgumentList(paramObject));
        if (paramObject.getClass() == Integer.class)
            return Engine.getGlobalScope().numberConstructor.construct(new ArgumentList(paramObject));
        if (paramObject.getClass() == Long.class)
            return Engine.getGlobalScope().numberConstructor.construct(new ArgumentList(paramObject));
        if (paramObject.getClass() == Float.class)
            return Engine.getGlobalScope().numberConstructor.construct(new ArgumentList(paramObject));
        if ((paramObject instanceof ScriptObject))
            return (ScriptObject) paramObject;
        if (paramObject.getClass() == String.class) {
            // A cache hit means repeated toObject("abc") calls return the same wrapper instance.
            ScriptObject localScriptObject = (ScriptObject) stringCache.get(paramObject);
            if (localScriptObject == null) {
                localScriptObject = Engine.getGlobalScope().stringConstructor.construct(new ArgumentList(paramObject));
                stringCache.put(paramObject, localScriptObject);
            }
            return localScriptObject;
        }
        if (paramObject == UNDEFINED)
            return new ScriptObject();
        return null;
    }

    /**
     * A ScriptObject reports its own name through getTypeName, IntHolder gets a fixed name, and
     * any other value is "unknown". The sentinels are plain Objects, so they match only by
     * identity.
     */
    public static String typeOf(Object paramObject) {
        if (paramObject.getClass() == String.class)
            return "string";
        if (paramObject.getClass() == Boolean.class)
            return "boolean";
        if (paramObject == NULL)
            return "null";
        if (paramObject == UNDEFINED)
            return "undefined";
        if (paramObject.getClass() == Float.class)
            return "number";
        if (paramObject.getClass() == Integer.class)
            return "number";
        if (paramObject.getClass() == Long.class)
            return "number";
        if ((paramObject instanceof ScriptObject))
            return ((ScriptObject) paramObject).getTypeName();
        if (paramObject.getClass() == IntHolder.class)
            return "stack frame offset";
        return "unknown";
    }

    /**
     * Dispatches on the first argument's class. When that branch has no direct rule for the second
     * argument, it recurses with the arguments swapped or with one side converted. Example:
     * equalsLoose(true, "1") turns true into Integer 1 and calls equalsLoose("1", 1). That call
     * turns "1" into Float 1.0 and calls equalsLoose(1, 1.0f), which the Integer-Float branch
     * answers with true.
     */
    public static boolean equalsLoose(Object paramObject1, Object paramObject2) {
        Object localObject;
        float f1;
        float f2;
        if (paramObject1.getClass() == Boolean.class) {
            if (paramObject2.getClass() == Boolean.class)
                return (((Boolean) paramObject1).booleanValue() == ((Boolean) paramObject2).booleanValue());
            int m = toInteger(paramObject1).intValue();
            return equalsLoose(paramObject2, new Integer(m));
        }
        if (paramObject1.getClass() == Integer.class) {
            if (paramObject2.getClass() == Integer.class)
                return (((Integer) paramObject1).intValue() == ((Integer) paramObject2).intValue());
            if (paramObject2.getClass() == Float.class) {
                f1 = ((Float) paramObject2).floatValue();
                return (((Integer) paramObject1).intValue() == f1) && (!Float.isNaN(f1));
            }
            // Any other second argument is handled from its own class's branch by swapping the two
            // arguments.
            return equalsLoose(paramObject2, paramObject1);
        }
        if (paramObject1.getClass() == Long.class) {
            long l = ((Long) paramObject1).longValue();
            // NaN (DateObject.timeNaN, or Integer.MIN_VALUE) is never equal
            if (l == DateObject.timeNaN)
                return false;
            if (paramObject2.getClass() == Long.class)
                return l == ((Long) paramObject2).longValue();
            // Integer.MIN_VALUE is excluded because it is the Integer NaN marker, so a Long
            // holding that number still does not equal it.
            if (paramObject2.getClass() == Integer.class)
                return (l == ((Integer) paramObject2).intValue()) && (((Integer) paramObject2).intValue() != Integer.MIN_VALUE);
            // The long is cast to float, which cannot hold every integer above 2^24 exactly, so
            // distinct large longs can equal the same Float.
            if (paramObject2.getClass() == Float.class)
                return ((float) l) == ((Float) paramObject2).floatValue();
            return equalsLoose(paramObject2, paramObject1);
        }
        // null and undefined equal each other and themselves, and nothing else.
        if (paramObject1 == NULL) {
            if (paramObject2 == NULL)
                return true;
            if (paramObject2 == UNDEFINED)
                return true;
            return false;
        }
        if (paramObject1.getClass() == Float.class) {
            if (paramObject2.getClass() == Float.class) {
                f2 = ((Float) paramObject1).floatValue();
                float f3 = ((Float) paramObject2).floatValue();
                // NaN on either side gives false, so a NaN Float is not equal even to itself.
                if ((!Float.isNaN(f2)) && (!Float.isNaN(f3)))
                    return f2 == f3;
                return false;
            }
            if (paramObject2.getClass() == Integer.class) {
                f2 = ((Float) paramObject1).floatValue();
                return (f2 == ((Integer) paramObject2).floatValue()) && (!Float.isNaN(f2));
            }
            return equalsLoose(paramObject2, paramObject1);
        }
        if ((paramObject1 instanceof ScriptObject)) {
            if ((paramObject2 instanceof ScriptObject)) {
                return paramObject1 == paramObject2;
            }
            // An object never equals undefined or null. Otherwise it is reduced with toPrimitive
            // hint 0, and the result is compared again with the sides swapped.
            if ((paramObject2 == UNDEFINED ) || (paramObject2 == NULL))
                return false;
            localObject = ((ScriptObject) paramObject1).toPrimitive(0);
            return equalsLoose(paramObject2, localObject);
        }
        if (paramObject1.getClass() == String.class) {
            if (paramObject2.getClass() == String.class) {
                // Different hash codes reject most unequal strings cheaply. Equal hashes still
                // need compareTo, because different strings can share a hash.
                int i1 = ((String) paramObject1).hashCode();
                if (i1 == ((String) paramObject2).hashCode())
                    return ((String) paramObject1).compareTo((String) paramObject2) == 0 ? true : false;
                return false;
            }
            // A string compared with a non-string is compared as a number. Text that does not
            // parse becomes NaN and then compares false against any number.
            f1 = toFloat(paramObject1).floatValue();
            return equalsLoose(paramObject2, new Float(f1));
        }
        if (paramObject1 == UNDEFINED) {
            if (paramObject2 == NULL)
                return true;
            if (paramObject2 == UNDEFINED)
                return true;
            return false;
        }
        // IntHolder and any unlisted class equal nothing through this method.
        return false;
    }

    /**
     * Two Integers compare as ints and two Strings by compareTo. Every other pair is converted
     * with toNumber and compared as floats. Either NaN form, the Integer marker or Float NaN,
     * makes the result false, so both lessThan(NaN, 1) and lessThan(1, NaN) return false.
     */
    public static boolean lessThan(Object paramObject1, Object paramObject2) {
        if ((paramObject1.getClass() == Integer.class) && (paramObject2.getClass() == Integer.class)) {
            int j = ((Integer) paramObject1).intValue();
            int k = ((Integer) paramObject2).intValue();
            // Integer.MIN_VALUE stands for NaN
            if (j == Integer.MIN_VALUE || k == Integer.MIN_VALUE) {
                return false;
            }
            if (j < k)
                return true;
            return false;
        }
        if ((paramObject1.getClass() == String.class) && (paramObject2.getClass() == String.class)) {
            if ((((String) paramObject1).compareTo((String) paramObject2) < 0))
                return true;
            return false;
        }
        float f1 = toNumber(paramObject1);
        float f2 = toNumber(paramObject2);
        if ((!Float.isNaN(f1)) && (!Float.isNaN(f2))) {
            if (f1 < f2)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Expressing a > b as b < a keeps the NaN rule: any NaN operand still gives false.
     */
    public static boolean greaterThan(Object paramObject1, Object paramObject2) {
        return lessThan(paramObject2, paramObject1);
    }

    /**
     * The hint is passed unchanged to toPrimitive. This class uses 0 for equality, 1 for string
     * conversion and 2 for numeric conversion. Non-objects are returned as they are.
     */
    public static Object toPrimitiveValue(Object paramObject, int paramInt) {
        if ((paramObject instanceof ScriptObject))
            return ((ScriptObject) paramObject).toPrimitive(paramInt);
        return paramObject;
    }

    /**
     * Zero and each numeric class's NaN marker are false, and every ScriptObject is true. A String
     * is true only when Float.parseFloat reads a nonzero value, so "2.5" is true while "0" and
     * "abc" are false. UNDEFINED, NULL and other values are false.
     */
    public static boolean toBoolean(Object paramObject) {
        if (paramObject.getClass() == Boolean.class)
            return ((Boolean) paramObject).booleanValue();
        if (paramObject.getClass() == Integer.class) {
            // Integer.MIN_VALUE stands for NaN, which is false
            if ((((Integer) paramObject).intValue() != 0) && (((Integer) paramObject).intValue() != Integer.MIN_VALUE))
                return true;
            return false;
        }
        if (paramObject.getClass() == Long.class) {
            // DateObject.timeNaN stands for NaN, which is false
            if ((((Long) paramObject).longValue() != 0L) && (((Long) paramObject).longValue() != DateObject.timeNaN))
                return true;
            return false;
        }
        if (paramObject.getClass() == Float.class) {
            if ((((Float) paramObject).floatValue() != 0.0F) && (!Float.isNaN(((Float) paramObject).floatValue())))
                return true;
            return false;
        }
        if ((paramObject instanceof ScriptObject))
            return true;
        if (paramObject.getClass() == String.class)
            try {
                float f1 = Float.parseFloat((String) paramObject);
                if (f1 != 0.0F)
                    return true;
                return false;
            } catch (NumberFormatException localException) {
                return false;
            }
        return false;
    }

    public static Integer toInteger(Object paramObject) {
        int i = toNumberInt(paramObject);
        return new Integer(i);
    }

    /**
     * Works like toNumberInt but maps the NaN marker to 0, so "abc" gives 0 and 3.7f gives 3.
     */
    public static int toInt32(Object paramObject) {
        int i;
        if ((i = toNumberInt(paramObject)) != Integer.MIN_VALUE)
            return i;
        return 0;
    }

    /**
     * Returns Integer.MIN_VALUE for not-a-number. Strings go through parseInt, so "3.5" gives the
     * marker rather than 3. Floats truncate toward zero, and infinities or NaN give the marker.
     * Longs are narrowed by a cast that keeps the low 32 bits. Objects use toPrimitive hint 2, and
     * undefined or null give 0.
     */
    public static int toNumberInt(Object paramObject) {
        int j;
        if (paramObject.getClass() == String.class) {
            j = parseInt((String) paramObject);
            return j;
        }
        if (paramObject.getClass() == Boolean.class)
            return ((Boolean) paramObject).booleanValue() ? 1 : 0;
        if (paramObject.getClass() == Integer.class)
            return ((Integer) paramObject).intValue();
        if (paramObject.getClass() == Long.class)
            return ((int) ((Long) paramObject).longValue());
        if (paramObject.getClass() == Float.class) {
            float f;
            if ((!Float.isInfinite(f = ((Float) paramObject).floatValue())) && (!Float.isNaN(f)))
                return ((int) f);
            return Integer.MIN_VALUE;
        }
        if ((paramObject instanceof ScriptObject))
            return toNumberInt(((ScriptObject) paramObject).toPrimitive(2));
        if (paramObject.getClass() == IntHolder.class)
            return ((IntHolder) paramObject).value;
        if ((paramObject == UNDEFINED) || (paramObject == NULL))
            return 0;
        return Integer.MIN_VALUE;
    }

    // Parses decimal, "0x" hex and leading-zero octal; returns Integer.MIN_VALUE when not a number
    public static int parseInt(String str) {
        boolean flag = false;
        int i = 0;
        int k = 10;
        int i1 = Integer.MIN_VALUE;
        String str1;
        char c;
        int i2;
        int i3;
        int j;
        // Empty or blank input, or a first character that is neither a sign nor a digit, yields
        // the marker.
        if ((str == null) || ((str1 = str.trim()).length() <= 0))
            return i1;
        if ((c = str1.charAt(0)) == '-') {
            flag = true;
            i++;
        } else if (c == '+') {
            i++;
        } else if ((c < '0') || (c > '9'))
            return i1;
        // After an optional sign, "0x" selects base 16. A leading 0 followed by more characters
        // selects base 8, unless an 8 or 9 appears later, in which case the digits are read as
        // decimal. So "017" gives 15 and "019" gives 19.
        if (str1.startsWith("0x", i)) {
            k = 16;
            i += 2;
        } else if ((str1.length() > 1) && (str1.startsWith("0", i))) {
            i++;
            k = 8;
            i2 = str1.length();
            for (i3 = i; i3 < i2; i3++) {
                c = str1.charAt(i3);
                if ((c != '8') && (c != '9')) continue;
                k = 10;
                break;
            }
        }
        // Integer.parseInt rejects fraction digits, trailing text and values outside int range,
        // and each of these returns the marker.
        try {
            j = Integer.parseInt(str1.substring(i), k);
        } catch (NumberFormatException localException) {
            return Integer.MIN_VALUE;
        }
        // Negation is applied after parsing, so "-0x1F" parses "1F" in base 16 to 31 and returns
        // -31.
        if (flag)
            j = -j;
        return j;
    }

    /**
     * Formats in the given radix, so 255 with radix 16 gives "ff", and the NaN marker gives "NaN".
     */
    public static String toRadixString(Integer paramInteger, int paramInt) {
        int i;
        if ((i = paramInteger.intValue()) == Integer.MIN_VALUE)
            return "NaN";
        return Integer.toString(i, paramInt);
    }

    /**
     * The NaN markers of Integer, Long and Float all print "NaN". Floats drop a trailing ".0", so
     * 3.0f prints "3" while 1.0E10f keeps Java's exponent form. Objects use toPrimitive hint 1 and
     * recurse, IntHolder prints "-Unknown-", and UNDEFINED and unlisted values give "".
     */
    public static String toStr(Object paramObject) {
        if (paramObject.getClass() == String.class)
            return (String) paramObject;
        if (paramObject.getClass() == Integer.class) {
            int i = ((Integer) paramObject).intValue();
            if (i == Integer.MIN_VALUE)
                return "NaN";
            return Integer.toString(i);
        }
        if (paramObject.getClass() == Boolean.class)
            return ((Boolean) paramObject).toString();
        if (paramObject.getClass() == Long.class) {
            long l = ((Long) paramObject).longValue();
            // Long.MAX_VALUE - 1 stands for NaN
            if (l == DateObject.timeNaN)
                return "NaN";
            return Long.toString(l);
        }
        if (paramObject == NULL)
            return "null";
        if (paramObject.getClass() == Float.class) {
            float f = ((Float) paramObject).floatValue();
            if (Float.isNaN(f))
                return "NaN";
            if (Float.isInfinite(f))
                if (f < 0.0F)
                    return "-Infinity";
                else
                    return "Infinity";
            String str;
            if ((str = Float.toString(f)).endsWith(".0"))
                return str.substring(0, str.length() - 2);
            return str;
        }
        if ((paramObject instanceof ScriptObject))
            return toStr(((ScriptObject) paramObject).toPrimitive(1));
        if (paramObject.getClass() == IntHolder.class)
            return "-Unknown-";
        return "";
    }

    /**
     * NaN markers, unparseable strings and unlisted values give Float NaN, while undefined and
     * null give 0. Strings follow parseInt's sign, hex and octal rules, but also accept a leading
     * '.', and the octal scan falls back to decimal on '.'. So "010" is 8, "08" is 8, "0.5" is 0.5
     * and ".5" is 0.5.
     */
    public static float toNumber(Object paramObject) {
        int j;
        if (paramObject.getClass() == Boolean.class)
            return ((Boolean) paramObject).booleanValue() ? 1.0F : 0.0F;
        if (paramObject.getClass() == Integer.class) {
            if ((j = ((Integer) paramObject).intValue()) != Integer.MIN_VALUE)
                return j;
            // 0.0F / 0.0F evaluates to Float NaN.
            return (0.0F / 0.0F);
        }
        if (paramObject.getClass() == Float.class)
            return ((Float) paramObject).floatValue();
        if (paramObject.getClass() == Long.class) {
            long l;
            if ((l = ((Long) paramObject).longValue()) != DateObject.timeNaN)
                return (float) l;
            return (0.0F / 0.0F);
        }
        if ((paramObject instanceof ScriptObject))
            return toNumber(((ScriptObject) paramObject).toPrimitive(2));
        if (paramObject.getClass() == String.class) {
            String str = (String) paramObject;
            boolean flag = false;
            int i = 0;
            int k = 10;
            float f = Float.NaN;
            String str1;
            char c;
            if ((str == null) || ((str1 = str.trim()).length() <= 0)) {
                return f;
            }
            if ((c = str1.charAt(0)) == '-') {
                flag = true;
                i++;
            } else if (c == '+') {
                i++;
            } else if (((c < '0') || (c > '9')) && (c != '.')) {
                return f;
            }
            if (str1.startsWith("0x", i)) {
                k = 16;
                i += 2;
            } else if ((str1.length() > 1) && (str1.startsWith("0", i))) {
                i++;
                k = 8;
                int i2 = str1.length();
                for (int i3 = i; i3 < i2; i3++) {
                    c = str1.charAt(i3);
                    if ((c != '8') && (c != '9') && (c != '.'))
                        continue;
                    k = 10;
                    break;
                }
            }
            try {
                // Decimal text goes to Float.parseFloat, so exponents work ("1e3" gives 1000) and
                // "-Infinity" gives negative infinity. Hex and octal digits go through
                // Integer.parseInt, so they must fit in an int.
                if (k == 10) {
                    f = Float.parseFloat(str1.substring(i));
                } else {
                    j = Integer.parseInt(str1.substring(i).trim(), k);
                    f = j;
                }
            } catch (NumberFormatException localException) {
                return Float.NaN;
            }
            if (flag)
                f = -f;
            return f;
        }
        if ((paramObject == UNDEFINED) || (paramObject == NULL))
            return 0.0F;
        return (0.0F / 0.0F);
    }

    /**
     * Compares plain ints, so the NaN marker does equal Integer.MIN_VALUE here, unlike in
     * equalsLoose.
     */
    public static boolean intEquals(Integer paramInteger, int paramInt) {
        if (paramInteger.intValue() == paramInt) {
            return true;
        }
        return false;
    }

}
