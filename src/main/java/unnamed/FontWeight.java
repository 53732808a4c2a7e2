/*
 * Scans the cached movie records for tag 521 and keeps the 16-bit weight it holds, along with the
 * version and frame rate read at the start. The boolean queries compare that weight to fixed
 * thresholds. Until such a record is read the weight stays 32767, so every query answers true.
 */
package unnamed;

public final class FontWeight {

    private int weight = 32767;
    public int framesPerSecond = -1;
    public int swfVersion = -1;
    private boolean found;

    /**
     * Reads the font weight from the cached record data.
     */
    public final void parse(CachedLoader task) {
        RecordReader reader = new RecordReader(task.getData(), false, true);
        // handle the definition in the main tag list
        int opc = reader.readRecordFromStart();
        this.swfVersion = reader.version;
        this.framesPerSecond = reader.framesPerSecond;
        if (this.framesPerSecond == -1) {
            this.framesPerSecond = 1;// 0x01 is the default value
        }
        boolean move = false;
        while (opc != 0 && !move) {
            switch (opc) {
                case 521:
                    byte ver = (byte) reader.readUByte();
                    // Version 0 carries only the weight. Version 1 adds a byte, a short and an
                    // int, which are read and discarded. A version above 1 keeps the default
                    // weight but still marks the record as found.
                    if (ver <= 1) {
                        this.weight = reader.readUShort();
                        if (ver >= 1) {
                            reader.readUByte();
                            reader.readUShort();
                            reader.readInt();
                        }
                    }
                    move = true;
                    found = true;
                    break;
                default:
                    break;
            }
            opc = reader.readRecordFromEnd();
        }
    }

    /** True when the movie carries the settings record (tag 521). */
    public final boolean isActive() {
        return found;
    }

    public final boolean isSemiBold() {
        // Example: a weight of 550 is semi-bold but not bold. 600 is bold, strong and heavy, but
        // extra bold needs more than 600.
        if (this.weight >= 500) {
            return true;
        }
        return false;
    }

    public final boolean isBold() {
        if (this.weight >= 600) {
            return true;
        }
        return false;
    }

    public final boolean isStrong() {
        if (this.weight >= 600) {
            return true;
        }
        return false;
    }

    public final boolean isHeavy() {
        if (this.weight >= 600) {
            return true;
        }
        return false;
    }

    public final boolean isExtraBold() {
        if (this.weight > 600) {
            return true;
        }
        return false;
    }
}
