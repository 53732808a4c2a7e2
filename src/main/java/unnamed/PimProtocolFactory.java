package unnamed;

public class PimProtocolFactory implements UrlHandler
{
  private static PimProtocolFactory instance;

  private PimProtocolFactory()
  {
    // Constructs an instance.
  }

  public final Url create(String url) throws IllegalArgumentException
  {
    return new UrlBuilder(url);
  }

  public static PimProtocolFactory getInstance()
  {
    // Locking on the class makes concurrent first calls create only one instance.
    synchronized (PimProtocolFactory.class)
    {
      if (instance == null)
      {
        instance = new PimProtocolFactory();
      }
    }
    return instance;
  }

  public final boolean accepts(final String url)
  {
    final int length = "pim://".length();
    if ((url.length() >= length)
        && url.substring(0, length).toLowerCase()
            .equals("pim://"))
    {
      return true;
    }
    return false;
  }
}
