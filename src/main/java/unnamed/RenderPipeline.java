/*
 * Tries a fixed chain of four parse steps on a state transition and stores the first finished
 * step's surface as its target, falling back to a shared default. The last step depends on direct
 * graphics support.
 */
package unnamed;

public final class RenderPipeline
{
  private ParseStep[] operations;
  private int count;

  public RenderPipeline()
  {
    operations = new ParseStep[4];
    
    operations[count++] = new TargetCollector();
    operations[count++] = new NlCollector();
    operations[count++] = new TrackerState();

    if (GridPath.hasDirectGraphics())
    {
      operations[count++] = new GridPath();
    } else
    {
      operations[count++] = new RegionTracker();
    }
  }

  public final void run(StateTransition seed)
  {
    for (int i = 0; i < count; i++)
    {
      // Every step is reset whether or not it finished, so each run starts from clean steps.
      seed.apply(operations[i], Rect.EMPTY);
      if (operations[i].isDone())
      {
        seed.target = operations[i].getSurface();
        operations[i].reset();
        return;
      }
      operations[i].reset();
    }

    seed.target = SingletonHolder.getInstance();
    return;
  }

  public final void execute(StateTransition seed)
  {
    run(seed);
  }
}
