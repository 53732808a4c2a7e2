package unnamed;

public final class PooledEntry extends StateTransition
{
  /**
   * Free list of recycled entries.
   */
  private static PooledEntry pool;

  /**
   * Number of entries in the free list.
   */
  private static int poolSize;

  /**
   * Next entry in the free list.
   */
  public PooledEntry next;

  public Rect first;

  public Rect baseRect;

  /**
   * Takes an entry from the free list, or creates one if it is empty.
   */
  public static PooledEntry obtain(Rect newKey, Rect newValue)
  {
    PooledEntry entry;

    if (pool == null)
    {
      entry = new PooledEntry();
    } else
    {
      entry = pool;
      pool = pool.next;
      poolSize--;
    }

    // newValue goes into first and newKey into baseRect.
    entry.first = newValue;
    entry.baseRect = newKey;
    entry.next = null;

    return entry;
  }

  private PooledEntry()
  {
    target = SingletonHolder.getInstance();
  }

  /**
   * Recycles this entry.
   */
  public final void recycle()
  {
    // The free list is capped at GraphicResources.defaultHeight. Past that the entry is not kept.
    // first and baseRect are not cleared here; obtain overwrites them.
    if (poolSize < GraphicResources.defaultHeight)
    {
      next = pool;
      poolSize++;
      pool = this;
    }
  }

  public final Rect getArea()
  {
    return baseRect;
  }

  public final void apply(DrawContext target, Rect ignored)
  {
  }
}
