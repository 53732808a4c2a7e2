package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

// HTTP freshness checker
// Analyzes HTTP response headers to determine if cached data is still valid.
// Checks ETag, Last-Modified, Expires, Cache-Control (no-cache/max-age), Pragma.

public final class HttpFreshness implements Cancelable {

    /** Flags: bit0 = cacheable, bit1 = has expiry time */
    private int flags;
    /** Expiry timestamp */
    private long expiresAt;

    /**
     * Parses HTTP response headers to determine cache freshness.
     * Sets both flags if Expires, Cache-Control max-age or s-maxage is present.
     * Otherwise sets only the cacheable flag if ETag or Last-Modified is present.
     * Leaves both flags clear if Cache-Control or Pragma says no-cache.
     */
    public HttpFreshness(HttpConnection conn) {
        expiresAt = 0L;
        boolean hasExpires = false;
        boolean hasMaxAge = false;
        long maxAge = 0L;
        boolean hasEtag = false;
        boolean noCache = false;
        boolean hasLastModified = false;

        try {
            String etag = conn.getHeaderField("ETag");
            if (null != etag) {
                hasEtag = true;
            }

            // A result of 0 means no expiry time is known.
            long expires = conn.getExpiration();
            if (0L != expires) {
                hasExpires = true;
            }

            String cacheControl = conn.getHeaderField("Cache-Control");
            if (null != cacheControl) {
                int pos = 0;
                int len = cacheControl.length();
                while (-1 != pos && len > pos) {
                    char ch = cacheControl.charAt(pos);
                    // Skip leading whitespace. pos stops at len if the rest of the value is blank.
                    while (-1 != " \t\n\f\r".indexOf(ch) && len > ++pos) {
                        ch = cacheControl.charAt(pos);
                    }

                    if (cacheControl.regionMatches(true, pos, "no-cache", 0, 8)) {
                        noCache = true;
                        break;
                    }

                    if (cacheControl.regionMatches(true, pos, "max-age", 0, 7)
                        || cacheControl.regionMatches(true, pos, "s-maxage", 0, 8)) {
                        // Skip the directive name up to the first digit of its value
                        while (!Character.isDigit(ch) && len > ++pos) {
                            ch = cacheControl.charAt(pos);
                        }

                        if (Character.isDigit(ch) && len > pos) {
                            int digitStart = pos;
                            while (Character.isDigit(ch) && len > ++pos) {
                                ch = cacheControl.charAt(pos);
                            }

                            // If several max-age or s-maxage directives appear, the last one
                            // parsed is kept.
                            long age = Integer.parseInt(cacheControl.substring(digitStart, pos));
                            hasMaxAge = true;
                            maxAge = age;
                        }
                    }

                    // Jump past the next comma to the following directive. When no comma is left,
                    // -1 ends the loop.
                    pos = cacheControl.indexOf(44, pos);
                    if (-1 != pos) {
                        pos++;
                    }
                }
            }

            String pragma = conn.getHeaderField("Pragma");
            if (null != pragma) {
                int pos2 = 0;
                int len2 = pragma.length();
                while (-1 != pos2 && len2 > pos2) {
                    char ch2 = pragma.charAt(pos2);
                    while (-1 != " \t\n\f\r".indexOf(ch2) && len2 > ++pos2) {
                        ch2 = pragma.charAt(pos2);
                    }

                    if (len2 > pos2) {
                        if (pragma.regionMatches(true, pos2, "no-cache", 0, 8)) {
                            noCache = true;
                            break;
                        }
                        pos2 = pragma.indexOf(44, pos2 + 1);
                        if (-1 != pos2) {
                            pos2++;
                        }
                    }
                }
            }

            if (0L != conn.getLastModified()) {
                hasLastModified = true;
            }

            // Flags are set only after every header has been read. An IOException therefore leaves
            // them at 0, and isReady reports that the data must be fetched again.
            flags = 0;

            if (noCache) {
                return;
            }

            // max-age takes precedence over Expires. For example, max-age=60 gives expiresAt = now
            // + 60000 ms.
            if (hasMaxAge) {
                flags = flags | 3;
                expiresAt = System.currentTimeMillis();
                expiresAt += maxAge * 1000L;
                return;
            }

            if (hasExpires) {
                flags = flags | 3;
                expiresAt = expires;
                return;
            }

            // A validator alone makes the data cacheable but gives it no expiry time.
            if (hasEtag) {
                flags = flags | 1;
                flags = flags & ~2;
                return;
            }

            if (hasLastModified) {
                flags = flags | 1;
            }

        } catch (IOException e) {
            // Silently ignore — treat as not cached
        }
    }

    /**
     * Returns true if the data must be fetched again: when it is not cacheable,
     * or when it has an expiry time that has passed.
     */
    public final boolean isReady() {
        if ((flags & 1) != 0) {
            if ((flags & 2) != 0) {
                long now = System.currentTimeMillis();
                return now > expiresAt;
            }
            // Cacheable with no expiry time, so it is never stale by age.
            return false;
        }
        return true;
    }
}
