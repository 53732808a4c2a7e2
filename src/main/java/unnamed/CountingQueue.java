/*
 * Bounded circular buffer of longs whose peek, put and take block on the object's monitor until an
 * item or a free slot is available.
 */
package unnamed;

public final class CountingQueue {
   private final long[] values;
   private int head;
   public int count;

   public CountingQueue(int capacity) {
      this.values = new long[capacity];
   }

   public final synchronized long peek() throws InterruptedException {
      while(this.count <= 0) {
         this.wait();
      }

      return this.values[this.head];
   }

   public final synchronized void put(long value) throws InterruptedException {
      while(this.count >= this.values.length) {
         this.wait();
      }

      // Writes just past the last item: with capacity 4, head 3 and count 2, the value is stored
      // at (3 + 2) % 4 = 1.
      this.values[(this.head + this.count) % this.values.length] = value;
      // Only the change from empty to non-empty wakes waiters, since only then can a blocked peek
      // or take be waiting.
      if(this.count++ == 0) {
         this.notifyAll();
      }

   }

   public final synchronized int remainingCapacity() {
      return this.values.length - this.count;
   }

   public final synchronized long take() throws InterruptedException {
      while(true) {
         if(this.count > 0) {
            try {
               long value = this.values[this.head];
               return value;
            } finally {
               this.head = (this.head + 1) % this.values.length;
               if(this.count-- == this.values.length) {
                  this.notifyAll();
               }

            }
         }

         this.wait();
      }
   }

   public final synchronized void clear() {
      this.count = 0;
   }
}
