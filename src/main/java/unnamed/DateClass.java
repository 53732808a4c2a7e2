/*
 * Implements the Date prototype's methods. A descriptor table maps each method name to a numeric
 * id, invoke dispatches on that id, and each helper works on the millisecond time field of the
 * DateObject passed as this. Local-time getters convert with toLocalTime first, while UTC getters
 * read the field as stored; a time equal to timeNaN makes the getters return
 * IntConstants.MIN_INT_MARKER. Setters pass the argument list to DateObject's field setters with
 * true for local time or false for UTC, and box the returned value as a Long. Ids not handled here
 * fall through to DateObject.
 */
package unnamed;

import java.util.Date;

public final class DateClass extends DateObject {


	/**
	 * Slot id answered by getSlot; the other two are method ids handled by invoke alongside the
	 * literal ids 264 to 298.
	 */
	private static final int nameConstructor = 149;
	private static final int Id_valueOf = 137;
	private static final int Id_toString = 32;
	/**
	 * Turns the millisecond zone offset into minutes in getTimezoneOffset.
	 */
	private static final long msPerMinute = 60000L;
	/**
	 * Subtracted from the local year in getYear, so 2005 yields 105 and 1899 yields -1.
	 */
	private static final int firstYear = 1900;


	/**
	 * Each id here must have a matching case in invoke, otherwise the call falls through to
	 * DateObject.
	 */
	private static final FunctionSpec[] slotDescriptors = { new FunctionSpec("constructor", nameConstructor, 270), new FunctionSpec("getDate", 264, 4), new FunctionSpec("getDay", 265, 4), new FunctionSpec("getFullYear", 266, 4), new FunctionSpec("getHours", 267, 4), new FunctionSpec("getMilliseconds", 268, 4), new FunctionSpec("getMinutes", 269, 4), new FunctionSpec("getMonth", 270, 4), new FunctionSpec("getSeconds", 271, 4), new FunctionSpec("getTime", 272, 4), new FunctionSpec("getTimezoneOffset", 273, 4), new FunctionSpec("getUTCDate", 274, 4), new FunctionSpec("getUTCDay", 275, 4), new FunctionSpec("getUTCFullYear", 276, 4), new FunctionSpec("getUTCHours", 277, 4), new FunctionSpec("getUTCMilliseconds", 278, 4), new FunctionSpec("getUTCMinutes", 279, 4), new FunctionSpec("getUTCMonth", 280, 4), new FunctionSpec("getUTCSeconds", 281, 4), new FunctionSpec("getYear", 282, 4), new FunctionSpec("setDate", 283, 36), new FunctionSpec("setFullYear", 284, 36), new FunctionSpec("setHours", 285, 36), new FunctionSpec("setMilliseconds", 286, 36), new FunctionSpec("setMinutes", 287, 36), new FunctionSpec("setMonth", 288, 36), new FunctionSpec("setSeconds", 289, 36), new FunctionSpec("setTime", 290, 36), new FunctionSpec("setUTCDate", 291, 36), new FunctionSpec("setUTCFullYear", 292, 36), new FunctionSpec("setUTCHours", 293, 36), new FunctionSpec("setUTCMilliseconds", 294, 36), new FunctionSpec("setUTCMinutes", 295, 36), new FunctionSpec("setUTCMonth", 296, 36), new FunctionSpec("setUTCSeconds", 297, 36), new FunctionSpec("setYear", 298, 36), new FunctionSpec("valueOf", Id_valueOf, 4), new FunctionSpec("toString", Id_toString, 4) };


	public static MethodTable functionTable = new MethodTable(slotDescriptors, DateObject.functionTable);


	public final MethodTable getDescriptor() {
		return functionTable;
	}


	public DateClass(ScriptObject parent) {
		super(parent, null);
	}


	/**
	 * Only the constructor slot is answered here; every other id, the method ids included, goes to
	 * DateObject.
	 */
	public final Object getSlot(int slotId) {
		switch (slotId) {
			case nameConstructor: return getDateConstructor();
		}
		return super.getSlot(slotId);
	}


	/**
	 * Every instance returns the single date constructor held by the global scope.
	 */
	public final Object getDateConstructor() {
		return Engine.getGlobalScope().dateConstructor;
	}


	/**
	 * Each case casts thisObj to DateObject without a check, so a call on any other object throws
	 * ClassCastException.
	 */
	public final Object invoke(ScriptObject thisObj, int methodId, ArgList arguments) {
		switch (methodId) {
			case 264: return getDate((DateObject) thisObj);
			case 265: return getDay((DateObject) thisObj);
			case 266: return getFullYear((DateObject) thisObj);
			case 267: return getHours((DateObject) thisObj);
			case 268: return getMilliseconds((DateObject) thisObj);
			case 269: return getMinutes((DateObject) thisObj);
			case 270: return getMonth((DateObject) thisObj);
			case 271: return getSeconds((DateObject) thisObj);
			case 272: return getTime((DateObject) thisObj);
			case 273: return getTimezoneOffset((DateObject) thisObj);
			case 274: return getUTCDate((DateObject) thisObj);
			case 275: return getUTCDay((DateObject) thisObj);
			case 276: return getUTCFullYear((DateObject) thisObj);
			case 277: return getUTCHours((DateObject) thisObj);
			case 278: return getUTCMilliseconds((DateObject) thisObj);
			case 279: return getUTCMinutes((DateObject) thisObj);
			case 280: return getUTCMonth((DateObject) thisObj);
			case 281: return getUTCSeconds((DateObject) thisObj);
			case 282: return getYear((DateObject) thisObj);
			case 283: return setDate((DateObject) thisObj, arguments);
			case 284: return setFullYear((DateObject) thisObj, arguments);
			case 285: return setHours((DateObject) thisObj, arguments);
			case 286: return setMilliseconds((DateObject) thisObj, arguments);
			case 287: return setMinutes((DateObject) thisObj, arguments);
			case 288: return setMonth((DateObject) thisObj, arguments);
			case 289: return setSeconds((DateObject) thisObj, arguments);
			case 290: return setTime((DateObject) thisObj, arguments);
			case 291: return setUTCDate((DateObject) thisObj, arguments);
			case 292: return setUTCFullYear((DateObject) thisObj, arguments);
			case 293: return setUTCHours((DateObject) thisObj, arguments);
			case 294: return setUTCMilliseconds((DateObject) thisObj, arguments);
			case 295: return setUTCMinutes((DateObject) thisObj, arguments);
			case 296: return setUTCMonth((DateObject) thisObj, arguments);
			case 297: return setUTCSeconds((DateObject) thisObj, arguments);
			case 298: return setYear((DateObject) thisObj, arguments);
			case Id_valueOf: return valueOfDate((DateObject) thisObj);
			case Id_toString: return dateToString((DateObject) thisObj);
		}
		return super.invoke(thisObj, methodId, arguments);
	}


	/**
	 * Every local getter has this shape: read time once, return MIN_INT_MARKER when it equals
	 * timeNaN, otherwise convert with toLocalTime and extract the field.
	 */
	private static Object getDate(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(dayOfMonth(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getDay(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(weekDay(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getFullYear(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(yearOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getHours(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(hourOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getMilliseconds(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(millisecondOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getMinutes(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(minuteOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getMonth(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(monthOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getSeconds(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(secondOf(toLocalTime(time)));
		else return IntConstants.MIN_INT_MARKER;
	}


	/**
	 * Unlike the field getters, no timeNaN test; the stored value goes straight through
	 * toTimeValue.
	 */
	private static Object getTime(DateObject dateObj) {
		long time;
		return new Long(toTimeValue((time = dateObj.time)));
	}


	/**
	 * UTC minus local time, in minutes: where local time runs two hours ahead, time minus
	 * toLocalTime(time) is -7,200,000 ms and the result is -120. Long division truncates toward
	 * zero before the int cast.
	 */
	private static Object getTimezoneOffset(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer((int) ((time - toLocalTime(time)) / msPerMinute));
		else return IntConstants.MIN_INT_MARKER;
	}


	/**
	 * The UTC getters apply the field helpers to the stored value directly, with no toLocalTime
	 * step.
	 */
	private static Object getUTCDate(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(dayOfMonth(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCDay(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(weekDay(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCFullYear(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(yearOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCHours(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(hourOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCMilliseconds(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(millisecondOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCMinutes(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(minuteOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCMonth(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(monthOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	private static Object getUTCSeconds(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(secondOf(time));
		else return IntConstants.MIN_INT_MARKER;
	}


	/**
	 * Local year minus firstYear; shares the timeNaN marker with the other getters.
	 */
	private static Object getYear(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Integer(yearOf(toLocalTime(time)) - firstYear);
		else return IntConstants.MIN_INT_MARKER;
	}


	/**
	 * The first argument true selects local time, and the UTC setters below pass false; the result
	 * is whatever setDayField returns, boxed as a Long.
	 */
	private static Object setDate(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setDayField(true, arguments));
	}


	/**
	 * The second flag is false here and true in setYear; that flag alone separates the two.
	 */
	private static Object setFullYear(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setYearField(true, false, arguments));
	}


	private static Object setHours(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setHourField(true, arguments));
	}


	/**
	 * Argument handling and the write-back of time are left to setMillisecondField; this class
	 * only picks the local or UTC flag.
	 */
	private static Object setMilliseconds(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMillisecondField(true, arguments));
	}


	private static Object setMinutes(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMinuteField(true, arguments));
	}


	private static Object setMonth(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMonthField(true, arguments));
	}


	private static Object setSeconds(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setSecondField(true, arguments));
	}


	/**
	 * Assigns fromTimeValue of the first argument straight to time, bypassing the field setters,
	 * and returns the raw stored value rather than toTimeValue of it as getTime does.
	 */
	private static Object setTime(DateObject dateObj, ArgList arguments) {
		dateObj.time = fromTimeValue(arguments.get(0));
		return new Long(dateObj.time);
	}


	private static Object setUTCDate(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setDayField(false, arguments));
	}


	/**
	 * Same as setFullYear with the local-time flag false.
	 */
	private static Object setUTCFullYear(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setYearField(false, false, arguments));
	}


	private static Object setUTCHours(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setHourField(false, arguments));
	}


	private static Object setUTCMilliseconds(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMillisecondField(false, arguments));
	}


	private static Object setUTCMinutes(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMinuteField(false, arguments));
	}


	private static Object setUTCMonth(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setMonthField(false, arguments));
	}


	private static Object setUTCSeconds(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setSecondField(false, arguments));
	}


	/**
	 * Local-time setter like setFullYear, but with the second flag true.
	 */
	private static Object setYear(DateObject dateObj, ArgList arguments) {
		return new Long(dateObj.setYearField(true, true, arguments));
	}


	/**
	 * java.util.Date.toString formats in the JVM's default time zone, so the text depends on the
	 * host; timeNaN gives the literal Invalid Date.
	 */
	private static Object dateToString(DateObject dateObj) {
		long time;
		if ((time = dateObj.time) != timeNaN) return new Date(time).toString();
		else return "Invalid Date";
	}


	/**
	 * Identical in effect to getTime: both box toTimeValue of the stored time.
	 */
	private static Object valueOfDate(DateObject dateObj) {
		long time = dateObj.time;
		return new Long(toTimeValue(time));
	}


}
