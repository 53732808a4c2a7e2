/*
 * Script-callable function named "launch". It passes its first argument, as a string, to the
 * launcher's openUrl and may post the result back to the script's system object on a later turn.
 */
package unnamed;

public final class LaunchFunction extends ExternalFunction {
    private final SwfLauncher launcher;

    public LaunchFunction(Context scriptObject, SwfLauncher launcher) {
        super(scriptObject);
        this.launcher = launcher;
    }

    public final Object invoke(int id, ArgList args) {
        // Only id -2 dispatches; any other id returns undefined.
        switch (id) {
            case -2: {
                return this.launch(args);
            }
        }
        return ScriptRuntime.UNDEFINED;
    }

    public final String[] getMethodNames() {
        return null;
    }

    public final String getName() {
        return "launch";
    }

    private Object launch(ArgList args) {
        try {
            final int launchFlags;
            // When bit 2 of the returned flags is clear, a task is posted that reports whether bit
            // 1 was set to systemObject.onLaunchResult.
            if (((launchFlags = this.launcher.openUrl(ScriptRuntime.toStr(args.get(0)))) & 2) == 0) {
                PlaybackSession.config.post(new Runnable() {
                    private final int flags;

                    {
                        this.flags = launchFlags;
                    }

                    public final void run() {
                        Engine.getGlobalScope().systemObject.onLaunchResult((this.flags & 1) != 0);
                    }
                });
            }
            // TRUE means openUrl returned without throwing; any exception along the way yields
            // FALSE.
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
