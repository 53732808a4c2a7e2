/*
 * Script calls and property reads reach this object by numeric id: MEMBERS maps each name to an
 * id, getSlot answers the ids of the constants (256 to 263) and invoke those of the functions (238
 * to 255), and any other id goes to ScriptObject. Arguments are turned into doubles through
 * ScriptRuntime.toNumber, and most results pass through number(), so whole results come back as
 * Integer and the rest as Float.
 */
package unnamed;

/**
 * The Math object: its functions and constants (FloatMath supplies what CLDC's java.lang.Math lacks).
 */
public final class MathObject extends ScriptObject {

    private static final FunctionSpec[] MEMBERS = new FunctionSpec[] {
        new FunctionSpec("abs", 238, 36),
        new FunctionSpec("acos", 239, 36),
        new FunctionSpec("asin", 240, 36),
        new FunctionSpec("atan", 241, 36),
        new FunctionSpec("atan2", 242, 36),
        new FunctionSpec("ceil", 243, 36),
        new FunctionSpec("cos", 244, 36),
        new FunctionSpec("exp", 245, 36),
        new FunctionSpec("floor", 246, 36),
        new FunctionSpec("log", 247, 36),
        new FunctionSpec("max", 248, 36),
        new FunctionSpec("min", 249, 36),
        new FunctionSpec("pow", 250, 36),
        new FunctionSpec("random", 251, 4),
        new FunctionSpec("round", 252, 36),
        new FunctionSpec("sin", 253, 36),
        new FunctionSpec("sqrt", 254, 36),
        new FunctionSpec("tan", 255, 36),
        new FunctionSpec("E", 256, 270),
        new FunctionSpec("LN10", 257, 270),
        new FunctionSpec("LN2", 258, 270),
        new FunctionSpec("LOG10E", 259, 270),
        new FunctionSpec("LOG2E", 260, 270),
        new FunctionSpec("PI", 261, 270),
        new FunctionSpec("SQRT1_2", 262, 270),
        new FunctionSpec("SQRT2", 263, 270)
    };

    public static MethodTable descriptor = new MethodTable(MEMBERS, null);

    public MathObject(ScriptObject proto) {
        super(proto);
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object getSlot(int id) {
        switch (id) {
            case 256: return number(FloatMath.E);
            case 257: return number(FloatMath.LN10);
            case 258: return number(FloatMath.LN2);
            // LOG10E and LOG2E are derived as the reciprocals of LN10 and LN2 instead of being
            // stored.
            case 259: return number(1.0 / FloatMath.LN10);
            case 260: return number(1.0 / FloatMath.LN2);
            case 261: return number(FloatMath.PI);
            case 262: return number(Math.sqrt(0.5));
            case 263: return number(Math.sqrt(2.0));
            default: return super.getSlot(id);
        }
    }

    public final Object invoke(ScriptObject self, int id, ArgList args) {
        switch (id) {
            case 238: return number(Math.abs(arg(args, 0)));
            case 239: return number(FloatMath.acos(arg(args, 0)));
            case 240: return number(FloatMath.asin(arg(args, 0)));
            case 241: return number(FloatMath.atan(arg(args, 0)));
            case 242: return number(FloatMath.atan2(arg(args, 0), arg(args, 1)));
            case 243: return number(Math.ceil(arg(args, 0)));
            case 244: return number(Math.cos(arg(args, 0)));
            case 245: return number(FloatMath.exp(arg(args, 0)));
            case 246: return number(Math.floor(arg(args, 0)));
            case 247: return number(FloatMath.log(arg(args, 0)));
            case 248: return extreme(args, true);
            case 249: return extreme(args, false);
            case 250: return number(FloatMath.pow(arg(args, 0), arg(args, 1)));
            // random skips number(), so its result is always a Float, even when it is whole.
            case 251: return new Float(MathUtil.randomFloat());
            case 252: return number(FloatMath.round(arg(args, 0)));
            case 253: return number(Math.sin(arg(args, 0)));
            case 254: return number(Math.sqrt(arg(args, 0)));
            case 255: return number(Math.tan(arg(args, 0)));
            default: return super.invoke(self, id, args);
        }
    }

    private static double arg(ArgList args, int index) {
        // A missing argument reads as NaN, so Math.sqrt() with no arguments yields NaN.
        if (index >= args.count) {
            return Double.NaN;
        }
        return ScriptRuntime.toNumber(args.get(index));
    }

    /** Math.max / Math.min over all the arguments (-Infinity / Infinity with none, NaN if one is NaN). */
    private static Object extreme(ArgList args, boolean max) {
        double result = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        for (int i = 0; i < args.count; i++) {
            double value = ScriptRuntime.toNumber(args.get(i));
            // The first NaN ends the scan at once; the arguments after it are never converted.
            if (Double.isNaN(value)) {
                return FloatConstants.NAN_VALUE;
            }
            if (max ? value > result : value < result) {
                result = value;
            }
        }
        // An infinite start value fails the int range test in number(), so max or min with no
        // arguments comes back as a Float.
        return number(result);
    }

    /** Whole numbers in the int range come back as Integer, the rest as Float. */
    private static Object number(double value) {
        // 3.0 becomes Integer 3 and 2.5 stays Float 2.5; -0.0 stays Float because 1/-0.0 is
        // -Infinity, which keeps a sign an Integer would lose; NaN fails the first test because
        // NaN never equals itself.
        if (value == Math.floor(value) && value >= -2147483647.0 && value <= 2147483647.0
                && !(value == 0.0 && 1.0 / value < 0.0)) {
            return new Integer((int) value);
        }
        // Values that are not whole are narrowed to float precision here.
        return new Float((float) value);
    }
}
