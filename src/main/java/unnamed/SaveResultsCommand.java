package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;

/**
 * External function that saves the results passed to it to a file and then
 * pauses the launcher.
 */
public final class SaveResultsCommand extends ExternalFunction
{
    /** Reference to the swf launcher */
    private SwfLauncher swfLauncher;

    public SaveResultsCommand(Context context, SwfLauncher launcher)
    {
        super(context);
        swfLauncher = launcher;
    }

    /**
     * Get the name of the external function.
     *
     * @return the name of the external function.
     */
    public final String getName()
    {
        return "saveResultsAndQuit";
    }

    /**
     * Get a set of sub names for the function.
     *
     * @return a set of sub names that this function claims to process,
     *         or null if this function does not expose any sub names.
     */
    public final String[] getMethodNames()
    {
        // This function exposes no sub names.
        return null;
    }

    /**
     * Execute an external function.
     *
     * @param event
     *      the code of the event.
     * @param args
     *      the list of arguments to pass to the function.
     * @return
     *      the result of evaluating the function.
     */
    public final Object invoke(int event, ArgList args)
    {
        switch (event)
        {
            // Only event -2 saves and pauses; any other event does nothing and returns undefined.
            case -2:
            {
                saveResults(args);
                break;
            }
        }

        return ScriptRuntime.UNDEFINED;
    }

    /**
     * Handle the saveResults function.  Saves the contents of the given
     * argument to the result file specified in the "resultFile" system
     * property.
     *
     * @param args
     *      the arguments to the function.
     */
    private void saveResults(ArgList args)
    {
        // the first argument holds the results text
        Object result = args.get(0);
        // Undefined, null or empty results write no file, but the launcher is still paused.
        String jsonString = result == ScriptRuntime.UNDEFINED || result == null ? null : ScriptRuntime.toStr(result);
        if (jsonString != null && jsonString.length() > 0)
        {
            // try to save the data to a new file
            FileConnection fc = null;
            DataOutputStream fos = null;
            try
            {
                // The file name is read on every call. If the property is missing or the open
                // fails, the exception is swallowed.
                String resultFileName = System.getProperty("resultFile");
                fc = FileUtil.openNewFile(resultFileName);
                fos = fc.openDataOutputStream();
                // String.getBytes uses the platform default encoding.
                fos.write(jsonString.getBytes());
            }
            catch (Exception e)
            {
                // no or bad "resultFile": nothing is written, the launcher still pauses
            }
            finally
            {
                // be certain to close the stream and the file connection
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
                // Each close has its own catch, so a failure closing the stream still lets the
                // connection close.
                if (fc != null)
                {
                    try
                    {
                        fc.close();
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            }
        }

        // pause the launcher once the results have been handled
        swfLauncher.pause();
    }
}
