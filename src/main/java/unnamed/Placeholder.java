package unnamed;

/**
 * The recorder handle PlayerController.createRecorder hands out and
 * PlaybackSession.startSession accepts; nothing records yet, so it has no members.
 */
public final class Placeholder {
}
