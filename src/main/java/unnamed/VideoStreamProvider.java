/*
 * Gives scripts a VideoStream object. It defines numeric constants for stream types and playback
 * states on a context. Invoking member id -1 wraps a new MediaRequest, built from the script
 * context and the video display, in a ScriptBridge rooted at the engine's global scope.
 */
package unnamed;

public final class VideoStreamProvider extends ExternalFunction {
	private final Context scriptContext;
	private final VideoDisplay streamSource;

	/**
	 * The first context goes to the superclass, and scriptContext is kept for building each
	 * request.
	 */
	public VideoStreamProvider(Context context, Context scriptContext, VideoDisplay streamSource) {
		super(context);

		this.scriptContext = scriptContext;
		this.streamSource = streamSource;
	}

	public final void registerConstants(Context context) {
		super.registerConstants(context);

		// The stream type codes overlap the state codes: UNKNOWN and BUFFERING are both 0, and
		// AUDIO_VIDEO and CLOSED are both 1.
		context.defineConstant("AUDIO_VIDEO",  new Integer(1));
		context.defineConstant("VIDEO_ONLY",   new Integer(2));
		context.defineConstant("AUDIO_ONLY",   new Integer(3));
		context.defineConstant("UNKNOWN",      new Integer(0));
		// The state codes run from 0 to 8 and then skip to 10 for READY.
		context.defineConstant("BUFFERING",    new Integer(0));
		context.defineConstant("CLOSED",       new Integer(1));
		context.defineConstant("CLOSING",      new Integer(2));
		context.defineConstant("OPENING",      new Integer(3));
		context.defineConstant("PAUSED",       new Integer(4));
		context.defineConstant("PLAYING",      new Integer(5));
		context.defineConstant("PLAY_END",     new Integer(6));
		context.defineConstant("STREAM_NOT_FOUND", new Integer(7));
		context.defineConstant("ERROR",        new Integer(8));
		context.defineConstant("READY",        new Integer(10));
	}

	public final String getName() {
		return "VideoStream";
	}

	public final String[] getMethodNames() {
		return null;
	}

	public final Object invoke(int memberId, ArgList argList) {
		switch (memberId) {
			// Each call builds a fresh request and bridge; any other id returns undefined.
			case -1: {
				MediaRequest request = new MediaRequest(scriptContext, streamSource);
				return new ScriptBridge(request, Engine.getGlobalScope().root);
			}
			default:
				return ScriptRuntime.UNDEFINED;
		}
	}
}
