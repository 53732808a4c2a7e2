package unnamed;

import java.util.NoSuchElementException;

import javax.microedition.io.ConnectionNotFoundException;

public final class MbaUrl extends Url {
  public String vendor;
  public String application;
  public String path;

  public MbaUrl(String url) throws IllegalArgumentException {
    super(url);

    try {
      if (Url.getProtocolEnum(url) != 100) {
        throw new IllegalArgumentException(MbaUrl.class.getName() + ".MBAURL: illegal MBA URL: " + url);
      }
    } catch (ConnectionNotFoundException e) {
      throw new IllegalArgumentException(e.toString());
    }

    int prefixLength = "mba:///application/".length();
    int vendorEnd;
    if (url.length() <= prefixLength) {
      throw new IllegalArgumentException(MbaUrl.class.getName() + ".resolve: illegal MBA URL: " + url);
    } else if ((vendorEnd = url.indexOf('/', prefixLength)) == -1) {
      throw new IllegalArgumentException(MbaUrl.class.getName() + ".resolve: illegal MBA URL: " + url);
    } else {
      this.vendor = url.substring(prefixLength, vendorEnd);
      int appEnd;
      if ((appEnd = url.indexOf('/', vendorEnd + 1)) == -1) {
        throw new IllegalArgumentException(MbaUrl.class.getName() + ".resolve: illegal MBA URL: " + url);
      } else {
        this.application = url.substring(vendorEnd + 1, appEnd);
        // A URL ending right after the application slash has no path and is rejected.
        if (url.length() <= appEnd + 1) {
          throw new IllegalArgumentException(MbaUrl.class.getName() + ".resolve: illegal MBA URL: " + url);
        } else {
          this.path = url.substring(appEnd + 1);
        }
      }
    }
  }

  public final String getUrl() throws Exception {
    return resolveFile(this.vendor, this.application, this.path);
  }

  private static String resolveFile(String vendor, String application, String path) throws Exception {
    PackageManifest manifest;
    int location;
    // Location 3 is treated as not found; any other value selects the download directory that the
    // path is appended to.
    if ((location = (manifest = new PackageManifest(vendor, application)).findLocation(path)) == 3) {
      throw new NoSuchElementException(MbaUrl.class.getName() + ".resolve: file not found for vendor:" + vendor
          + ", app:" + application + ", path:" + path);
    } else {
      return manifest.getDownloadDir(location) + path;
    }
  }
}
