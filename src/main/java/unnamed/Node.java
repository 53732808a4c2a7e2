/*
 * Mutable singly linked entry pairing a key and value with the following node.
 */
package unnamed;

public final class Node {
  public Object key;
  public Object value;
  public Node next;

  public Node(Object key, Object value, Node next) {
      this.key = key;
      this.value = value;
      this.next = next;
  }
}
