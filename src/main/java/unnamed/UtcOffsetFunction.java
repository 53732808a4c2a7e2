package unnamed;

/**
 * Implements functions for the Date built in class.
 */
public final class UtcOffsetFunction extends NativeFunction
{
    /**
     * An array of functions that define the static methods.
     */
    private static final FunctionSpec[] UTC_ENTRIES =
    {
        new FunctionSpec("UTC",                        136,   48),
    };

    /**
     * The method type for this class, defining its static entry points.
     *
     * @see MethodTable
     */
    public static MethodTable TYPE = new MethodTable(UTC_ENTRIES, NativeFunction.baseTable);
    
    /**
     * Get the method type for this class instance.
     */
    public final MethodTable getDescriptor()
    {
        // The table chains to NativeFunction.baseTable, so names not listed in UTC_ENTRIES fall
        // back to it.
        return TYPE;
    }
    
    //////////////////////////////////////////////////////////////////////////
    ///                              Construction                          ///
    //////////////////////////////////////////////////////////////////////////

    /**
     * Construct a new Date class.
     *
     * @param coreClassInstance shared instance of all the core classes
     * @param dateClassInstance shared instance of the Date class
     */
    public UtcOffsetFunction(ScriptObject coreClassInstance, ScriptObject dateClassInstance)
    {
        super(coreClassInstance, new DateClass(dateClassInstance));
    }

    //////////////////////////////////////////////////////////////////////////
    ///                              Operations                            ///
    //////////////////////////////////////////////////////////////////////////

    /**
     * Evaluate the constructor method of this class.
     */
    public final Object call(ScriptObject context, ArgList args)
    {
        // Calling this object always returns undefined.
        return ScriptRuntime.UNDEFINED;
    }

    /**
     * Execute a method of this class.
     *
     * @param event
     *            the code for the method to execute
     * @param args
     *            the list of arguments to the method
     * @return the system object result to return, or null if no result is
     *         expected
     */
    public final Object getProperty(int event, ArgList args)
    {
        switch (event)
        {
            // 136 must match the code given for "UTC" in UTC_ENTRIES; other codes go to the
            // superclass.
            case 136:
                return getUtcTime(args);
        }

        return super.getProperty(event, args);
    }

    /**
     * Handle UTC(...) by reading the time from the arguments.
     */
    private static Object getUtcTime(ArgList args)
    {
        // The second argument to readTime is false here. The result is boxed as a Long because
        // getProperty returns Object.
        long secs = DateObject.readTime(args, false);
        return new Long(DateObject.toTimeValue(secs));
    }
}
