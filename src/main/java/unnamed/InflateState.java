/*
 * Decodes deflate data as a state machine that can stop anywhere and resume. run loops over mode:
 * HEAD checks the zlib header, TYPE reads each block header, STORED and COPY move raw bytes,
 * TABLE, LENLENS and CODELENS read a dynamic Huffman code, LEN, DIST and MATCH decode literals and
 * back-references, and CHECK compares the Adler-32 trailer. When input or output space runs out it
 * leaves the loop with its state in fields, so the next inflate call continues there. init must
 * come first, and every byte written also enters the window that back-references copy from.
 */
package unnamed;

/**
 * The inflate (RFC 1951, with the RFC 1950 zlib wrapper) state of a
 * CompressionStream. Resumable: it stops when the input runs out or the output
 * is full and goes on at the next call.
 */
public final class InflateState {

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_BUF_ERROR = -5;

    /**
     * The states of run; each names what the next input holds.
     */
    private static final int HEAD = 0;
    private static final int TYPE = 1;
    private static final int STORED = 2;
    private static final int COPY = 3;
    private static final int TABLE = 4;
    private static final int LENLENS = 5;
    private static final int CODELENS = 6;
    private static final int LEN = 7;
    private static final int DIST = 8;
    private static final int MATCH = 9;
    private static final int CHECK = 10;
    private static final int DONE = 11;
    private static final int BAD = 12;

    /**
     * Length symbols 257 to 285 map to LBASE plus LEXT extra bits: symbol 265 is index 8, base 11
     * with 1 extra bit, so it gives lengths 11 or 12.
     */
    private static final short[] LBASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final short[] LEXT = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Distance codes 0 to 29 work the same way: code 4 has base 5 and 1 extra bit, so it gives
     * distances 5 or 6.
     */
    private static final short[] DBASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final short[] DEXT = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    /**
     * The order in which the 19 code-length code lengths appear in a dynamic block header.
     */
    private static final short[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    /**
     * Fixed Huffman tables, shared by all instances and built once by buildFixed.
     */
    private static short[] fixedLenCount, fixedLenSymbol, fixedDistCount, fixedDistSymbol;

    private int mode;
    private boolean wrap;
    private boolean last;
    /**
     * Pending input bits, oldest in the lowest position; bitCnt says how many are valid.
     */
    private long bitBuf;
    private int bitCnt;
    /**
     * Length in bits of the symbol that decode last matched but did not consume.
     */
    private int lastLen;

    /**
     * The last output bytes. The window size is a power of two so wmask wraps wpos, and whave
     * counts the valid bytes, which bounds a back-reference distance.
     */
    private byte[] window;
    private int wmask;
    private int wpos;
    private int whave;
    /**
     * Running Adler-32 of the output, kept only when wrap is set.
     */
    private long check;

    /**
     * Bytes still to copy in COPY or MATCH, and the back-reference distance used by MATCH.
     */
    private int remaining;
    private int distance;

    /**
     * Counts from the dynamic block header, plus the fill position in lens. lens holds first the
     * 19 code-length lengths, then the nlen+ndist literal/length and distance lengths, up to
     * 286+30 = 316 of its 320 slots.
     */
    private int nlen, ndist, ncode, index;
    private short[] lens = new short[320];
    private short[] lenCount = new short[16], lenSymbol = new short[288];
    private short[] distCount = new short[16], distSymbol = new short[32];
    /**
     * The literal/length code in use, fixed or dynamic; run caches it in locals but takes it from
     * here at the start of each call.
     */
    private short[] codeCount, codeSymbol;

    /** Starts a stream; w is the window bits, negative for raw deflate data. */
    public final int init(CompressionStream z, int w) {
        z.message = null;
        z.bytesIn = z.totalOut = 0;
        // A negative w selects raw deflate with no header, trailer or Adler-32, so mode starts at
        // TYPE instead of HEAD.
        wrap = w >= 0;
        if (w < 0) {
            w = -w;
        }
        if (w < 8 || w > 15) {
            return Z_STREAM_ERROR;
        }
        // The window is allocated here, so w = 15 gives 32768 bytes; HEAD later rejects a stream
        // that declares a larger window.
        window = new byte[1 << w];
        wmask = window.length - 1;
        wpos = whave = 0;
        bitBuf = 0;
        bitCnt = 0;
        // Adler-32 starts at 1.
        check = 1;
        last = false;
        mode = wrap ? HEAD : TYPE;
        return Z_OK;
    }

    public final int end(CompressionStream z) {
        window = null;
        return Z_OK;
    }

    public static int inflate(CompressionStream z, int flush) {
        InflateState s = z.inflateState;
        // Needs a state and an output buffer; a null input is accepted only when availIn is 0.
        if (s == null || z.output == null || (z.input == null && z.availIn != 0)) {
            return Z_STREAM_ERROR;
        }
        return s.run(z);
    }

    /** Pulls input bytes until n bits are buffered; false when the input ran out. */
    private boolean need(CompressionStream z, int n) {
        // Whole bytes are added above the bits already buffered, so bits come out in the LSB-first
        // order deflate packs them. At most 32 bits are asked for, so the buffer never holds more
        // than 39.
        while (bitCnt < n) {
            if (z.availIn == 0) {
                return false;
            }
            bitBuf |= ((long) (z.input[z.inputPos++] & 0xFF)) << bitCnt;
            z.availIn--;
            z.bytesIn++;
            bitCnt += 8;
        }
        return true;
    }

    private int bits(int n) {
        // Takes the lowest n bits and drops them; callers first make sure with need that n bits
        // are buffered.
        int v = (int) (bitBuf & ((1L << n) - 1));
        bitBuf >>>= n;
        bitCnt -= n;
        return v;
    }

    private void put(CompressionStream z, int b) {
        z.output[z.outputPos++] = (byte) b;
        z.availOut--;
        z.totalOut++;
        // Every output byte also enters the window, so later matches can reach it.
        window[wpos] = (byte) b;
        wpos = (wpos + 1) & wmask;
        if (whave < window.length) {
            whave++;
        }
    }

    /**
     * Decodes one symbol of a canonical code without consuming it (its length
     * goes to lastLen). -1 = more input needed, -2 = invalid code.
     */
    private int decode(CompressionStream z, short[] count, short[] symbol) {
        // Canonical codes are read one bit at a time, most significant first: code holds the bits
        // so far and first holds the first code of the current length. With lengths B=1, A=2, C=3,
        // D=3 the codes are 0, 10, 110 and 111. For the bits 1,0, length 1 misses (1-1 < 0 fails);
        // code 2 then hits at length 2 with first 2, giving symbol[1+0] = A.
        int code = 0;
        int first = 0;
        int idx = 0;
        for (int len = 1; len <= 15; len++) {
            if (!need(z, len)) {
                return -1;
            }
            // The bit is only peeked, not consumed: if the caller must stop for output space or
            // more bits, the same symbol is decoded again at the next call.
            code |= (int) (bitBuf >>> (len - 1)) & 1;
            int cnt = count[len];
            if (code - cnt < first) {
                lastLen = len;
                return symbol[idx + (code - first)];
            }
            idx += cnt;
            first += cnt;
            first <<= 1;
            code <<= 1;
        }
        // No code of length up to 15 matched, which only an incomplete code allows.
        return -2;
    }

    /** Builds a canonical code; returns 0 if complete, >0 if incomplete, <0 if over-subscribed. */
    private static int build(short[] count, short[] symbol, short[] length, int off, int n) {
        // count[len] becomes the number of symbols of each length; count[0] counts the unused
        // symbols.
        for (int len = 0; len <= 15; len++) {
            count[len] = 0;
        }
        for (int i = 0; i < n; i++) {
            count[length[off + i]]++;
        }
        // A code with no symbols counts as complete; decode then never matches it and returns -2.
        if (count[0] == n) {
            return 0;
        }
        // left tracks how many codes of the current length are still unused. Lengths {1,1,1} give
        // 2-3 = -1 at length 1, which is over-subscribed; lengths {1,2,2} end at 0, which is
        // complete.
        int left = 1;
        for (int len = 1; len <= 15; len++) {
            left <<= 1;
            left -= count[len];
            if (left < 0) {
                return left;
            }
        }
        // offs[len] is where symbols of that length start in symbol. symbol thus lists them by
        // length and, within one length, by value, as decode expects.
        short[] offs = new short[16];
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = (short) (offs[len] + count[len]);
        }
        for (int i = 0; i < n; i++) {
            if (length[off + i] != 0) {
                symbol[offs[length[off + i]]++] = (short) i;
            }
        }
        return left;
    }

    /**
     * Builds the fixed code of RFC 1951: literals 0-143 take 8 bits, 144-255 take 9, 256-279 take
     * 7 and 280-287 take 8, and all 30 distance codes take 5 bits. The method is synchronized so
     * one thread at a time builds the shared tables.
     */
    private static synchronized void buildFixed() {
        if (fixedLenCount == null) {
            short[] l = new short[288];
            for (int i = 0; i < 144; i++) l[i] = 8;
            for (int i = 144; i < 256; i++) l[i] = 9;
            for (int i = 256; i < 280; i++) l[i] = 7;
            for (int i = 280; i < 288; i++) l[i] = 8;
            short[] lc = new short[16], ls = new short[288];
            build(lc, ls, l, 0, 288);
            short[] d = new short[30];
            for (int i = 0; i < 30; i++) d[i] = 5;
            short[] dc = new short[16], ds = new short[30];
            build(dc, ds, d, 0, 30);
            fixedLenSymbol = ls;
            fixedDistCount = dc;
            fixedDistSymbol = ds;
            // fixedLenCount is the field tested for "already built", so it is set only after the
            // other three.
            fixedLenCount = lc;
        }
    }

    /**
     * BAD stays set: the next pass of run reaches the default case and returns Z_DATA_ERROR, as
     * every later call does.
     */
    private void fail(CompressionStream z, String message) {
        z.message = message;
        mode = BAD;
    }

    private int run(CompressionStream z) {
        // Snapshots that show at the end whether the call made progress and which output bytes go
        // into the Adler-32.
        int inBefore = z.availIn;
        int outBefore = z.availOut;
        int outStart = z.outputPos;
        // The literal/length tables chosen in an earlier call, so a block split across calls keeps
        // decoding with the same code.
        short[] lc = codeCount, ls = codeSymbol;
        loop:
        for (;;) {
            switch (mode) {
                case HEAD: {
                    if (!need(z, 16)) {
                        break loop;
                    }
                    int cmf = bits(8);
                    int flg = bits(8);
                    // The header must declare method 8 and be a multiple of 31 when read as a
                    // 16-bit number: 0x78 0x9C gives 0x789C = 30876 = 31*996.
                    if ((cmf & 0x0F) != 8 || ((cmf << 8) | flg) % 31 != 0) {
                        fail(z, "incorrect header check");
                    } else if ((cmf >> 4) + 8 > 15 || (1 << ((cmf >> 4) + 8)) > window.length) {
                        fail(z, "invalid window size");
                    } else if ((flg & 0x20) != 0) {
                        // Preset dictionaries are not handled, so a set FDICT bit (0x20) fails.
                        fail(z, "need dictionary");
                    } else {
                        mode = TYPE;
                    }
                    break;
                }
                case TYPE: {
                    if (last) {
                        // After the final block the rest of the current byte is dropped, so the
                        // trailer starts on a byte boundary.
                        bits(bitCnt & 7);
                        mode = wrap ? CHECK : DONE;
                        break;
                    }
                    if (!need(z, 3)) {
                        break loop;
                    }
                    last = bits(1) == 1;
                    int type = bits(2);
                    if (type == 0) {
                        // Stored blocks start on a byte boundary, so the padding bits are dropped.
                        bits(bitCnt & 7);
                        mode = STORED;
                    } else if (type == 1) {
                        buildFixed();
                        lc = codeCount = fixedLenCount;
                        ls = codeSymbol = fixedLenSymbol;
                        distCountUsed = fixedDistCount;
                        distSymbolUsed = fixedDistSymbol;
                        mode = LEN;
                    } else if (type == 2) {
                        mode = TABLE;
                    } else {
                        // Type 3 is reserved.
                        fail(z, "invalid block type");
                    }
                    break;
                }
                case STORED: {
                    if (!need(z, 32)) {
                        break loop;
                    }
                    int len = bits(16);
                    int nlenCheck = bits(16);
                    // NLEN must be the one's complement of LEN: a length of 5 needs 0xFFFA.
                    if (len != (~nlenCheck & 0xFFFF)) {
                        fail(z, "invalid stored block lengths");
                    } else {
                        remaining = len;
                        mode = remaining == 0 ? TYPE : COPY;
                    }
                    break;
                }
                case COPY: {
                    while (remaining > 0) {
                        if (z.availOut == 0) {
                            break loop;
                        }
                        int b;
                        // Whole bytes still in the bit buffer are used before new input, because
                        // need may have fetched them ahead.
                        if (bitCnt >= 8) {
                            b = bits(8);
                        } else if (z.availIn > 0) {
                            b = z.input[z.inputPos++] & 0xFF;
                            z.availIn--;
                            z.bytesIn++;
                        } else {
                            break loop;
                        }
                        put(z, b);
                        remaining--;
                    }
                    mode = TYPE;
                    break;
                }
                case TABLE: {
                    if (!need(z, 14)) {
                        break loop;
                    }
                    // HLIT, HDIST and HCLEN are biased by 257, 1 and 4; 286 and 30 are the most
                    // symbols deflate defines.
                    nlen = bits(5) + 257;
                    ndist = bits(5) + 1;
                    ncode = bits(4) + 4;
                    if (nlen > 286 || ndist > 30) {
                        fail(z, "too many length or distance symbols");
                        break;
                    }
                    // Only the 19 code-length slots are cleared, because lengths the header does
                    // not list must read as 0.
                    for (int i = 0; i < 19; i++) {
                        lens[i] = 0;
                    }
                    index = 0;
                    mode = LENLENS;
                    break;
                }
                case LENLENS: {
                    while (index < ncode) {
                        if (!need(z, 3)) {
                            break loop;
                        }
                        lens[ORDER[index++]] = (short) bits(3);
                    }
                    // The code-length code must be complete; an incomplete or over-subscribed code
                    // fails.
                    if (build(lenCount, lenSymbol, lens, 0, 19) != 0) {
                        fail(z, "invalid code lengths set");
                        break;
                    }
                    for (int i = 0; i < nlen + ndist; i++) {
                        lens[i] = 0;
                    }
                    // the code-length code is kept in lenCount/lenSymbol while the lengths are read
                    index = 0;
                    mode = CODELENS;
                    break;
                }
                case CODELENS: {
                    while (index < nlen + ndist) {
                        // Symbols 0-15 are lengths. 16 repeats the previous length 3-6 times (2
                        // extra bits), 17 writes 3-10 zeros (3 bits) and 18 writes 11-138 zeros (7
                        // bits).
                        int sym = decode(z, lenCount, lenSymbol);
                        if (sym == -1) {
                            break loop;
                        }
                        if (sym < 0) {
                            fail(z, "invalid code lengths set");
                            break;
                        }
                        if (sym < 16) {
                            bits(lastLen);
                            lens[index++] = (short) sym;
                            continue;
                        }
                        int extra = sym == 16 ? 2 : sym == 17 ? 3 : 7;
                        // The symbol and its extra bits are checked for together, so a stop here
                        // consumes nothing and the symbol is read again at the next call.
                        if (!need(z, lastLen + extra)) {
                            break loop;
                        }
                        bits(lastLen);
                        int value = 0;
                        int rep;
                        if (sym == 16) {
                            if (index == 0) {
                                fail(z, "invalid bit length repeat");
                                break;
                            }
                            value = lens[index - 1];
                            rep = 3 + bits(2);
                        } else if (sym == 17) {
                            rep = 3 + bits(3);
                        } else {
                            rep = 11 + bits(7);
                        }
                        // A repeat may not run past the nlen+ndist lengths; for example, 18 with
                        // extra bits 127 asks for 138 entries.
                        if (index + rep > nlen + ndist) {
                            fail(z, "invalid bit length repeat");
                            break;
                        }
                        while (rep-- > 0) {
                            lens[index++] = (short) value;
                        }
                    }
                    // A fail inside the while loop only left that loop, so the switch is left here
                    // with mode BAD.
                    if (mode == BAD) {
                        break;
                    }
                    // Symbol 256 ends every block, so it must have a code.
                    if (lens[256] == 0) {
                        fail(z, "invalid code -- missing end-of-block");
                        break;
                    }
                    int err = build(lenCount, lenSymbol, lens, 0, nlen);
                    // An incomplete code is allowed only with exactly one used symbol; nlen -
                    // lenCount[0] counts the symbols with a nonzero length.
                    if (err < 0 || (err > 0 && nlen - lenCount[0] != 1)) {
                        fail(z, "invalid literal/lengths set");
                        break;
                    }
                    // The distance lengths follow the literal/length ones in lens, starting at
                    // offset nlen.
                    err = build(distCount, distSymbol, lens, nlen, ndist);
                    if (err < 0 || (err > 0 && ndist - distCount[0] != 1)) {
                        fail(z, "invalid distances set");
                        break;
                    }
                    lc = codeCount = lenCount;
                    ls = codeSymbol = lenSymbol;
                    distCountUsed = distCount;
                    distSymbolUsed = distSymbol;
                    mode = LEN;
                    break;
                }
                case LEN: {
                    int sym = decode(z, lc, ls);
                    if (sym == -1) {
                        break loop;
                    }
                    if (sym < 0) {
                        fail(z, "invalid literal/length code");
                    } else if (sym < 256) {
                        // A literal is consumed only when there is room to write it.
                        if (z.availOut == 0) {
                            break loop;
                        }
                        bits(lastLen);
                        put(z, sym);
                    } else if (sym == 256) {
                        bits(lastLen);
                        mode = TYPE;
                    } else {
                        sym -= 257;
                        // Symbols 286 and 287 have no length.
                        if (sym >= 29) {
                            fail(z, "invalid literal/length code");
                            break;
                        }
                        // The code and its extra bits are taken together: symbol 265 with extra
                        // bit 1 gives remaining = 11 + 1 = 12.
                        if (!need(z, lastLen + LEXT[sym])) {
                            break loop;
                        }
                        bits(lastLen);
                        remaining = LBASE[sym] + bits(LEXT[sym]);
                        mode = DIST;
                    }
                    break;
                }
                case DIST: {
                    int sym = decode(z, distCountUsed, distSymbolUsed);
                    if (sym == -1) {
                        break loop;
                    }
                    // Codes 30 and 31 are invalid.
                    if (sym < 0 || sym >= 30) {
                        fail(z, "invalid distance code");
                        break;
                    }
                    if (!need(z, lastLen + DEXT[sym])) {
                        break loop;
                    }
                    bits(lastLen);
                    distance = DBASE[sym] + bits(DEXT[sym]);
                    // A distance may not reach past the bytes written so far, which is at most the
                    // window size.
                    if (distance > whave) {
                        fail(z, "invalid distance too far back");
                        break;
                    }
                    mode = MATCH;
                    break;
                }
                case MATCH: {
                    while (remaining > 0) {
                        if (z.availOut == 0) {
                            break loop;
                        }
                        // Copies byte by byte so an overlapping match repeats itself: distance 1
                        // with length 5 writes the last byte five times, because each put moves
                        // wpos and the source with it.
                        put(z, window[(wpos - distance) & wmask] & 0xFF);
                        remaining--;
                    }
                    mode = LEN;
                    break;
                }
                case CHECK: {
                    // The output so far goes into the checksum before the compare, and outStart
                    // moves on so those bytes are not added again when the call ends.
                    updateCheck(z, outStart);
                    outStart = z.outputPos;
                    if (!need(z, 32)) {
                        break loop;
                    }
                    // The Adler-32 trailer is 4 bytes, most significant first.
                    long sum = 0;
                    for (int i = 0; i < 4; i++) {
                        sum = (sum << 8) | bits(8);
                    }
                    if (sum != check) {
                        fail(z, "incorrect data check");
                    } else {
                        mode = DONE;
                    }
                    break;
                }
                case DONE:
                    updateCheck(z, outStart);
                    return Z_STREAM_END;
                default:
                    updateCheck(z, outStart);
                    return Z_DATA_ERROR;
            }
        }
        // Out of input or output space: the output of this call goes into the checksum, and a
        // later call resumes from the saved mode.
        updateCheck(z, outStart);
        // Z_BUF_ERROR means the call neither read nor wrote a byte; otherwise the result is Z_OK.
        if (inBefore == z.availIn && outBefore == z.availOut) {
            return Z_BUF_ERROR;
        }
        return Z_OK;
    }

    /**
     * The distance code in use, fixed or dynamic, kept across calls like codeCount.
     */
    private short[] distCountUsed, distSymbolUsed;

    /**
     * Adds the output bytes from outStart up to the current position to check; raw streams skip
     * this.
     */
    private void updateCheck(CompressionStream z, int outStart) {
        if (wrap && z.outputPos > outStart) {
            check = Adler32.updateAdler(check, z.output, outStart, z.outputPos - outStart);
        }
    }
}
