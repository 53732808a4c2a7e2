package unnamed;

import java.util.TimeZone;

/**
 * The ActionScript Date instance: a time in milliseconds since 1970-01-01 UTC (timeNaN marks an invalid
 * date), with the calendar maths of the Date class written out by hand (CLDC has no full Calendar).
 * DateClass (Date.prototype) extends it; Date.UTC uses its static part.
 */
public class DateObject extends ScriptWrapper {

    /** Marks an invalid date; ScriptRuntime reads a Long of this value as NaN. */
    public static final long timeNaN = 9223372036854775806L;
    private static final long msPerDay = 86400000L;
    /** ECMA limit of a valid time value. */
    private static final long maxTime = 8640000000000000L;

    public static MethodTable functionTable = ScriptWrapper.descriptorTable;

    public long time;

    public DateObject(ScriptObject parent, FunctionObject target) {
        super(parent, target);
        this.time = System.currentTimeMillis();
    }

    public ScriptObject withTarget(FunctionObject target) {
        return new DateObject(this, target);
    }

    /**
     * new Date(), new Date(time) or new Date(year, month[, date[, hour[, minute[, second[, ms]]]]]) in local time.
     */
    public void applyParams(ArgList args) {
        if (args.count == 0) {
            this.time = System.currentTimeMillis();
        }
        else if (args.count == 1) {
            this.time = fromTimeValue(args.get(0));
        }
        else {
            this.time = readTime(args, true);
        }
    }

    // ------------------------------------------------------------------ setters

    public final long setMillisecondField(boolean local, ArgList args) {
        return this.setFields(local, 6, 1, args);
    }

    public final long setSecondField(boolean local, ArgList args) {
        return this.setFields(local, 5, 2, args);
    }

    public final long setMinuteField(boolean local, ArgList args) {
        return this.setFields(local, 4, 3, args);
    }

    public final long setHourField(boolean local, ArgList args) {
        return this.setFields(local, 3, 4, args);
    }

    public final long setDayField(boolean local, ArgList args) {
        return this.setFields(local, 2, 1, args);
    }

    public final long setMonthField(boolean local, ArgList args) {
        return this.setFields(local, 1, 2, args);
    }

    public final long setYearField(boolean local, boolean twoDigitYear, ArgList args) {
        if (this.time == timeNaN) {
            this.time = 0L;
        }
        long result = this.setFields(local, 0, 3, args);
        if (twoDigitYear && result != timeNaN) {
            float year = ScriptRuntime.toNumber(args.get(0));
            if (year >= 0.0f && year <= 99.0f) {
                int[] fields = split(local ? toLocalTime(result) : result);
                fields[0] = 1900 + (int) year;
                result = compose(fields, local);
                this.time = result;
            }
        }
        return result;
    }

    /**
     * Replaces up to maxCount fields (0 year, 1 month, 2 date, 3 hour, 4 minute, 5 second, 6 ms) starting at
     * first with the arguments, keeps the others, and stores the new time.
     */
    private long setFields(boolean local, int first, int maxCount, ArgList args) {
        if (this.time == timeNaN) {
            return timeNaN;
        }
        int[] fields = split(local ? toLocalTime(this.time) : this.time);
        int count = args.count < maxCount ? args.count : maxCount;
        if (count == 0) {
            this.time = timeNaN;
            return timeNaN;
        }
        for (int i = 0; i < count; i++) {
            float value = ScriptRuntime.toNumber(args.get(i));
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                this.time = timeNaN;
                return timeNaN;
            }
            fields[first + i] = (int) value;
        }
        this.time = compose(fields, local);
        return this.time;
    }

    // ------------------------------------------------------------------ static part (also Date.UTC)

    /**
     * Reads year, month[, date, hour, minute, second, ms] from the arguments; years 0..99 mean 1900..1999.
     */
    public static long readTime(ArgList args, boolean local) {
        int[] fields = new int[] { 1970, 0, 1, 0, 0, 0, 0 };
        int count = args.count < 7 ? args.count : 7;
        for (int i = 0; i < count; i++) {
            float value = ScriptRuntime.toNumber(args.get(i));
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return timeNaN;
            }
            fields[i] = (int) value;
        }
        if (count > 0 && fields[0] >= 0 && fields[0] <= 99) {
            fields[0] += 1900;
        }
        return compose(fields, local);
    }

    /** The script-side time value (milliseconds, as a Long; timeNaN reads as NaN). */
    public static long toTimeValue(long t) {
        if (t == timeNaN || t > maxTime || t < -maxTime) {
            return timeNaN;
        }
        return t;
    }

    /** A script value converted to a time: Longs are taken exactly, other numbers through toNumber. */
    public static long fromTimeValue(Object value) {
        if (value instanceof Long) {
            return toTimeValue(((Long) value).longValue());
        }
        if (value instanceof Integer) {
            int i = ((Integer) value).intValue();
            return i == Integer.MIN_VALUE ? timeNaN : (long) i;
        }
        float f = ScriptRuntime.toNumber(value);
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            return timeNaN;
        }
        return toTimeValue((long) f);
    }

    public static long toLocalTime(long t) {
        if (t == timeNaN) {
            return t;
        }
        return t + offsetAt(t);
    }

    /** Local time back to UTC (the offset is taken at the estimated UTC instant). */
    public static long fromLocalTime(long local) {
        if (local == timeNaN) {
            return local;
        }
        long guess = local - TimeZone.getDefault().getRawOffset();
        return local - offsetAt(guess);
    }

    private static int offsetAt(long utc) {
        TimeZone zone = TimeZone.getDefault();
        long standard = utc + zone.getRawOffset();
        int[] f = split(standard);
        int millisOfDay = (int) floorMod(standard, msPerDay);
        try {
            return zone.getOffset(1, f[0], f[1], f[2], weekDay(standard) + 1, millisOfDay);
        }
        catch (IllegalArgumentException ex) {
            return zone.getRawOffset();
        }
    }

    public static int yearOf(long t) {
        return split(t)[0];
    }

    public static int monthOf(long t) {
        return split(t)[1];
    }

    public static int dayOfMonth(long t) {
        return split(t)[2];
    }

    public static int weekDay(long t) {
        return (int) floorMod(floorDiv(t, msPerDay) + 4L, 7L);
    }

    public static int hourOf(long t) {
        return (int) (floorMod(t, msPerDay) / 3600000L);
    }

    public static int minuteOf(long t) {
        return (int) (floorMod(t, 3600000L) / 60000L);
    }

    public static int secondOf(long t) {
        return (int) (floorMod(t, 60000L) / 1000L);
    }

    public static int millisecondOf(long t) {
        return (int) floorMod(t, 1000L);
    }

    /** Splits a time into year, month (0-11), date, hour, minute, second, ms. */
    private static int[] split(long t) {
        long days = floorDiv(t, msPerDay);
        long z = days + 719468L;
        long era = (z >= 0 ? z : z - 146096L) / 146097L;
        long doe = z - era * 146097L;
        long yoe = (doe - doe / 1460L + doe / 36524L - doe / 146096L) / 365L;
        long doy = doe - (365L * yoe + yoe / 4L - yoe / 100L);
        long mp = (5L * doy + 2L) / 153L;
        int day = (int) (doy - (153L * mp + 2L) / 5L + 1L);
        int month = (int) (mp < 10L ? mp + 3L : mp - 9L);
        int year = (int) (yoe + era * 400L) + (month <= 2 ? 1 : 0);
        return new int[] { year, month - 1, day, hourOf(t), minuteOf(t), secondOf(t), millisecondOf(t) };
    }

    /** Year, month (any int, carried into the year), date, hour, minute, second, ms to a time. */
    private static long compose(int[] f, boolean local) {
        long year = f[0] + floorDiv(f[1], 12L);
        long month = floorMod(f[1], 12L) + 1L;
        long y = month <= 2L ? year - 1L : year;
        long era = (y >= 0 ? y : y - 399L) / 400L;
        long yoe = y - era * 400L;
        long doy = (153L * (month + (month > 2L ? -3L : 9L)) + 2L) / 5L;
        long doe = yoe * 365L + yoe / 4L - yoe / 100L + doy;
        long days = era * 146097L + doe - 719468L + (f[2] - 1L);
        long t = days * msPerDay + f[3] * 3600000L + f[4] * 60000L + f[5] * 1000L + f[6];
        if (local) {
            t = fromLocalTime(t);
        }
        return toTimeValue(t);
    }

    private static long floorDiv(long a, long b) {
        long q = a / b;
        if ((a % b != 0) && ((a < 0) != (b < 0))) {
            q--;
        }
        return q;
    }

    private static long floorMod(long a, long b) {
        return a - floorDiv(a, b) * b;
    }
}
