/*
 * Interprets a stream of byte-coded actions for one movie clip, either a clip's action block or a
 * function body, by reading opcodes from the inherited reader and dispatching each one to a
 * handler that works on the engine-wide operand stack. Name lookups go through resolveName and
 * resolveTarget, which leave their result in lastValue and the holding object in currentTarget for
 * the caller to read right afterwards. Registers, the string pool, the with-scope stack and the
 * end position belong to each instance, while the operand stack is shared, so runBlock records the
 * stack size first and drops anything left above it. Nested with blocks re-enter executeCode with
 * a nearer end, and the return and end opcodes seek to endPosition, which stops every active loop
 * at once.
 */
package unnamed;

import java.util.Stack;

/**
 * Extends PrimitiveReader so that the readCount, readShort, readByte and string helpers consume
 * bytes from the same reader that executeCode advances.
 */
public final class ActionInterpreter extends PrimitiveReader {
    /*
     * Fields - ordered by use
     */
    
    // === Fields set at construction ===
    private OperandStack stack;          // Operand stack
    /**
     * Receives the frame navigation calls and is the fallback scope in resolveName; it is also the
     * default target for property writes, local writes and writes to unknown variables.
     */
    private MovieClip movieClip;          // The movie clip
    private FunctionInfo context;   // Function context
    /**
     * Table from which pushFunction fetches a function entry by the 16-bit index in the bytecode;
     * in function mode it is the function's own store.
     */
    private IndexedStore scope;    // Function table
    /**
     * Null when built by the clip constructor; declareLocal and defineLocal test it to write into
     * the function scope instead of the clip, and resolveName searches it before the clip.
     */
    private ArgumentsObject activationObject; // Function scope object
    
    // === Fields needed at run time ===
    private Stack scopeStack = new Stack();  // With scope stack
    /**
     * May be null; the push opcode's pool lookups then push nothing, and an index past the end
     * pushes UNDEFINED.
     */
    private String[] strings;     // String constant pool
    /**
     * Four slots by default; the function constructor may enlarge it to the declared register
     * count. Register numbers beyond its length are ignored on store and read as UNDEFINED on
     * push.
     */
    private Object[] registers = new Object[4]; // Registers (4)
    /**
     * Set only by the return opcode and never reset, so a block without a return yields UNDEFINED,
     * and a second runBlock on the same instance returns the earlier value unless a new return
     * replaces it.
     */
    private Object returnValue = ScriptRuntime.UNDEFINED; // Function return value
    /**
     * Scratch result of the latest resolveName or resolveTarget call; each caller reads it
     * immediately, before another lookup overwrites it.
     */
    private Object lastValue = ScriptRuntime.UNDEFINED;   // Last resolved value
    /**
     * Object in which the latest successful lookup found its value; used as the this object for
     * function calls and as the owner for variable writes and deletes. A failed resolveName leaves
     * it unchanged.
     */
    private ScriptObject currentTarget; // Object that holds the last resolved value
    /**
     * Absolute reader position where this block ends; seeking here makes every running executeCode
     * loop exit, because nested with blocks use an end no greater than it.
     */
    private int endPosition;              // End position of the code
    /**
     * Read by skipWithLength and skipUnknown to test bit 128, which marks opcodes followed by a
     * length field.
     */
    private int currentOpcode;            // Opcode being executed
    
    // === Constant data ===
    private static final String[] propertyNames = { // Property names by index
        "_x", "_y", "_xscale", "_yscale", "_currentframe", 
        "_totalframes", "_alpha", "_visible", "_width", 
        "_height", "_rotation", "_target", "_framesloaded", 
        "_name", "_droptarget", "_url", "_highquality", 
        "_focusrect", "_soundbuftime", "_quality", 
        "_xmouse", "_ymouse"
    };
    

    /**
     * Constructor
     */
    public ActionInterpreter(MovieClip mc, ClipData clipData) {
        // Reads from the clip data's reader, which executeCode shares with the inherited read
        // helpers.
        super(clipData.reader);
        // Only the clip-block constructor resets the engine timeout; the function constructor does
        // not.
        Engine.timeout().reset();
        // Every interpreter pushes onto the same engine-wide operand stack, which is why runBlock
        // trims back to the size it found.
        this.stack = Engine.getGlobalScope().operandStack;
        this.movieClip = mc;
        this.scope = clipData.table;
        this.strings = clipData.names;
        // The block ends at its start offset plus its length; e.g. start 100 and length 40 stop
        // execution once the reader reaches 140.
        this.endPosition = clipData.actionStart + clipData.actionLength;
        
        // Initializes the registers
        for (int i = 0; i < 4; i++) {
            // Registers start as UNDEFINED so that pushing an unset register yields UNDEFINED
            // rather than Java null.
            this.registers[i] = ScriptRuntime.UNDEFINED;
        }
    }

    /**
     * Sets up an interpreter for a function body: the function's store supplies the reader and
     * table, its names supply the string pool, and the given arguments object becomes the local
     * scope searched before the clip.
     */
    public ActionInterpreter(MovieClip mc, FunctionInfo context, ArgumentsObject activationObject) {
        super(context.store.reader);
        this.stack = Engine.getGlobalScope().operandStack;
        this.movieClip = mc;
        this.context = context;
        this.scope = context.store;
        this.activationObject = activationObject;
        this.strings = context.names;
        // The end is the sum of firstSlot and lastSlot, used the same way as the clip block's
        // start plus length.
        this.endPosition = context.firstSlot + context.lastSlot;
        // The register file grows only when the function lists argument registers, and it never
        // has fewer than four slots.
        if (context.argRegisters != null) {
            this.registers = new Object[Math.max(4, context.registerCount)];
        }
        
        // Initializes the registers
        for (int i = 0; i < this.registers.length; i++) {
            this.registers[i] = ScriptRuntime.UNDEFINED;
        }
        // Registers are preloaded only for functions that list argument registers; otherwise all
        // of them stay UNDEFINED.
        if (context.argRegisters != null) {
            // DefineFunction2: this, arguments, super, _root, _parent, _global from register 1, then the parameters
            String[] preload = { "this", "arguments", "super", "_root", "_parent", "_global" };
            // Each flag bit pairs with the name at the same index in preload, so bit 1 selects
            // this and bit 256 selects _global.
            int[] flags = { 1, 4, 16, 64, 128, 256 };
            // Preloaded values take consecutive registers from 1 upward in the order of preload,
            // skipping names whose bit is clear; e.g. preloadFlags 65 (1 + 64) puts this in
            // register 1 and _root in register 2.
            int r = 1;
            // The bound on r stops preloading once the register file is full instead of writing
            // past it.
            for (int i = 0; i < preload.length && r < this.registers.length; i++) {
                if ((context.preloadFlags & flags[i]) != 0) {
                    // super comes from the arguments object's prototype; every other name is
                    // looked up with resolveName, and a failed lookup stores UNDEFINED rather than
                    // an earlier lastValue.
                    this.registers[r++] = i == 2 ? activationObject.getPrototype() : this.resolveName(preload[i], false) ? this.lastValue : ScriptRuntime.UNDEFINED;
                }
            }
            // Parameters are copied after the preloads, so a parameter mapped to the same register
            // as a preloaded value overwrites it.
            for (int i = 0; i < context.argRegisters.length; i++) {
                // A register number of 0 means the parameter is not kept in a register, and
                // numbers past the register file are skipped.
                if (context.argRegisters[i] != 0 && context.argRegisters[i] < this.registers.length) {
                    // Parameter i is read from the arguments object under the key IntHolder(i +
                    // 1), so the first parameter uses key 1.
                    this.registers[context.argRegisters[i]] = activationObject.findProperty(new IntHolder(i + 1), false);
                }
            }
        }
    }
    

    
    /**
     * Runs the action code block
     */
    public final Object runBlock(int endPos) {
        // Recorded so that values the block leaves on the shared stack can be dropped afterwards.
        int savedStackSize = this.stack.size();
        // The caller's reader position is saved here and restored after execution, so the caller
        // continues reading where it was.
        int savedEndPos = this.reader.pos;
        // The argument is where execution begins; the block always runs up to endPosition.
        this.reader.seek(endPos);
        this.executeCode(this.endPosition);
        this.reader.seek(savedEndPos);
        int newTop = this.stack.size();
        // Only surplus entries are dropped; if the block consumed more than it pushed, nothing is
        // put back.
        if (newTop > savedStackSize) {
            this.stack.skip(newTop - savedStackSize);
        }
        return this.returnValue;
    }


    /**
     * Resolves a target reference (dot-separated paths supported)
     */
    private boolean resolveTarget(Object target, boolean returnScopeOnFail) {
        boolean result = false;
        String targetStr;

        // Indirect references from the push opcode bypass path splitting and go straight to
        // resolveName.
        if (target.getClass() == IntHolder.class) {
            return this.resolveName(target, returnScopeOnFail);
        }

        // UNDEFINED resolves to nothing and reports failure without touching currentTarget.
        if (target == ScriptRuntime.UNDEFINED) {
            this.lastValue = ScriptRuntime.UNDEFINED;
            return result;
        }

        targetStr = ScriptRuntime.toStr(target);
        // Paths are split only on '.'; e.g. "a.b.c" resolves a through resolveName, then reads b
        // and c as properties of the preceding value.
        int dotPos = targetStr.indexOf((int)'.');

        if (dotPos == -1) {
            return this.resolveName(targetStr, returnScopeOnFail);
        }

        // Only the first segment searches the with scopes, function scope, clip and global object;
        // each later segment is looked up on a single object.
        result = this.resolveName(targetStr.substring(0, dotPos), returnScopeOnFail);
        int start = dotPos + 1;
        int end = targetStr.indexOf((int)'.', start);
        Object current = this.lastValue;

        // The loop walks the middle segments and stops early when findProperty returns null, which
        // signals an absent segment.
        while (current != null && end != -1) {
            // Each intermediate value goes through toObject before its next segment is read, so
            // non-object values can still be walked.
            ScriptObject obj = ScriptRuntime.toObject(current);
            current = obj.findProperty(targetStr.substring(start, end), returnScopeOnFail);
            start = end + 1;
            end = targetStr.indexOf((int)'.', start);
        }

        // lastValue is cleared here so that an absent middle segment leaves UNDEFINED rather than
        // the first segment's value.
        this.lastValue = ScriptRuntime.UNDEFINED;
        if (current == null) {
            return result;
        }

        // The object holding the last segment becomes currentTarget, or null when that holder is
        // not a ScriptObject.
        if (current instanceof ScriptObject) {
            this.currentTarget = (ScriptObject) current;
        } else {
            this.currentTarget = null;
        }

        // The final segment is read from the holder; a null result becomes UNDEFINED with failure,
        // e.g. "a.b.c" fails when b exists but has no c.
        this.lastValue = ScriptRuntime.toObject(current).findProperty(targetStr.substring(start), returnScopeOnFail);
        if (this.lastValue == null) {
            this.lastValue = ScriptRuntime.UNDEFINED;
            return false;
        }
        return true;
    }

    /**
     * Resolves a variable name (looks in the with scopes, the function scope, the movie clip and the global object, in that order)
     */
    private boolean resolveName(Object name, boolean caseSensitive) {
        boolean found = false;

        // With scopes are consulted only while a with block is active.
        if (this.scopeStack.size() > 0) {
            Object key = ScriptRuntime.UNDEFINED;

            // An indirect reference is translated to its key through the function context, except
            // that an index accepted by FunctionInfo.isThis leaves the key UNDEFINED, so the with
            // scopes are skipped.
            if (name.getClass() == IntHolder.class) {
                int index = ((IntHolder) name).value;
                if (!FunctionInfo.isThis(index)) {
                    key = this.context.get(index);
                }
            } else if (name.getClass() == String.class && !name.equals("this")) {
                key = name;
            }

            if (key != ScriptRuntime.UNDEFINED) {
                int count = this.scopeStack.size();
                // Scopes are searched from the innermost with block outward, and the first hit
                // wins.
                for (int i = count - 1; i >= 0; i--) {
                    ScriptObject scope = (ScriptObject) this.scopeStack.elementAt(i);
                    Object val = scope.findProperty(key, caseSensitive);
                    // findProperty signals absence with null, so a property that holds UNDEFINED
                    // still counts as found.
                    if (val != null) {
                        this.lastValue = val;
                        this.currentTarget = scope;
                        found = true;
                        break;
                    }
                }
            }
        }

        // The function scope is searched with the original name, not the translated key.
        if (!found && this.activationObject != null) {
            Object val = this.activationObject.findProperty(name, caseSensitive);
            if (val != null) {
                this.lastValue = val;
                this.currentTarget = this.activationObject;
                found = true;
            }
        }

        if (!found) {
            // The clip and then the global object are tried in turn; both receive the same flag as
            // the earlier lookups.
            Object val = this.movieClip.findProperty(name, caseSensitive);
            if (val != null) {
                this.lastValue = val;
                this.currentTarget = this.movieClip;
                found = true;
            }
        }

        if (!found) {
            Object val = Engine.getGlobalScope().findProperty(name, caseSensitive);
            if (val != null) {
                this.lastValue = val;
                this.currentTarget = Engine.getGlobalScope();
                found = true;
            } else {
                // Only a complete miss resets lastValue; currentTarget keeps whatever the last
                // successful lookup set.
                this.lastValue = ScriptRuntime.UNDEFINED;
            }
        }

        return found;
    }

    /**
     * Resolves a value (converts an index reference)
     */
    private final Object resolveValue(Object value) {
        // Indirect references from the push opcode are turned into keys through the function
        // context; every other value is used unchanged as a property key.
        if (value.getClass() == IntHolder.class) {
            return this.context.get(((IntHolder) value).value);
        }
        return value;
    }
    
    /**
     * Runs the code until the end position is reached
     */
    private void executeCode(int endPos) {
        Object target;
        // Runs while the reader is before endPos; handlers that seek to endPosition end the loop,
        // and jumps may move the reader in either direction.
        while (this.reader.pos < endPos) {
            // Every action starts with one unsigned opcode byte; handlers consume their own
            // operands, so each must read exactly its operand bytes for the next opcode to be read
            // at the right place.
            this.currentOpcode = this.reader.readUByte();
            Object result;
            switch (this.currentOpcode) {
                case 0:
                    // Ends execution
                    this.gotoEnd();
                    break;
                // Opcode 2 carries no length while 130 has bit 128 set, so bytes are skipped only
                // for 130.
                case 2:
                case 130:
                    // Skips an action with a length
                    this.skipWithLength();
                    break;
                case 4:
                    // Next frame
                    this.nextFrame();
                    break;
                case 5:
                    // Previous frame
                    this.previousFrame();
                    break;
                case 6:
                    // Play
                    this.play();
                    break;
                case 7:
                    // Stop
                    this.stop();
                    break;
                // These opcodes are consumed as a single byte with no effect on the stack or the
                // clip.
                case 8:
                case 9:
                case 40:
                    // Ignored
                    break;
                case 10:
                    // Addition (float)
                    this.addFloat();
                    break;
                case 11:
                    // Subtraction
                    this.subtract();
                    break;
                case 12:
                    // Multiplication
                    this.multiply();
                    break;
                case 13:
                    // Division
                    this.divide();
                    break;
                case 14:
                    // Numeric equality comparison
                    this.compareEquals();
                    break;
                case 15:
                    // Less-than comparison
                    this.lessThanFloat();
                    break;
                case 16:
                    // Logical AND
                    this.logicalAnd();
                    break;
                case 17:
                    // Logical OR
                    this.logicalOr();
                    break;
                case 18:
                    // Logical NOT
                    this.logicalNot();
                    break;
                case 19:
                    // String equality
                    this.stringEquals();
                    break;
                case 20:
                    // String length
                    this.stringLength();
                    break;
                case 21:
                    // Substring
                    this.substring();
                    break;
                case 23:
                    // Pops a value (when the stack is not empty)
                    if (this.stack.size() != 0) {
                        this.stack.pop();
                    }
                    break;
                case 24:
                    // Converts to an integer
                    this.toInteger();
                    break;
                case 28:
                    // Gets a variable's value
                    target = this.stack.pop();
                    if (!this.resolveTarget(target, false)) {
                        // Two names get special values when lookup fails: "super" gives the
                        // arguments object's prototype and "/:$version" gives the string "6.0";
                        // any other miss pushes UNDEFINED.
                        if (target.equals("super")) {
                            this.lastValue = this.activationObject.getPrototype();
                        } else if (target.equals("/:$version")) {
                            this.lastValue = "6.0";
                        }
                    }
                    this.stack.push(this.lastValue);
                    break;
                case 29:
                    // Sets a variable's value
                    target = this.stack.pop();
                    Object propName = this.stack.pop();
                    // An existing variable is updated in the object where lookup found it, such as
                    // an enclosing with scope or the function scope; an unknown name is created on
                    // the clip.
                    if (this.resolveName(propName, false)) {
                        this.currentTarget.setValue(propName, target, 1);
                    } else {
                        this.movieClip.setValue(propName, target, 1);
                    }
                    break;
                case 32:
                    // Pops and discards a value
                    this.popValue();
                    break;
                case 33:
                    // String concatenation
                    this.concat();
                    break;
                case 34:
                    // Gets a property
                    this.getPropertyValue();
                    break;
                case 35:
                    // Sets a property
                    this.setPropertyValue();
                    break;
                case 36:
                    // Duplicates a movie clip
                    this.duplicateClip();
                    break;
                case 37:
                    // Removes a movie clip
                    this.removeClip();
                    break;
                case 38:
                    // Outputs a trace message (trace)
                    this.traceValue();
                    break;
                case 39:
                    // Pops and discards the arguments
                    this.skipStartDrag();
                    break;
                case 41:
                    // String less-than comparison
                    this.stringLessThan();
                    break;
                case 48:
                    // Random number
                    this.randomNumber();
                    break;
                case 49:
                    // Gets the string length
                    this.multiByteStringLength();
                    break;
                case 50:
                    // Code of the first character
                    this.charAt();
                    break;
                case 51:
                    // Character from a code
                    this.chr();
                    break;
                case 52:
                    // Gets the timer
                    this.getTimerValue();
                    break;
                case 53:
                    // Substring
                    this.multiByteSubstring();
                    break;
                case 54:
                    // Code of the first character
                    this.multiByteCharAt();
                    break;
                case 55:
                    // Character from a code
                    this.multiByteChr();
                    break;
                case 58:
                    // Deletes an object member
                    this.deleteMember();
                    break;
                case 59:
                    // Deletes a variable
                    this.deleteVariable();
                    break;
                case 60:
                    // Sets a local variable
                    this.defineLocal();
                    break;
                case 61:
                    // Calls a function
                    result = ScriptRuntime.UNDEFINED;
                    target = this.stack.pop();
                    // The name is resolved with the flag set to true, unlike variable reads; the
                    // argument count sits beneath the name and the arguments beneath that.
                    if (this.resolveName(target, true)) {
                        // The count is popped only after resolution, and BoundArguments takes that
                        // many entries from the stack; release follows the call in each branch
                        // that binds arguments.
                        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        // A resolved value that is not a ScriptObject is not called, yet its
                        // arguments are still bound and released.
                        if (this.lastValue instanceof ScriptObject) {
                            // The object where the name was found is passed as this, so a function
                            // found on the clip runs with the clip as this.
                            result = ((ScriptObject) this.lastValue).call(this.currentTarget, args);
                        }
                        args.release();
                    } else if (ScriptRuntime.toStr(target).equals("super")) {
                        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        this.activationObject.callConstructor(args);
                        args.release();
                    } else {
                        // Any other unknown function has its count popped and that many arguments
                        // discarded, keeping the stack balanced.
                        this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
                    }
                    this.stack.push(result);
                    break;
                case 62:
                    // Return
                    this.returnFromBlock();
                    break;
                case 63:
                    // Modulo
                    this.modulo();
                    break;
                case 64:
                    // Constructs an object by name
                    this.newObjectByName();
                    break;
                case 65:
                    // Declares a local variable (set to undefined)
                    this.declareLocal();
                    break;
                case 66:
                    // Creates an array from the arguments
                    this.initArray();
                    break;
                case 67:
                    // Creates an object and sets its properties
                    this.initObject();
                    break;
                case 68:
                    // Gets the type
                    this.typeOf();
                    break;
                case 70:
                    // Gets a variable and enumerates its properties
                    this.enumerateVariable();
                    break;
                case 71:
                    // Addition (string or number)
                    this.add();
                    break;
                case 72:
                    // Less-than comparison
                    this.lessThanOp();
                    break;
                case 73:
                    // Equality comparison
                    this.equalsOp();
                    break;
                case 74:
                    // Converts to a number
                    this.convertToNumber();
                    break;
                case 75:
                    // Converts to a string
                    this.convertToString();
                    break;
                case 76:
                    // Duplicates the top of the stack
                    this.duplicateTop();
                    break;
                case 77:
                    // Swaps the top two stack values
                    this.swapTop();
                    break;
                case 78:
                    // Gets an object member
                    result = this.stack.pop();
                    target = this.stack.pop();
                    // A NULL object reads as UNDEFINED instead of being converted; other values,
                    // primitives included, go through toObject.
                    if (target != ScriptRuntime.NULL) {
                        ScriptObject obj = ScriptRuntime.toObject(target);
                        this.stack.push(obj.getValue(this.resolveValue(result)));
                    } else {
                        this.stack.push(ScriptRuntime.UNDEFINED);
                    }
                    break;
                case 79:
                    // Sets an object member
                    result = this.stack.pop();
                    target = this.stack.pop();
                    Object obj = this.stack.pop();
                    // Only a ScriptObject receives the write; for any other target the write is
                    // dropped, though all three entries are still consumed.
                    if (obj instanceof ScriptObject) {
                        ((ScriptObject) obj).setValue(this.resolveValue(target), result, 1);
                    }
                    break;
                case 80:
                    // Increment
                    this.increment();
                    break;
                case 81:
                    // Decrement
                    this.decrement();
                    break;
                case 82:
                    // Calls a method of an object member
                    result = ScriptRuntime.UNDEFINED;
                    Object member = this.stack.pop();
                    obj = this.stack.pop();
                    ScriptObject targetObj;
                    // A NULL object is replaced by a new empty ScriptObject so that the lookup
                    // below has an object to read from.
                    if (obj != ScriptRuntime.NULL) {
                        targetObj = ScriptRuntime.toObject(obj);
                    } else {
                        targetObj = new ScriptObject();
                    }
                    // The method name may be an indirect reference, which resolveValue converts
                    // before the lookup.
                    Object member2 = targetObj.getValue(this.resolveValue(member));
                    // A callable member runs with the object as this.
                    if (member2 instanceof ScriptObject) {
                        BoundArguments args2 = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        result = ((ScriptObject) member2).call(targetObj, args2);
                        args2.release();
                    } else if (member2 == ScriptRuntime.UNDEFINED && member == ScriptRuntime.UNDEFINED && targetObj.getKind() == 3) {
                        BoundArguments args2 = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        result = targetObj.call(targetObj, args2);
                        args2.release();
                    } else {
                        // Otherwise the argument count is popped and the arguments discarded, so
                        // later opcodes see the expected stack.
                        this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
                    }
                    this.stack.push(result);
                    break;
                case 83:
                    // Creates an object with an object member as the constructor
                    this.newObjectByMember();
                    break;
                case 84:
                    // Instance check
                    this.instanceOf();
                    break;
                case 85:
                    // Enumerates an object's properties
                    this.enumerateObject();
                    break;
                case 96:
                    // Bitwise AND
                    this.bitAnd();
                    break;
                case 97:
                    // Bitwise OR
                    this.bitOr();
                    break;
                case 98:
                    // Bitwise XOR
                    this.bitXor();
                    break;
                case 99:
                    // Shift left
                    this.shiftLeft();
                    break;
                case 100:
                    // Shift right (signed)
                    this.shiftRight();
                    break;
                case 101:
                    // Shift right (unsigned)
                    this.unsignedShiftRight();
                    break;
                case 102:
                    // Strict equality
                    this.strictEquals();
                    break;
                case 103:
                    // Greater than
                    this.greaterOp();
                    break;
                case 129:
                    // Goes to a frame and stops
                    this.gotoFrameAndStop();
                    break;
                case 131:
                    // Skips two string arguments
                    this.skipGetUrl();
                    break;
                case 135:
                    // Stores to a register
                    this.reader.readUShort();
                    int storeIndex = this.readByte();
                    // An out-of-range register number is ignored, and the value is copied with
                    // peek, so it stays on the stack.
                    if (storeIndex >= 0 && storeIndex < this.registers.length) {
                        this.registers[storeIndex] = this.stack.peek();
                    }
                    break;
                case 137:
                    // Reads and ignores the arguments
                    this.skipBytes();
                    break;
                case 138:
                    // Reads and ignores the arguments
                    this.skipWaitForFrame();
                    break;
                case 139:
                    // Reads and ignores a string argument
                    this.skipSetTarget();
                    break;
                case 140:
                    // Goes to a labeled frame and stops
                    this.gotoLabel();
                    break;
                case 141:
                    // Reads the argument and discards the top of the stack
                    this.skipTwo();
                    break;
                case 148:
                    // with block
                    this.withBlock();
                    break;
                case 150:
                    // Pushes data (several types)
                    int pushDataLen = this.reader.readUShort();
                    int pushDataEnd = this.reader.pos + pushDataLen;
                    while (this.reader.pos != pushDataEnd) {
                        // Each entry starts with a type byte that decides how many bytes follow
                        // and what gets pushed.
                        int dataType = this.reader.readUByte();
                        switch (dataType) {
                            case 0:
                                // String literal
                                this.stack.push(this.reader.readString());
                                break;
                            case 1:
                                // Float literal
                                this.stack.push(Float.intBitsToFloat(this.reader.readInt()));
                                break;
                            case 2:
                                // NULL
                                this.stack.push(ScriptRuntime.NULL);
                                break;
                            case 3:
                                // UNDEFINED
                                this.stack.push(ScriptRuntime.UNDEFINED);
                                break;
                            case 4:
                                // Register
                                int regIndex = this.reader.readUByte();
                                // A register number past the register file pushes UNDEFINED.
                                this.stack.push(regIndex < this.registers.length ? this.registers[regIndex] : ScriptRuntime.UNDEFINED);
                                break;
                            case 5:
                                // Boolean
                                this.stack.push(this.reader.readUByte() == 1);
                                break;
                            case 6:
                                // Double
                                this.stack.push(new Float((float) this.readDouble()));
                                break;
                            case 7:
                                // Integer literal
                                this.stack.push(this.reader.readInt());
                                break;
                            case 8:
                                // String lookup (8-bit index)
                                if (this.strings != null) {
                                    int strIndex = this.reader.readUByte();
                                    this.stack.push(strIndex < this.strings.length ? this.strings[strIndex] : ScriptRuntime.UNDEFINED);
                                }
                                break;
                            case 9:
                                // String lookup (16-bit index)
                                if (this.strings != null) {
                                    int strIndex = this.reader.readUShort();
                                    this.stack.push(strIndex < this.strings.length ? this.strings[strIndex] : ScriptRuntime.UNDEFINED);
                                }
                                break;
                            case 11:
                                // 4-byte integer
                                this.stack.push(this.readInt());
                                this.reader.skip(4);
                                break;
                            case 12:
                                // Single-precision float
                                this.stack.push(this.readFloat());
                                this.reader.skip(4);
                                break;
                            case 14:
                                // Indirect reference
                                this.stack.push(new IntHolder(this.reader.readUByte()));
                                break;
                        }
                    }
                    break;
                case 153:
                    // Jump (backward jumps are ignored when loops are disabled)
                    this.jumpRelative();
                    break;
                case 154:
                    // Loads a movie
                    this.loadMovie();
                    break;
                case 155:
                    // Skips the action data
                    this.skipFunctionDefinition();
                    break;
                case 157:
                    // Conditional jump
                    this.reader.readUShort();
                    short offset = this.readShort();
                    // When loops are disabled: backward jumps are ignored, forward jumps still follow the condition
                    if (!Engine.timeout().loopsEnabled() && offset < 0) {
                        offset = 0;
                    }
                    // The condition is popped in every case; e.g. offset 10 with a true value
                    // skips the next 10 bytes, and with a false value execution continues in
                    // place.
                    if (ScriptRuntime.toBoolean(this.stack.pop())) {
                        this.reader.skip(offset);
                    }
                    break;
                case 158:
                    // Reads the length
                    this.skipCall();
                    break;
                case 159:
                    // Goes to the frame given on top of the stack
                    this.gotoFrameAction();
                    break;
                case 160:
                    // Pushes the function object
                    this.pushFunction();
                    break;
                default:
                    // Default: skips an unknown opcode
                    this.skipUnknown();
                    break;
            }
        }
    }

    
    /**
     * Addition (string concatenation or numeric addition, with an integer fast path)
     */
    private void add() {
        // The value on top, popped first and held in left, is the second operand; right holds the
        // first, so results are computed as right op left.
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 0);
        Object right;
        // If either primitive is a String the values are concatenated; otherwise they are added as
        // numbers.
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 0)).getClass() != String.class && left.getClass() != String.class) {
            if (right.getClass() == Integer.class && left.getClass() == Integer.class) {
                int rightInt = (Integer)right;
                int leftInt = (Integer)left;
                // Two Integers add in int arithmetic, e.g. 2 and 3 give Integer 5; if either is
                // Integer.MIN_VALUE the result is Integer.MIN_VALUE.
                this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt + leftInt : Integer.MIN_VALUE);
            } else {
                // Mixed or non-Integer numbers go through toNumber and add as floats, e.g. 2 and
                // 1.5 give 3.5.
                this.stack.push(ScriptRuntime.toNumber(right) + ScriptRuntime.toNumber(left));
            }
        } else {
            // The deeper value comes first; e.g. stack ["a", 1] with 1 on top gives "a1".
            StringBuffer strBuf = new StringBuffer(ScriptRuntime.toStr(right));
            strBuf.append(ScriptRuntime.toStr(left));
            this.stack.push(strBuf.toString());
        }
    }

    /**
     * Subtraction
     */
    private void subtract() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        // Integers use int arithmetic with the same Integer.MIN_VALUE rule as add; e.g. stack [10,
        // 3] with 3 on top gives 10 - 3 = 7.
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt - leftInt : Integer.MIN_VALUE);
        } else {
            // Any other pair falls back to float arithmetic through toNumber.
            this.stack.push(ScriptRuntime.toNumber(right) - ScriptRuntime.toNumber(left));
        }
    }

    /**
     * Multiplication
     */
    private void multiply() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        // Same operand order and Integer path as subtract, e.g. [4, 5] gives Integer 20.
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt * leftInt : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(right) * ScriptRuntime.toNumber(left));
        }
    }

    /**
     * Division (integer division when the next opcode is 24)
     */
    private void divide() {
        boolean handled = false;
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        // When both are Integers, the divisor is the value that was on top.
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt;
            // A nonzero divisor gives an int quotient when it divides exactly or when the next
            // opcode byte is 24, the integer conversion; e.g. 6 / 3 gives 2, and 7 / 2 gives 3
            // only if opcode 24 follows.
            if ((leftInt = ((Integer)left).intValue()) != 0) {
                // The next byte is only inspected here; opcode 24 still runs afterwards on the
                // quotient.
                if (this.reader.peekUByte(0) == 24 || rightInt % leftInt == 0) {
                    this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt / leftInt : Integer.MIN_VALUE);
                    handled = true;
                }
            } else {
                // Integer division by zero gives NaN for 0 / 0, positive infinity for a positive
                // dividend and negative infinity for a negative one.
                this.stack.push(rightInt == 0 ? FloatConstants.NAN_VALUE : (rightInt > 0 ? FloatConstants.POS_INFINITY : FloatConstants.NEG_INFINITY));
                handled = true;
            }
        }
        // Non-Integer operands, and integers that do not divide exactly, take the float path, e.g.
        // 7 / 2 gives 3.5.
        if (!handled) {
            float leftFloat;
            // A NaN divisor yields NaN without converting the dividend.
            if (Float.isNaN(leftFloat = ScriptRuntime.toNumber(left))) {
                this.stack.push(Float.NaN);
                return;
            }

            float rightFloat = ScriptRuntime.toNumber(right);
            // A zero divisor follows the same rule as the integer case, and a NaN dividend also
            // gives NaN.
            if (leftFloat == 0.0F) {
                boolean negative = Float.isNaN(rightFloat) || rightFloat == 0.0F;
                this.stack.push(negative ? FloatConstants.NAN_VALUE : (rightFloat > 0.0F ? FloatConstants.POS_INFINITY : FloatConstants.NEG_INFINITY));
            } else {
                this.stack.push(rightFloat / leftFloat);
            }
        }
    }

    /**
     * Instance check: whether the constructor's prototype is in the object's prototype chain
     */
    private void instanceOf() {
        // The constructor is on top and the object beneath; the result is false unless the
        // constructor is a FunctionObject and the object is neither UNDEFINED nor NULL, and only
        // then is inheritsFrom consulted.
        Object ctor = this.stack.pop();
        Object obj = this.stack.pop();
        this.stack.push(ctor instanceof FunctionObject && obj != ScriptRuntime.UNDEFINED && obj != ScriptRuntime.NULL
                && ((FunctionObject) ctor).inheritsFrom(ScriptRuntime.toObject(obj)));
    }

    /**
     * Modulo
     */
    private void modulo() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        // Integers use the int remainder, which keeps the dividend's sign, e.g. -7 and 3 give -1;
        // a zero divisor or an Integer.MIN_VALUE operand yields Integer.MIN_VALUE.
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE && leftInt != 0 ? rightInt % leftInt : Integer.MIN_VALUE);
        } else {
            float leftFloat;
            // A NaN divisor gives NaN without converting the dividend.
            if (Float.isNaN(leftFloat = ScriptRuntime.toNumber(left))) {
                this.stack.push(FloatConstants.NAN_VALUE);
            } else {
                float rightFloat = ScriptRuntime.toNumber(right);
                // An infinite divisor returns the dividend unchanged, e.g. 5 % Infinity gives 5,
                // unless the dividend is also infinite, which gives NaN.
                if (Float.isInfinite(leftFloat)) {
                    this.stack.push(Float.isInfinite(rightFloat) ? Float.NaN : rightFloat);
                } else {
                    // Otherwise the float remainder applies, e.g. 5.5 % 2 gives 1.5.
                    this.stack.push(rightFloat % leftFloat);
                }
            }
        }
    }

    /**
     * Increment
     */
    private void increment() {
        Object val;
        // Integers stay Integers and Integer.MIN_VALUE is left as it is; anything else becomes a
        // float plus 1, e.g. 1.5 becomes 2.5.
        if ((val = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class) {
            int intVal = (Integer)val;
            this.stack.push(intVal != Integer.MIN_VALUE ? intVal + 1 : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(val) + 1.0F);
        }
    }

    /**
     * Decrement
     */
    private void decrement() {
        Object val;
        // Mirrors increment: Integers stay Integers, other values become a float minus 1.
        if ((val = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class) {
            int intVal = (Integer)val;
            this.stack.push(intVal != Integer.MIN_VALUE ? intVal - 1 : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(val) - 1.0F);
        }
    }

    /**
     * Logical AND
     */
    private void logicalAnd() {
        // Both operands are already values on the stack, so both are popped and converted; the
        // result is a Boolean, not either operand.
        boolean left = ScriptRuntime.toBoolean(this.stack.pop());
        boolean right = ScriptRuntime.toBoolean(this.stack.pop());
        this.stack.push(left && right);
    }

    /**
     * Logical OR
     */
    private void logicalOr() {
        boolean left = ScriptRuntime.toBoolean(this.stack.pop());
        boolean right = ScriptRuntime.toBoolean(this.stack.pop());
        this.stack.push(left || right);
    }

    /**
     * Logical NOT
     */
    private void logicalNot() {
        this.stack.push(!ScriptRuntime.toBoolean(this.stack.pop()));
    }

    /**
     * Less-than comparison
     */
    private void lessThanOp() {
        // val1 is the top value, so the comparison asks whether the deeper value is less than the
        // top one, e.g. [1, 2] gives true.
        Object val1 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object val2 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        this.stack.push(ScriptRuntime.lessThan(val2, val1));
    }

    /**
     * Greater-than comparison
     */
    private void greaterOp() {
        // Same order as lessThanOp: whether the deeper value is greater than the top one, e.g. [3,
        // 2] gives true.
        Object val1 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object val2 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        this.stack.push(ScriptRuntime.greaterThan(val2, val1));
    }

    /**
     * Equality comparison
     */
    private void equalsOp() {
        // Java evaluates the arguments left to right, so equalsLoose receives the top value first
        // and the deeper value second.
        this.stack.push(ScriptRuntime.equalsLoose(this.stack.pop(), this.stack.pop()));
    }

    /**
     * Strict equality
     */
    private void strictEquals() {
        this.stack.push(ScriptRuntime.equalsStrict(this.stack.pop(), this.stack.pop()));
    }

    /**
     * Bitwise AND
     */
    private void bitAnd() {
        // Both operands are truncated to 32-bit integers first, and the result is pushed as an
        // int.
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) & ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * Bitwise OR
     */
    private void bitOr() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) | ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * Bitwise XOR
     */
    private void bitXor() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) ^ ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * Shift left
     */
    private void shiftLeft() {
        // The shift count is on top and the value beneath; Java uses only the low five bits of an
        // int shift count, so a count of 33 shifts by 1.
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        this.stack.push(value << shift);
    }

    /**
     * Shift right (signed)
     */
    private void shiftRight() {
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        // The mask keeps the count within 0 to 31 and the sign is kept, e.g. -8 >> 1 gives -4.
        this.stack.push(value >> (shift & 31));
    }

    /**
     * Shift right (unsigned)
     */
    private void unsignedShiftRight() {
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        // Zero-fill shift, so -1 >>> 28 gives 15.
        this.stack.push(value >>> (shift & 31));
    }

    /**
     * Looks up a constructor by name and creates an object
     */
    private void newObjectByName() {
        Object result = ScriptRuntime.UNDEFINED;
        // The constructor name is popped and resolved with the flag true; the argument count sits
        // beneath it.
        if (this.resolveName(this.stack.pop(), true) && this.lastValue instanceof ScriptObject) {
            BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
            // construct receives the bound arguments and its result is pushed; an unresolved or
            // non-object constructor pops the count, discards that many arguments and pushes
            // UNDEFINED.
            result = ((ScriptObject) this.lastValue).construct(args);
            args.release();
        } else {
            this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
        }
        this.stack.push(result);
    }

    /**
     * Gets a variable
     */
    private void getVariable() {
        // Called by enumerateVariable; uses the same special names as the inline variable opcode.
        Object target = this.stack.pop();
        if (!this.resolveTarget(target, false)) {
            String targetStr = ScriptRuntime.toStr(target);
            // The name is compared after conversion with toStr, so a non-string target is
            // converted before the check.
            if (targetStr.toString().equals("super")) {
                this.lastValue = this.activationObject.getPrototype();
            } else if (targetStr.toString().equals("/:$version")) {
                this.lastValue = "6.0";
            }
        }
        this.stack.push(this.lastValue);
    }

    /**
     * Deletes a variable
     */
    private void deleteVariable() {
        boolean exists = false;
        Object target = this.stack.pop();
        // The property is removed from the object where lookup found it, so a with scope or the
        // function scope is searched before the clip or global object; a miss pushes false.
        if (this.resolveName(target, false)) {
            exists = this.currentTarget.deleteProperty(target);
        }
        this.stack.push(exists);
    }

    /**
     * Creates an object with an object member as the constructor
     */
    private void newObjectByMember() {
        Object result = ScriptRuntime.UNDEFINED;
        Object member = this.stack.pop();
        ScriptObject targetObj;
        Object method;
        // The member name is on top, then the object, then the argument count; a NULL object goes
        // through toObject here, unlike the member call opcode.
        if ((method = (targetObj = ScriptRuntime.toObject(this.stack.pop())).getValue(this.resolveValue(member))) instanceof ScriptObject) {
            BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
            result = ((ScriptObject)method).construct(args);
            args.release();
        } else {
            this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
        }
        this.stack.push(result);
    }

    /**
     * Deletes an object member
     */
    private void deleteMember() {
        boolean result = false;
        Object protoName = this.stack.pop();
        Object target;
        // Only a ScriptObject target can lose a member; otherwise false is pushed after both
        // values are popped.
        if ((target = this.stack.pop()) instanceof ScriptObject) {
            result = ((ScriptObject)target).deleteProperty(this.resolveValue(protoName));
        }
        this.stack.push(result);
    }

    /**
     * Declares a local variable (set to undefined)
     */
    private void declareLocal() {
        // Inside a function the name goes into the arguments object, otherwise onto the clip; the
        // value is UNDEFINED either way.
        if (this.activationObject != null) {
            this.activationObject.setValue(this.stack.pop(), ScriptRuntime.UNDEFINED, 1);
        } else {
            this.movieClip.setValue(this.stack.pop(), ScriptRuntime.UNDEFINED, 1);
        }
    }

    /**
     * Stores a stack value in a local variable
     */
    private void defineLocal() {
        // varName holds the top entry, which setValue receives as the value, and value holds the
        // entry beneath it, which becomes the key, matching the key-then-value order of setValue
        // used elsewhere.
        Object varName = this.stack.pop();
        Object value = this.stack.pop();
        if (this.activationObject != null) {
            this.activationObject.setValue(value, varName, 1);
        } else {
            this.movieClip.setValue(value, varName, 1);
        }
    }

    /**
     * Creates an array from the arguments on the stack
     */
    private void initArray() {
        // The element count is on top and the elements beneath it; they are bound as arguments and
        // handed to the global scope's array factory.
        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
        ScriptObject obj = Engine.getGlobalScope().createArray(args);
        args.release();
        this.stack.push(obj);
    }

    /**
     * Creates an object and sets the property pairs from the stack
     */
    private void initObject() {
        ScriptObject arr = Engine.getGlobalScope().createObject(ArgList.EMPTY);
        // The pair count is on top; each pair is popped value first, then name, so pairs are
        // applied from the last pushed back to the first.
        int len = ScriptRuntime.toInt32(this.stack.pop());
        for (int i = 0; i < len; ++i) {
            Object val = this.stack.pop();
            // The name goes through resolveValue, so indirect references become keys too.
            arr.setValue(this.resolveValue(this.stack.pop()), val, 1);
        }
        this.stack.push(arr);
    }

    /**
     * Gets the type
     */
    private void typeOf() {
        this.stack.push(ScriptRuntime.typeOf(this.stack.pop()));
    }

    /**
     * Gets a variable, then enumerates its properties
     */
    private void enumerateVariable() {
        // getVariable pushes the variable's value, which enumerateObject then pops and replaces
        // with the marker and the names.
        this.getVariable();
        this.enumerateObject();
    }

    /**
     * Converts to an integer
     */
    private void toInteger() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * Converts to a number (calls the global Number function)
     */
    private void convertToNumber() {
        // The top stack entry is bound as the only argument to the global Number function, which
        // is called with the global scope as this.
        BoundArguments args = new BoundArguments(this.stack, 1);
        Object number = Engine.getGlobalScope().numberConstructor.call(Engine.getGlobalScope(), args);
        args.release();
        this.stack.push(number);
    }

    /**
     * Converts to a string (calls the global String function)
     */
    private void convertToString() {
        // Same binding as convertToNumber, using the global String function.
        BoundArguments args = new BoundArguments(this.stack, 1);
        Object string = Engine.getGlobalScope().stringConstructor.call(Engine.getGlobalScope(), args);
        args.release();
        this.stack.push(string);
    }

    /**
     * Pushes null as the end marker, then enumerates the object's properties
     */
    private void enumerateObject() {
        Object obj = this.stack.pop();
        // NULL is pushed before the names, so a consumer popping names stops at NULL; a non-object
        // pushes only this marker.
        this.stack.push(ScriptRuntime.NULL);
        if (obj instanceof ScriptObject) {
            ((ScriptObject)obj).pushEnumerableNames(false);
        }
    }

    /**
     * Duplicates the top of the stack
     */
    private void duplicateTop() {
        // peek's result is pushed again, so both stack entries refer to the same object.
        this.stack.push(this.stack.peek());
    }

    /**
     * Swaps the top two stack values
     */
    private void swapTop() {
        Object val1 = this.stack.pop();
        Object val2 = this.stack.pop();
        // Pushing the former top first leaves it beneath, e.g. [a, b] becomes [b, a].
        this.stack.push(val1);
        this.stack.push(val2);
    }

    /**
     * Return: saves the return value and jumps to the end position
     */
    private void returnFromBlock() {
        this.returnValue = this.stack.pop();
        // Seeking to endPosition ends this loop and every enclosing with-block loop, because their
        // ends never exceed it.
        this.reader.seek(this.endPosition);
    }

    /**
     * With block: runs the code block with the top stack object as the scope
     */
    private void withBlock() {
        // The action's length field is read and dropped; the following 16-bit value is the size of
        // the body.
        this.readCount();
        int length = this.readUnsignedShort();
        Object scopeObj;
        // Only a ScriptObject is pushed as a scope.
        if ((scopeObj = this.stack.pop()) instanceof ScriptObject) {
            this.scopeStack.push(scopeObj);
            int end = this.reader.pos + length;
            // The body's end is clamped to the block end; e.g. a body starting at 50 with size 80
            // in a block ending at 100 runs only to 100.
            end = end > this.endPosition ? this.endPosition : end;
            this.executeCode(end);
            // The scope is popped after the body, also after a return inside it, since executeCode
            // returns normally once the reader passes its end.
            this.scopeStack.pop();
        }
    }

    /**
     * Pushes a function object bound to the current movie clip
     */
    private void pushFunction() {
        // beforePos is used as a count of bytes skipped after the table index is read; the table
        // entry at that index creates a function bound to this clip, which is pushed.
        int beforePos = this.reader.readUShort();
        this.stack.push(this.scope.get(this.readUnsignedShort()).createFunction(this.movieClip));
        this.reader.skip(beforePos);
    }

    /**
     * Skips the action data
     */
    private void skipFunctionDefinition() {
        // The definition is skipped by its length, so its bytes are not run inline.
        int offset = this.readCount();
        this.reader.skip(offset);
    }

    /**
     * Jump (backward jumps are ignored when loops are disabled)
     */
    private void jumpRelative() {
        this.reader.readUShort();
        // The offset is signed 16-bit and relative to the byte after it; with loops disabled a
        // backward jump becomes a jump of 0.
        short offset = this.readShort();
        if (!Engine.timeout().loopsEnabled() && offset < 0) {
            offset = 0;
        }
        this.reader.skip(offset);
    }

    /**
     * Ends execution
     */
    private void gotoEnd() {
        // Seeking to the block end stops this loop and any enclosing with-block loops.
        this.reader.seek(this.endPosition);
    }

    /**
     * Skips an unhandled opcode (and its data when it has a length)
     */
    private void skipUnknown() {
        // Bit 128 marks actions followed by a length, e.g. opcode 133 has its data skipped while
        // opcode 22 consumes nothing beyond the opcode byte.
        if ((this.currentOpcode & 128) == 128) {
            this.reader.skip(this.readCount());
        }
    }

    /**
     * Skips an action with a length
     */
    private void skipWithLength() {
        // Shares the test with skipUnknown; for opcode 2 the test fails and nothing more is read.
        if ((this.currentOpcode & 128) == 128) {
            this.reader.skip(this.readCount());
        }
    }

    /**
     * Outputs a trace message (trace)
     */
    private void traceValue() {
        // The top entry is bound as the one argument to the static trace routine and released
        // afterwards.
        BoundArguments args = new BoundArguments(this.stack, 1);
        Engine.getGlobalScope();
        GlobalScope.trace(args);
        args.release();
    }

    /**
     * Gets the timer
     */
    private void getTimerValue() {
        this.stack.push(Engine.getGlobalScope().getTimer());
    }

    /**
     * Reads and ignores the arguments
     */
    private void skipBytes() {
        // Consumes the length field and one more byte, leaving the stack untouched.
        this.readCount();
        this.readByte();
    }

    /**
     * Next frame
     */
    private void nextFrame() {
        // The frame opcodes forward to the clip's named methods with no arguments.
        this.movieClip.callMethod("nextFrame", ArgList.EMPTY);
    }

    /**
     * Previous frame
     */
    private void previousFrame() {
        this.movieClip.callMethod("prevFrame", ArgList.EMPTY);
    }

    /**
     * Play
     */
    private void play() {
        this.movieClip.callMethod("play", ArgList.EMPTY);
    }

    /**
     * Stop
     */
    private void stop() {
        this.movieClip.callMethod("stop", ArgList.EMPTY);
    }

    /**
     * Duplicates a movie clip (depth minus 16384)
     */
    private void duplicateClip() {
        // Pops the depth, then the new name, then the source target.
        int memberId = ScriptRuntime.toNumberInt(this.stack.pop());
        String memberName = ScriptRuntime.toStr(this.stack.pop());
        Object target = this.stack.pop();
        Object result = ScriptRuntime.UNDEFINED;
        if (this.resolveTarget(target, false)) {
            // Depth is shifted down by 16384, e.g. 16390 becomes 6, before being passed as the
            // second argument.
            memberId -= 16384;
            // Only an object whose class is exactly MovieClip is duplicated; anything else,
            // including a failed lookup, pushes UNDEFINED.
            if (this.lastValue.getClass() == MovieClip.class) {
                MovieClip mc = (MovieClip) this.lastValue;
                result = mc.duplicateMovieClip(new ArgumentList(memberName, new Integer(memberId)));
            }
        }
        this.stack.push(result);
    }

    /**
     * Pops and discards the arguments, and four more when the condition is true
     */
    private void skipStartDrag() {
        // Always pops three entries, the third converted to a boolean; when it is true four more
        // are popped, seven in all.
        this.stack.pop();
        this.stack.pop();
        if (ScriptRuntime.toBoolean(this.stack.pop())) {
            this.stack.pop();
            this.stack.pop();
            this.stack.pop();
            this.stack.pop();
        }
    }

    /**
     * Removes a movie clip
     */
    private void removeClip() {
        // The exact-class test excludes subclasses of MovieClip as well as unresolved targets.
        if (this.resolveTarget(this.stack.pop(), false) && this.lastValue.getClass() == MovieClip.class) {
            MovieClip mc = (MovieClip) this.lastValue;
            mc.removeMovieClip();
        }
    }

    /**
     * Goes to a frame and stops
     */
    private void gotoFrameAndStop() {
        this.readCount();
        // The frame operand counts from 0, so 0 becomes gotoAndStop(1).
        short frame = this.readShort();
        this.movieClip.callMethod("gotoAndStop", new ArgumentList(new Integer(frame + 1)));
    }

    /**
     * Skips two string arguments
     */
    private void skipGetUrl() {
        // Consumes the length and two strings; nothing else happens.
        this.readCount();
        this.readString();
        this.readString();
    }

    /**
     * Goes to a labeled frame and stops
     */
    private void gotoLabel() {
        this.readCount();
        // The label string is passed unchanged to gotoAndStop on this clip.
        this.movieClip.callMethod("gotoAndStop", new ArgumentList(this.readString()));
    }

    /**
     * Loads a movie (only when the target is _root)
     */
    private void loadMovie() {
        this.readCount();
        // The flag byte is read before the stack is touched; then the target is popped and the
        // next entry bound as the argument.
        int flags = this.readByte();
        String target = ScriptRuntime.toStr(this.stack.pop());
        BoundArguments args = new BoundArguments(this.stack, 1);
        // Only when bit 64 is set and the target is exactly "_root" does the engine root load
        // anything; the argument is released in every case.
        if ((flags & 64) == 64 && target.equals("_root")) {
            Engine.getRoot().callMethod("loadMovie", args);
        }
        args.release();
    }

    /**
     * Goes to the frame given on top of the stack (stop or play)
     */
    private void gotoFrameAction() {
        this.readCount();
        // Action 0 stops and 1 plays at the frame taken from the stack; any other value only binds
        // and releases that argument.
        int action = this.readByte();
        BoundArguments args = new BoundArguments(this.stack, 1);
        switch (action) {
        case 0:
            this.movieClip.callMethod("gotoAndStop", args);
            break;
        case 1:
            this.movieClip.callMethod("gotoAndPlay", args);
        }
        args.release();
    }

    /**
     * Reads and ignores the arguments
     */
    private void skipWaitForFrame() {
        // Consumes the length, a 16-bit value and a byte without changing the stack.
        this.readCount();
        this.readUnsignedShort();
        this.readByte();
    }

    /**
     * Reads and ignores a string argument
     */
    private void skipSetTarget() {
        // Consumes the length and one string without changing the stack.
        this.readCount();
        this.readString();
    }

    /**
     * Reads the argument and discards the top of the stack
     */
    private void skipTwo() {
        // Reads the length and one byte, then drops one stack entry.
        this.readCount();
        this.readByte();
        this.stack.pop();
    }

    /**
     * Reads the length
     */
    private void skipCall() {
        // Consumes only the length field.
        this.readCount();
    }

    /**
     * Gets a property
     */
    private void getPropertyValue() {
        // The property index is on top, converted to int and then short, with the target beneath
        // it; indexes map into propertyNames, e.g. 0 reads _x and 13 reads _name.
        short propIndex = (short) ScriptRuntime.toInt32(this.stack.pop());
        Object target;
        // A non-null target with an index outside propertyNames pushes UNDEFINED.
        if ((target = this.targetClip(this.stack.pop())) != null && (propIndex < 0 || propIndex >= propertyNames.length)) {
            this.stack.push(ScriptRuntime.UNDEFINED);
        } else if (target instanceof ScriptObject) {
            ScriptObject targetObj = (ScriptObject) target;
            this.stack.push(targetObj.getValue(propertyNames[propIndex]));
        } else {
            // A target that is not a ScriptObject, such as an empty string, has the property read
            // from this clip.
            this.stack.push(this.movieClip.getValue(propertyNames[propIndex]));
        }
    }

    /**
     * The object a GetProperty / SetProperty target names: a target path ("clip", "clip.child") is resolved; "" is this clip
     */
    private Object targetClip(Object target) {
        // Only a non-empty string naming a ScriptObject is replaced; other values come back as
        // given. The lookup also updates lastValue and currentTarget.
        if (target instanceof String && ((String) target).length() > 0 && this.resolveTarget(target, false) && this.lastValue instanceof ScriptObject) {
            return this.lastValue;
        }
        return target;
    }

    /**
     * Sets a property
     */
    private void setPropertyValue() {
        // Pops value, index and target in that order before the index check, so all three are
        // consumed and the target is resolved even when the write is skipped.
        Object value = this.stack.pop();
        short propIndex = (short) ScriptRuntime.toInt32(this.stack.pop());
        Object target = this.targetClip(this.stack.pop());
        // An index outside propertyNames drops the write.
        if (propIndex < 0 || propIndex >= propertyNames.length) {
            return;
        }
        if (target instanceof ScriptObject) {
            ScriptObject targetObj;
            (targetObj = (ScriptObject) target).setValue(propertyNames[propIndex], value, 1);
        } else {
            // Non-object targets fall back to this clip, as in getPropertyValue.
            this.movieClip.setValue(propertyNames[propIndex], value, 1);
        }
    }

    /**
     * Addition (float version)
     */
    private void addFloat() {
        // Always numeric: strings are converted rather than concatenated, and the result is a
        // float.
        this.stack.push(ScriptRuntime.toNumber(this.stack.pop()) + ScriptRuntime.toNumber(this.stack.pop()));
    }

    /**
     * Numeric equality comparison
     */
    private void compareEquals() {
        // Compares as floats, so NaN never equals anything, itself included.
        this.stack.push(ScriptRuntime.toNumber(this.stack.pop()) == ScriptRuntime.toNumber(this.stack.pop()));
    }

    /**
     * Less-than comparison
     */
    private void lessThanFloat() {
        // right is the top entry; the result asks whether the deeper value is less, e.g. [1, 2]
        // gives true.
        float right = ScriptRuntime.toNumber(this.stack.pop());
        float left = ScriptRuntime.toNumber(this.stack.pop());
        this.stack.push(left < right);
    }

    /**
     * String equality
     */
    private void stringEquals() {
        // Compares by string content after both values go through toStr.
        this.stack.push(ScriptRuntime.toStr(this.stack.pop()).equals(ScriptRuntime.toStr(this.stack.pop())));
    }

    /**
     * String length
     */
    private void stringLength() {
        // Pushes the length in Java chars after conversion.
        this.stack.push(ScriptRuntime.toStr(this.stack.pop()).length());
    }

    /**
     * Substring (the start position counts from 1; the first argument is the length)
     */
    private void substring() {
        // Pops the count, then the 1-based start, then the string.
        int end = ScriptRuntime.toNumberInt(this.stack.pop());
        int start = ScriptRuntime.toNumberInt(this.stack.pop());
        String str = ScriptRuntime.toStr(this.stack.pop());
        // A start below 1 becomes index 0, and a start past the end becomes the length, giving an
        // empty result.
        start = start < 1 ? 0 : start - 1;
        int strLen = str.length();
        if (start > strLen) {
            start = strLen;
        }
        // A negative count means the rest of the string.
        if (end < 0) {
            end = strLen;
        }
        // A count running past the end is trimmed; e.g. "hello" with start 2 and count 3 gives
        // "ell", and with count 10 gives "ello".
        if (strLen < start + end) {
            end = strLen - start;
        }
        this.stack.push(str.substring(start, start + end));
    }

    /**
     * Pops a value
     */
    private void popValue() {
        this.stack.pop();
    }

    /**
     * String concatenation
     */
    private void concat() {
        // right is the top entry, so ["a", "b"] gives "ab".
        String right = ScriptRuntime.toStr(this.stack.pop());
        String left = ScriptRuntime.toStr(this.stack.pop());
        this.stack.push(new StringBuffer().append(left).append(right).toString());
    }

    /**
     * String less-than comparison
     */
    private void stringLessThan() {
        String right = ScriptRuntime.toStr(this.stack.pop());
        String left = ScriptRuntime.toStr(this.stack.pop());
        // Orders by String.compareTo, comparing UTF-16 code units, so "B" is less than "a".
        this.stack.push(left.compareTo(right) < 0);
    }

    /**
     * Random number
     */
    private void randomNumber() {
        int max = ScriptRuntime.toNumberInt(this.stack.pop());
        // The product of MathUtil.randomFloat() and the popped limit is truncated toward zero by
        // the int cast.
        int randVal = (int)(MathUtil.randomFloat() * max);
        this.stack.push(randVal);
    }

    /**
     * Gets the string length (alias)
     */
    private void multiByteStringLength() {
        // Shares the handler of opcode 20, so both count Java chars.
        this.stringLength();
    }

    /**
     * Code of the first character
     */
    private void charAt() {
        String str = ScriptRuntime.toStr(this.stack.pop());
        // Pushes the code of the first char, or 0 for an empty string.
        this.stack.push(str.length() != 0 ? (int) str.charAt(0) : 0);
    }

    /**
     * Character from a code
     */
    private void chr() {
        // The code is reduced with Java's remainder by 256, e.g. 321 gives 65.
        char[] ch = new char[]{(char)(ScriptRuntime.toInt32(this.stack.pop()) % 256)};
        this.stack.push(new String(ch));
    }

    /**
     * Substring (alias)
     */
    private void multiByteSubstring() {
        // Shares the handler of opcode 21, with the same 1-based start and count.
        this.substring();
    }

    /**
     * Code of the first character (alias)
     */
    private void multiByteCharAt() {
        // Shares the handler of opcode 50.
        this.charAt();
    }

    /**
     * Character from a code (alias)
     */
    private void multiByteChr() {
        // Shares the handler of opcode 51, so codes are also reduced by 256.
        this.chr();
    }

}
