package unnamed;

/**
 * One tar entry as TarInputStream.readNextEntry returns it: its name.
 */
public final class TextValue
{
  public String value;
}
