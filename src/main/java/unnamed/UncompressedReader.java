package unnamed;

/**
 * Turns plain SWF action bytes (DoAction, DoInitAction, button and clip
 * actions) into the form ActionInterpreter runs. The bytes are copied and
 * rewritten in place, keeping every size so that jump offsets stay valid:
 * - the (first) ConstantPool becomes the string table (push types 8 and 9);
 * - DefineFunction / DefineFunction2 become FunctionInfo entries of the
 *   function table; an anonymous function becomes opcode 0xA0 (push function
 *   #index, skip its body), a named one keeps its opcode with a length that
 *   covers the body (it is skipped, and defined on the clip by
 *   ClipData.attachTo);
 * - a DefineFunction2 keeps its registers: its FunctionInfo holds the
 *   register count, the preload flags and the register of each parameter,
 *   which ActionInterpreter fills when the function is called.
 */
public final class UncompressedReader {

    private RecordReader reader;
    private byte[] code;
    private String[] names;
    private IndexedStore table;
    private int functionCount;

    public UncompressedReader(RecordReader reader) {
        this.reader = reader;
    }

    public final ClipData read() {
        int start = reader.pos;
        int end = Math.min(reader.tagEnd, reader.data.length);
        if (end < start) {
            end = start;
        }
        code = new byte[end - start];
        System.arraycopy(reader.data, start, code, 0, code.length);
        table = new IndexedStore(code);
        findConstantPool(code.length);
        int length = scan(0, code.length, true);
        return new ClipData(names, functionCount > 0 ? table : null, code, 0, length);
    }

    private int u16(int p) {
        return (code[p] & 0xFF) | ((code[p + 1] & 0xFF) << 8);
    }

    private void put16(int p, int v) {
        code[p] = (byte) v;
        code[p + 1] = (byte) (v >> 8);
    }

    private int stringEnd(int p, int limit) {
        while (p < limit && code[p] != 0) {
            p++;
        }
        return p;
    }

    private String string(int p, int limit) {
        return new ByteStream(code).readStringAt(p);
    }

    /**
     * Walks the actions in [p, end); at the top level it stops after the first
     * ActionEnd. Returns the length of the walked code.
     */
    private int scan(int p, int end, boolean topLevel) {
        int bodyEnd = p;
        while (p < end) {
            int op = code[p] & 0xFF;
            if (op < 0x80) {
                p++;
                if (op == 0 && topLevel && p > bodyEnd) {
                    return p;
                }
                continue;
            }
            if (p + 3 > end) {
                return end;
            }
            int len = u16(p + 1);
            int data = p + 3;
            int next = data + len;
            if (next > end) {
                return end;
            }
            if (op == 0x9B || op == 0x8E) {
                int codeSize = u16(next - 2);
                int limit = Math.min(next + codeSize, end);
                defineFunction(p, op, len, codeSize, limit);
                if (limit > bodyEnd) {
                    bodyEnd = limit;
                }
            }
            p = next;
        }
        return end;
    }

    /** The first ConstantPool gives the string table (never null: pushes of types 8/9 need one). */
    private void findConstantPool(int end) {
        names = new String[0];
        int p = 0;
        while (p < end) {
            int op = code[p] & 0xFF;
            if (op == 0) {
                return;
            }
            if (op < 0x80) {
                p++;
                continue;
            }
            if (p + 3 > end) {
                return;
            }
            int next = p + 3 + u16(p + 1);
            if (next > end) {
                return;
            }
            if (op == 0x88) {
                readConstantPool(p + 3, next);
                return;
            }
            p = next;
        }
    }

    private void readConstantPool(int p, int limit) {
        int count = u16(p);
        p += 2;
        String[] pool = new String[count];
        for (int i = 0; i < count && p < limit; i++) {
            pool[i] = string(p, limit);
            p = stringEnd(p, limit) + 1;
        }
        names = pool;
    }

    private void defineFunction(int start, int op, int len, int codeSize, int bodyLimit) {
        int headerEnd = start + 3 + len;
        int p = start + 3;
        String name = string(p, headerEnd);
        p = stringEnd(p, headerEnd) + 1;
        int argCount = u16(p);
        p += 2;
        int[] argRegisters = null;
        int registerCount = 0;
        int flags = 0;
        if (op == 0x8E) {
            registerCount = code[p++] & 0xFF;
            flags = u16(p);
            p += 2;
            argRegisters = new int[argCount];
        }
        String[] args = new String[argCount];
        for (int i = 0; i < argCount && p < headerEnd; i++) {
            if (argRegisters != null) {
                argRegisters[i] = code[p++] & 0xFF;
            }
            args[i] = string(p, headerEnd);
            p = stringEnd(p, headerEnd) + 1;
        }
        int index = functionCount++;
        FunctionInfo info = new FunctionInfo(name.length() > 0 ? name : null, argCount, 0,
                headerEnd, bodyLimit - headerEnd, names, table);
        for (int i = 0; i < argCount; i++) {
            info.set(i, args[i]);
        }
        info.registerCount = registerCount;
        info.preloadFlags = flags;
        info.argRegisters = argRegisters;
        table.put(index, info);

        if (name.length() == 0) {
            code[start] = (byte) 0xA0;
            put16(start + 1, len + codeSize - 2);
            put16(start + 3, index);
        } else if (len + codeSize <= 0xFFFF) {
            put16(start + 1, len + codeSize);
        }
    }
}
