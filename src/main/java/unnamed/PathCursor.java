/*
 * Abstract cursor stepping through cells, with indexed coordinate and set-flag queries.
 */
package unnamed;

public abstract class PathCursor  {
  
  public abstract boolean hasNext();
  
  public abstract Cell next();
  
  public abstract Cell current();
  
  public abstract int getCoordinate(int index);
  
  public abstract boolean isSet(int index);
}
