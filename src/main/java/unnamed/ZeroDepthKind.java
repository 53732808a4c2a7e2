/*
 * Shared default character definition reporting kind 0; the private constructor leaves INSTANCE as
 * the only one.
 */
package unnamed;

public final class ZeroDepthKind extends ClipDefinition {
    public static ZeroDepthKind INSTANCE = new ZeroDepthKind();

    private ZeroDepthKind() {
    }

    public final int getCharacterKind() {
        return 0;
    }
}
