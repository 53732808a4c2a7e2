package unnamed;

/**
 * Value provider that always returns ScriptRuntime.NULL.
 */
public final class ConstantValueProvider extends TypedValue
{
  public ConstantValueProvider(short policy)
  {
    super(policy);
  }

  public final Object evaluate(final ScriptObject ctx)
  {
    return ScriptRuntime.NULL;
  }
}
