/*
 * Empty marker type accepted by the public PathNode constructor.
 */
package unnamed;

public final class PathNodeTag {}
