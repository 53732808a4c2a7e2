/*
 * Lazily builds an Image once and keeps it until run() drops the reference. Subclasses supply
 * createImage. When flags has bit 0x4, the image is first looked up in, and after creation stored
 * to, the shared Cache2 under cacheKey.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class CachedImage extends Task
{
    public Image image;
    public int flags;
    public Object cacheKey;
    
    public CachedImage(final boolean b, final Object cacheKey) {
        this.cacheKey = cacheKey;
        this.flags = BitUtil.setBit(this.flags, 4, b);
    }
    
    public final void run() {
        if (this.image != null) {
            this.image = null;
        }
    }
    
    public final Image getImage() {
        if (this.image == null) {
            CacheEntry entry;
            // A cache hit reuses the entry's data as the Image; a missing entry or null data falls
            // through to creation below.
            if ((this.flags & 0x4) != 0x0 && (entry = Cache2.getInstance().get(this.cacheKey)) != null) {
                this.image = (Image)entry.data;
            }
            if (this.image == null) {
                this.image = this.createImage();
                if ((this.flags & 0x4) != 0x0) {
                    Cache2.getInstance().put(this.cacheKey, this.image, -1, NeverCondition.getInstance(), null);
                }
            }
        }
        return this.image;
    }
    
    public abstract Image createImage();
}
