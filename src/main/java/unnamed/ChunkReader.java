/*
 * Holds a non-negative integer as 32-bit limbs in the low halves of longs. It reads and writes the
 * limbs as ints in array order and passes the limb arrays to MultiPrecisionMath for comparison and
 * modular exponentiation. The length field counts the limbs in use, while the array may be longer.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

public final class ChunkReader {
   private long[] digits;
   private int length;

   public ChunkReader() {
      this.digits = MultiPrecisionMath.newLimbs(1);
   }

   /**
    * Shrinking zeroes the dropped limbs and lowers length. Growing only enlarges the array,
    * copying the used limbs and leaving length for the caller to set. It always returns 0.
    */
   private int resize(int length) {
      if(length < this.length) {
         for(int index = length; index < this.length; ++index) {
            this.digits[index] = 0L;
         }

         this.length = length;
         return 0;
      } else {
         if(this.digits.length < length) {
            long[] grown = new long[length];
            System.arraycopy(this.digits, 0, grown, 0, this.length);
            this.digits = grown;
         }

         return 0;
      }
   }

   public final int readFrom(DataInput dataInput, int octets) throws EOFException, IOException {
      // Rounds the bit count up to whole limbs: 5 octets give 40 bits, and (40 + 31) / 32 = 2
      // limbs.
      int limbCount = (octets * 8 + 32 - 1) / 32;
      this.resize(limbCount);

      int index;
      for(index = 0; index < limbCount; ++index) {
         this.digits[index] = (long)dataInput.readInt() & 4294967295L;
      }

      // mask off the unused high bits of the top limb
      index = (octets * 8 - 1) % 32;
      // Builds a mask of ((octets * 8 - 1) % 32) + 1 ones. For 5 octets the loop runs 7 times,
      // giving 0xFF, so the top limb keeps 8 bits; for 4 octets it keeps all 32.
      long mask = 1L;

      for(int bit = 0; bit < index; ++bit) {
         mask = mask << 1 | mask;
      }

      this.digits[limbCount - 1] &= mask;
      this.length = limbCount;
      return 0;
   }

   public final int writeTo(DataOutput dataOutput) throws IOException {
      int written = 0;

      for(int index = 0; index < this.length; ++index) {
         dataOutput.writeInt((int)this.digits[index]);
      }

      return this.length * 4;
   }

   public final int compareTo(ChunkReader other) {
      int size;
      // Entries of different lengths are ordered by MultiPrecisionMath.bitLength before any limbs
      // are compared.
      if(this.length != other.length) {
         size = MultiPrecisionMath.bitLength(this.digits, this.length);
         int otherSize = MultiPrecisionMath.bitLength(other.digits, other.length);
         if(size > otherSize) {
            return 1;
         }

         if(size < otherSize) {
            return -1;
         }
      } else {
         size = this.length;
      }

      return MultiPrecisionMath.compare(this.digits, other.digits, size);
   }

   public final int modPow(ChunkReader base, ChunkReader exponent, ChunkReader modulus) {
      int size = Math.max(exponent.length, modulus.length);
      size = Math.max(base.length, size);
      // All four operands are resized to the longest length, so MultiPrecisionMath receives arrays
      // of equal size.
      this.resize(size);
      base.resize(size);
      exponent.resize(size);
      modulus.resize(size);
      int result = MultiPrecisionMath.modPow(this.digits, base.digits, exponent.digits, modulus.digits, size);
      this.length = MultiPrecisionMath.bitLength(this.digits, size);
      return result;
   }
}
