/*
 * Builds argument lists of one to three values: each constructor gives ArgList a new array and its
 * count, then fills the slots in parameter order.
 */
package unnamed;

public final class ArgumentList extends ArgList
{
  public ArgumentList(Object first)
  {
    super(new Object[1], 1); values[0] = first;
  }

  public ArgumentList(Object first, Object second)
  {
    super(new Object[2], 2); values[0] = first; values[1] = second;
  }

  public ArgumentList(Object first, Object second, Object third)
  {
    super(new Object[3], 3);
    values[0] = first;
    values[1] = second;
    values[2] = third;
  }
}
