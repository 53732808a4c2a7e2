/*
 * Accumulates the metrics of one run of cells taken from a PathCursor: total width, largest
 * baseline and height, cell count, and the count and width of cells flagged as spaces. layout
 * chooses an inline run when the first cell carries flag 4 and a width-limited wrapped run
 * otherwise. append and accumulate merge entries, and copyFrom duplicates one.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class LineEntry {
   public int maxBaseline;
   public int spaceCount;
   public int spaceWidth;
   public int cellCount;
   public int totalCellCount;
   public int width;
   public int maxHeight;
   /**
    * Set by a wrapped run that overflows its limit; -1 after reset means no break was recorded.
    */
   public int breakIndex;

   public final void copyFrom(LineEntry other) {
      this.maxBaseline = other.maxBaseline;
      this.spaceCount = other.spaceCount;
      this.spaceWidth = other.spaceWidth;
      this.cellCount = other.cellCount;
      this.totalCellCount = other.totalCellCount;
      this.width = other.width;
      this.maxHeight = other.maxHeight;
      this.breakIndex = other.breakIndex;
   }

   public LineEntry() {
      this.reset();
   }

   public final void reset() {
      this.maxBaseline = this.spaceCount = this.spaceWidth = this.cellCount = this.totalCellCount = this.width = this.maxHeight = 0;
      this.breakIndex = -1;
   }

   /**
    * Joins a following segment: widths and counts add, baseline and height take the maximum, and
    * the break position becomes the other's.
    */
   public final void append(LineEntry other) {
      this.width += other.width;
      if(other.maxBaseline > this.maxBaseline) {
         this.maxBaseline = other.maxBaseline;
      }

      if(other.maxHeight > this.maxHeight) {
         this.maxHeight = other.maxHeight;
      }

      this.spaceCount += other.spaceCount;
      this.spaceWidth += other.spaceWidth;
      this.cellCount += other.cellCount;
      this.totalCellCount += other.totalCellCount;
      this.breakIndex = other.breakIndex;
   }

   /**
    * Unlike append, this adds only the other's cellCount, into totalCellCount, and leaves width
    * and the other counts unchanged.
    */
   public final void accumulate(LineEntry other) {
      this.totalCellCount += other.cellCount;
      if(other.maxBaseline > this.maxBaseline) {
         this.maxBaseline = other.maxBaseline;
      }

      if(other.maxHeight > this.maxHeight) {
         this.maxHeight = other.maxHeight;
      }

   }

   // Fills this entry from the cursor; returns true for an inline run and false for a wrapped run.
   public final boolean layout(PathCursor cursor, int limit) throws NoSuchElementException {
      boolean inline = false;
      this.reset();
      // A null or exhausted cursor, or a chosen run that takes no cell, ends in
      // NoSuchElementException.
      if(cursor != null && cursor.hasNext()) {
         if((cursor.next().getFlags() & 4) != 0) {
            if(this.consumeInline(cursor)) {
               inline = true;
               return inline;
            }
         } else if(this.consumeWrapped(cursor, limit)) {
            inline = false;
            return inline;
         }

         throw new NoSuchElementException();
      } else {
         throw new NoSuchElementException();
      }
   }

   private boolean consumeInline(PathCursor cursor) {
      boolean consumed = false;

      while(cursor.hasNext()) {
         Cell cell = cursor.next();
         int flags = cell.getFlags();
         // A cell without flag 4 ends the inline run, and a flag 8 cell ends it unless it is the
         // first, so flag 8 can only begin a run.
         if((flags & 4) == 0 || this.cellCount != 0 && (flags & 8) != 0) {
            break;
         }

         this.accountInline(cursor.next());
         cursor.current();
         consumed = true;
      }

      return consumed;
   }

   private boolean consumeWrapped(PathCursor cursor, int limit) {
      boolean consumed = false;
      boolean full = false;

      while(cursor.hasNext() && !full) {
         Cell cell = cursor.next();
         int flags = cell.getFlags();
         // The wrapped run stops at a flag 4 cell, or at a flag 8 cell after the first.
         if((flags & 4) != 0 || this.cellCount != 0 && (flags & 8) != 0) {
            break;
         }

         Rect bounds = cell.getBounds();
         int cellWidth = bounds.getWidth();
         // The overflowing cell is still added before the loop stops. With limit 100, width 80 and
         // a 30-wide cell, breakIndex becomes getCoordinate(20) and width ends at 110.
         if(this.width + cellWidth > limit) {
            this.breakIndex = cursor.getCoordinate(limit - this.width);
            full = true;
         }

         this.accountWrapped(cursor.next());
         cursor.current();
         consumed = true;
      }

      return consumed;
   }

   private void accountInline(Cell cell) {
      Rect bounds = cell.getBounds();
      this.width += bounds.getWidth();
      // Baseline comes from the cell's getHeight and height from its bounds; accountWrapped uses
      // the same rules.
      int baseline = cell.getHeight();
      int height = bounds.getHeight();
      if(baseline > this.maxBaseline) {
         this.maxBaseline = baseline;
      }

      if(height > this.maxHeight) {
         this.maxHeight = height;
      }

      ++this.cellCount;
      // Cells with flag 2 also count toward the space totals.
      if((cell.getFlags() & 2) != 0) {
         ++this.spaceCount;
         this.spaceWidth += bounds.getWidth();
      }

   }

   private void accountWrapped(Cell cell) {
      Rect bounds = cell.getBounds();
      this.width += bounds.getWidth();
      int baseline = cell.getHeight();
      int height = bounds.getHeight();
      if(baseline > this.maxBaseline) {
         this.maxBaseline = baseline;
      }

      if(height > this.maxHeight) {
         this.maxHeight = height;
      }

      ++this.cellCount;
      if((cell.getFlags() & 2) != 0) {
         ++this.spaceCount;
         this.spaceWidth += bounds.getWidth();
      }

   }
}
