/*
 * Wraps one Engine per session and runs every engine call under the PlaybackSession.class monitor,
 * so setup, input, updates and teardown from different threads never overlap one another.
 * startSession must come before releaseSession. releaseSession closes this session's engine while
 * briefly making it current, then restores the previously current engine.
 */
package unnamed;

public class PlaybackSession {

  private Engine engine;

  public static RunnableQueue config = new RunnableQueue(1, 3);


  public final void startSession(
      PlayerController controller, CachedLoader loader, int w, int h, VideoSink sink, Placeholder placeholder) {

    engine = new Engine();

    synchronized (PlaybackSession.class) {
      Snapshot snapshot = new Snapshot(engine);

      Engine.instance().pool.add(loader);

      engine.open(controller, w, h, loader.getUrl());

      Context context = new Context(Engine.getGlobalScope());

      controller.bindContext(context);

      // When the resultFile system property is set, the bound context gets an _startupParams
      // object that holds its value as outputFile.
      String startupParam = System.getProperty("resultFile");
      if (startupParam != null) {
        Context param = context.newObject("Object", (Object) null);
        context.put("_startupParams", param);
        param.put("outputFile", startupParam);
      }

      Engine.session().load(loader, sink);
      snapshot.restore();
    }
  }

  public static boolean readInfo(CachedLoader loader, VideoSize params) {
    boolean result = true;
    synchronized (PlaybackSession.class) {
      RecordReader reader = null;
      reader = new RecordReader(loader.getData(), false, true);
      if (reader.isFlagSet()) {
        // Fields preset to Integer.MIN_VALUE are left untouched, and the rest receive the parsed
        // values, with sizes converted from twips; if the flag is unset, nothing is written.
        if (params.version != Integer.MIN_VALUE) params.version = reader.version;
        Point point = reader.getSize();
        if (params.width != Integer.MIN_VALUE) params.width = MathUtil.twipsToPixels(point.x);
        if (params.height != Integer.MIN_VALUE) params.height = MathUtil.twipsToPixels(point.y);
        if (params.flags != Integer.MIN_VALUE) params.flags = reader.framesPerSecond;
      } else {
        result = false;
      }
    }

    return result;
  }

  public static void flush() {
    synchronized (PlaybackSession.class) {
      Engine.session().update();
    }
  }

  public static void reset() {
    synchronized (PlaybackSession.class) {
      config.drain();
      Engine.tick();
    }
  }

  public static void applyOption(int index, int val, boolean state) {
    synchronized (PlaybackSession.class) {
      switch (index) {
        case 0:
          Engine.handleInput(val, val & 0xFFFF, state);
          break;

        case 1:
          // Index 1 splits val into its upper and lower 16 bits, so 0x00030005 gives 3 and 5;
          // indices other than 0 and 1 are ignored.
          Engine.handleEvent(val >> 16, val & 0xFFFF, state);
          break;
      }
    }
  }

  public final void releaseSession() {
    synchronized (PlaybackSession.class) {
      Engine lastEngine = Engine.instance();
      Engine.restore(engine);
      engine.close();
      Engine.restore(lastEngine);
      // Replaces the shared queue with a fresh one of the same parameters for the next session.
      config = new RunnableQueue(1, 3);
    }
  }

}
