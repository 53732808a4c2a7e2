package unnamed;

/** A URL scheme handler registered in Url: Url.valueOf asks each one whether it accepts a URL string. */
public interface UrlHandler {

    boolean accepts(String url);

    Url create(String url) throws IllegalArgumentException;
}
