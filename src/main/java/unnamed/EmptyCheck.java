/*
 * Reads one unsigned byte from the record and reports whether it is zero; the byte is consumed
 * either way.
 */
package unnamed;

final public class EmptyCheck extends AbstractTag {

    public static boolean isEmpty(RecordReader reader) {
        if(reader.readUByte() == 0) {
            return true;
        }
        
        return false;
    }
}
