/*
 * Singly linked list node carrying a long point value.
 */
package unnamed;

public final class PathNode {
  public long point;
  public PathNode next;
  
  private PathNode() {}
  
  public PathNode(PathNodeTag tag) {
    this();
  }
}
