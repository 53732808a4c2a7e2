/*
 * Turns a DefineSound record into sound played through MMAPI. readDefinition stores the format
 * fields and a reference to the sample bytes in the reader's array, without copying them. play
 * builds an in-memory stream from that range and hands it to Manager.createPlayer: MP3 goes in
 * after its first two bytes are skipped, and PCM is wrapped in a generated WAV header. One Player
 * per definition is held in player, which play and stop share under the object's lock, and each
 * new play closes the previous one first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sound definition (DefineSound 14), played through MMAPI: MP3 as it is,
 * uncompressed PCM as a WAV file. ADPCM and Nellymoser are not played.
 */
public final class FontNode extends ClipDefinition {

    /**
     * Sample rates indexed by the 2-bit rate field: 0 gives 5512 Hz and 3 gives 44100 Hz.
     */
    private static final int[] RATES = {5512, 11025, 22050, 44100};

    /** 0 PCM native order, 1 ADPCM, 2 MP3, 3 PCM little-endian, 6 Nellymoser. */
    public int format;
    public int rate;
    public boolean is16Bit;
    public boolean stereo;
    public int sampleCount;
    private byte[] data;
    private int offset;
    private int length;
    private Player player;

    public final int readDefinition(RecordReader reader, ObjectTable table) {
        int id = super.readDefinition(reader, table);
        reader.resetBits();
        // The four bit fields take 4+2+1+1 = 8 bits; readInt then reads sampleCount.
        format = reader.readBits(4);
        rate = RATES[reader.readBits(2)];
        is16Bit = reader.readBoolean();
        stereo = reader.readBoolean();
        sampleCount = reader.readInt();
        // The samples stay in the reader's array, from the current position over bytesLeft()
        // bytes, so play streams from that range and any later change to that array changes the
        // sound.
        data = reader.data;
        offset = reader.pos;
        length = reader.bytesLeft();
        return id;
    }

    /** Starts (or, for a SyncStop sound, stops) the sound as a SOUNDINFO says; info may be null. */
    public final synchronized void play(SequenceParams info) {
        // A null info acts as flags 0: any current playback is closed and the sound starts again
        // with no loop count.
        int flags = info != null ? info.syncFlags : 0;
        if ((flags & 2) != 0) {
            stop();
            return;
        }
        // With bit 1 set, a player still in STARTED is left playing instead of being restarted; a
        // stopped or closed player does not block a restart.
        if ((flags & 1) != 0 && player != null && player.getState() == Player.STARTED) {
            return;
        }
        stop();
        try {
            InputStream in;
            String type;
            if (format == 2) {
                // MP3: SeekSamples (SI16) comes first
                in = new ByteArrayInputStream(data, offset + 2, length - 2);
                type = "audio/mpeg";
            } else if (format == 0 || format == 3) {
                in = new ByteArrayInputStream(toWave());
                type = "audio/x-wav";
            } else {
                // Any other format returns after the old player was closed, so nothing plays.
                return;
            }
            player = Manager.createPlayer(in, type);
            // The loop count comes from info.offset and is set only above 1, so 0 or 1 leaves the
            // player playing once.
            int loops = info != null ? info.offset : 0;
            if (loops > 1) {
                player.setLoopCount(loops);
            }
            player.start();
        } catch (Exception e) {
            // A failure to create or start the player closes whatever was made, and the call stays
            // silent.
            stop();
        }
    }

    public final synchronized void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    private byte[] toWave() {
        int channels = stereo ? 2 : 1;
        int bytesPerSample = is16Bit ? 2 : 1;
        // A 44-byte header comes before the samples. The RIFF size is 36 + length, the file size
        // minus the 8 bytes of tag and size. Next comes a 16-byte fmt chunk with format tag 1,
        // then the data chunk. For 22050 Hz stereo 16-bit sound the byte rate is 22050*2*2 = 88200
        // and the block align is 4.
        byte[] wave = new byte[44 + length];
        int p = 0;
        p = putTag(wave, p, "RIFF");
        p = putInt(wave, p, 36 + length, 4);
        p = putTag(wave, p, "WAVE");
        p = putTag(wave, p, "fmt ");
        p = putInt(wave, p, 16, 4);
        p = putInt(wave, p, 1, 2);
        p = putInt(wave, p, channels, 2);
        p = putInt(wave, p, rate, 4);
        p = putInt(wave, p, rate * channels * bytesPerSample, 4);
        p = putInt(wave, p, channels * bytesPerSample, 2);
        p = putInt(wave, p, bytesPerSample * 8, 2);
        p = putTag(wave, p, "data");
        p = putInt(wave, p, length, 4);
        System.arraycopy(data, offset, wave, p, length);
        return wave;
    }

    private static int putTag(byte[] b, int p, String tag) {
        for (int i = 0; i < 4; i++) {
            b[p++] = (byte) tag.charAt(i);
        }
        return p;
    }

    /**
     * Writes the low `bytes` bytes of value little-endian, as RIFF requires; 16 over 4 bytes gives
     * 10 00 00 00.
     */
    private static int putInt(byte[] b, int p, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[p++] = (byte) (value >> (8 * i));
        }
        return p;
    }
}
