package unnamed;

import java.util.Stack;

public final class ActionInterpreter extends PrimitiveReader {
    /*
     * 字段定义部分 - 按使用顺序组织
     */
    
    // === 初始化时使用的字段 ===
    private OperandStack stack;          // 操作数栈
    private MovieClip movieClip;          // 影片剪辑引用
    private FunctionInfo context;   // 函数上下文
    private IndexedStore scope;    // 函数表
    private ArgumentsObject activationObject; // 函数作用域对象
    
    // === 运行时必需字段 ===
    private Stack scopeStack = new Stack();  // With作用域栈
    private String[] strings;     // 字符串常量数组
    private Object[] registers = new Object[4]; // 寄存器数组(4个)
    private Object returnValue = ScriptRuntime.UNDEFINED; // 函数返回值
    private Object lastValue = ScriptRuntime.UNDEFINED;   // 最后解析到的值
    private ScriptObject currentTarget; // 最后解析到的值所在的对象
    private int endPosition;              // 代码结束位置
    private int currentOpcode;            // 当前执行的操作码
    
    // === 常量数据 ===
    private static final String[] propertyNames = { // 属性名称映射
        "_x", "_y", "_xscale", "_yscale", "_currentframe", 
        "_totalframes", "_alpha", "_visible", "_width", 
        "_height", "_rotation", "_target", "_framesloaded", 
        "_name", "_droptarget", "_url", "_highquality", 
        "_focusrect", "_soundbuftime", "_quality", 
        "_xmouse", "_ymouse"
    };
    
    // === 类引用缓存 ===

    /**
     * 构造函数
     */
    public ActionInterpreter(MovieClip mc, ClipData clipData) {
        super(clipData.reader);
        Engine.timeout().reset();
        this.stack = Engine.getGlobalScope().operandStack;
        this.movieClip = mc;
        this.scope = clipData.table;
        this.strings = clipData.names;
        this.endPosition = clipData.actionStart + clipData.actionLength;
        
        // 初始化寄存器
        for (int i = 0; i < 4; i++) {
            this.registers[i] = ScriptRuntime.UNDEFINED;
        }
    }

    public ActionInterpreter(MovieClip mc, FunctionInfo context, ArgumentsObject activationObject) {
        super(context.store.reader);
        this.stack = Engine.getGlobalScope().operandStack;
        this.movieClip = mc;
        this.context = context;
        this.scope = context.store;
        this.activationObject = activationObject;
        this.strings = context.names;
        this.endPosition = context.firstSlot + context.lastSlot;
        if (context.argRegisters != null) {
            this.registers = new Object[Math.max(4, context.registerCount)];
        }
        
        // 初始化寄存器
        for (int i = 0; i < this.registers.length; i++) {
            this.registers[i] = ScriptRuntime.UNDEFINED;
        }
        if (context.argRegisters != null) {
            // DefineFunction2: this, arguments, super, _root, _parent, _global from register 1, then the parameters
            String[] preload = { "this", "arguments", "super", "_root", "_parent", "_global" };
            int[] flags = { 1, 4, 16, 64, 128, 256 };
            int r = 1;
            for (int i = 0; i < preload.length && r < this.registers.length; i++) {
                if ((context.preloadFlags & flags[i]) != 0) {
                    this.registers[r++] = i == 2 ? activationObject.getPrototype() : this.resolveName(preload[i], false) ? this.lastValue : ScriptRuntime.UNDEFINED;
                }
            }
            for (int i = 0; i < context.argRegisters.length; i++) {
                if (context.argRegisters[i] != 0 && context.argRegisters[i] < this.registers.length) {
                    this.registers[context.argRegisters[i]] = activationObject.findProperty(new IntHolder(i + 1), false);
                }
            }
        }
    }
    

    
    /**
     * 执行动作代码块
     */
    public final Object runBlock(int endPos) {
        int savedStackSize = this.stack.size();
        int savedEndPos = this.reader.pos;
        this.reader.seek(endPos);
        this.executeCode(this.endPosition);
        this.reader.seek(savedEndPos);
        int newTop = this.stack.size();
        if (newTop > savedStackSize) {
            this.stack.skip(newTop - savedStackSize);
        }
        return this.returnValue;
    }


    /**
     * 解析目标对象引用（支持以点分隔的路径）
     */
    private boolean resolveTarget(Object target, boolean returnScopeOnFail) {
        boolean result = false;
        String targetStr;

        if (target.getClass() == IntHolder.class) {
            return this.resolveName(target, returnScopeOnFail);
        }

        if (target == ScriptRuntime.UNDEFINED) {
            this.lastValue = ScriptRuntime.UNDEFINED;
            return result;
        }

        targetStr = ScriptRuntime.toStr(target);
        int dotPos = targetStr.indexOf((int)'.');

        if (dotPos == -1) {
            return this.resolveName(targetStr, returnScopeOnFail);
        }

        result = this.resolveName(targetStr.substring(0, dotPos), returnScopeOnFail);
        int start = dotPos + 1;
        int end = targetStr.indexOf((int)'.', start);
        Object current = this.lastValue;

        while (current != null && end != -1) {
            ScriptObject obj = ScriptRuntime.toObject(current);
            current = obj.findProperty(targetStr.substring(start, end), returnScopeOnFail);
            start = end + 1;
            end = targetStr.indexOf((int)'.', start);
        }

        this.lastValue = ScriptRuntime.UNDEFINED;
        if (current == null) {
            return result;
        }

        if (current instanceof ScriptObject) {
            this.currentTarget = (ScriptObject) current;
        } else {
            this.currentTarget = null;
        }

        this.lastValue = ScriptRuntime.toObject(current).findProperty(targetStr.substring(start), returnScopeOnFail);
        if (this.lastValue == null) {
            this.lastValue = ScriptRuntime.UNDEFINED;
            return false;
        }
        return true;
    }

    /**
     * 解析变量名（依次查找With作用域、函数作用域、影片剪辑和全局对象）
     */
    private boolean resolveName(Object name, boolean caseSensitive) {
        boolean found = false;

        if (this.scopeStack.size() > 0) {
            Object key = ScriptRuntime.UNDEFINED;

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
                for (int i = count - 1; i >= 0; i--) {
                    ScriptObject scope = (ScriptObject) this.scopeStack.elementAt(i);
                    Object val = scope.findProperty(key, caseSensitive);
                    if (val != null) {
                        this.lastValue = val;
                        this.currentTarget = scope;
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found && this.activationObject != null) {
            Object val = this.activationObject.findProperty(name, caseSensitive);
            if (val != null) {
                this.lastValue = val;
                this.currentTarget = this.activationObject;
                found = true;
            }
        }

        if (!found) {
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
                this.lastValue = ScriptRuntime.UNDEFINED;
            }
        }

        return found;
    }

    /**
     * 解析值（索引转换）
     */
    private final Object resolveValue(Object value) {
        if (value.getClass() == IntHolder.class) {
            return this.context.get(((IntHolder) value).value);
        }
        return value;
    }
    
    /**
     * 执行代码循环，直到到达结束位置
     */
    private void executeCode(int endPos) {
        Object target;
        while (this.reader.pos < endPos) {
            this.currentOpcode = this.reader.readUByte();
            Object result;
            switch (this.currentOpcode) {
                case 0:
                    // 结束执行
                    this.gotoEnd();
                    break;
                case 2:
                case 130:
                    // 带长度的跳过
                    this.skipWithLength();
                    break;
                case 4:
                    // 下一帧
                    this.nextFrame();
                    break;
                case 5:
                    // 上一帧
                    this.previousFrame();
                    break;
                case 6:
                    // 播放
                    this.play();
                    break;
                case 7:
                    // 停止
                    this.stop();
                    break;
                case 8:
                case 9:
                case 40:
                    // 忽略
                    break;
                case 10:
                    // 加法（浮点）
                    this.addFloat();
                    break;
                case 11:
                    // 减法
                    this.subtract();
                    break;
                case 12:
                    // 乘法
                    this.multiply();
                    break;
                case 13:
                    // 除法
                    this.divide();
                    break;
                case 14:
                    // 数值相等比较
                    this.compareEquals();
                    break;
                case 15:
                    // 小于比较
                    this.lessThanFloat();
                    break;
                case 16:
                    // 逻辑与
                    this.logicalAnd();
                    break;
                case 17:
                    // 逻辑或
                    this.logicalOr();
                    break;
                case 18:
                    // 逻辑非
                    this.logicalNot();
                    break;
                case 19:
                    // 字符串相等
                    this.stringEquals();
                    break;
                case 20:
                    // 字符串长度
                    this.stringLength();
                    break;
                case 21:
                    // 子字符串
                    this.substring();
                    break;
                case 23:
                    // 出栈（栈非空时）
                    if (this.stack.size() != 0) {
                        this.stack.pop();
                    }
                    break;
                case 24:
                    // 转整数
                    this.toInteger();
                    break;
                case 28:
                    // 获取变量值
                    target = this.stack.pop();
                    if (!this.resolveTarget(target, false)) {
                        if (target.equals("super")) {
                            this.lastValue = this.activationObject.getPrototype();
                        } else if (target.equals("/:$version")) {
                            this.lastValue = "6.0";
                        }
                    }
                    this.stack.push(this.lastValue);
                    break;
                case 29:
                    // 设置变量值
                    target = this.stack.pop();
                    Object propName = this.stack.pop();
                    if (this.resolveName(propName, false)) {
                        this.currentTarget.setValue(propName, target, 1);
                    } else {
                        this.movieClip.setValue(propName, target, 1);
                    }
                    break;
                case 32:
                    // 出栈并丢弃
                    this.popValue();
                    break;
                case 33:
                    // 字符串连接
                    this.concat();
                    break;
                case 34:
                    // 获取属性
                    this.getPropertyValue();
                    break;
                case 35:
                    // 设置属性
                    this.setPropertyValue();
                    break;
                case 36:
                    // 复制影片剪辑
                    this.duplicateClip();
                    break;
                case 37:
                    // 删除影片剪辑
                    this.removeClip();
                    break;
                case 38:
                    // 输出跟踪信息（trace）
                    this.traceValue();
                    break;
                case 39:
                    // 弹出并丢弃参数
                    this.skipStartDrag();
                    break;
                case 41:
                    // 字符串小于比较
                    this.stringLessThan();
                    break;
                case 48:
                    // 随机数
                    this.randomNumber();
                    break;
                case 49:
                    // 获取字符串长度
                    this.multiByteStringLength();
                    break;
                case 50:
                    // 取首字符
                    this.charAt();
                    break;
                case 51:
                    // 编码转字符
                    this.chr();
                    break;
                case 52:
                    // 获取计时器
                    this.getTimerValue();
                    break;
                case 53:
                    // 子字符串
                    this.multiByteSubstring();
                    break;
                case 54:
                    // 取首字符
                    this.multiByteCharAt();
                    break;
                case 55:
                    // 编码转字符
                    this.multiByteChr();
                    break;
                case 58:
                    // 删除对象成员
                    this.deleteMember();
                    break;
                case 59:
                    // 删除变量
                    this.deleteVariable();
                    break;
                case 60:
                    // 设置局部变量
                    this.defineLocal();
                    break;
                case 61:
                    // 调用函数
                    result = ScriptRuntime.UNDEFINED;
                    target = this.stack.pop();
                    if (this.resolveName(target, true)) {
                        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        if (this.lastValue instanceof ScriptObject) {
                            result = ((ScriptObject) this.lastValue).call(this.currentTarget, args);
                        }
                        args.release();
                    } else if (ScriptRuntime.toStr(target).equals("super")) {
                        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        this.activationObject.callConstructor(args);
                        args.release();
                    } else {
                        this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
                    }
                    this.stack.push(result);
                    break;
                case 62:
                    // 返回
                    this.returnFromBlock();
                    break;
                case 63:
                    // 取模
                    this.modulo();
                    break;
                case 64:
                    // 按名称构造对象
                    this.callMethod();
                    break;
                case 65:
                    // 声明局部变量（值为undefined）
                    this.declareLocal();
                    break;
                case 66:
                    // 由参数创建数组
                    this.initArray();
                    break;
                case 67:
                    // 创建对象并设置属性
                    this.initObject();
                    break;
                case 68:
                    // 获取类型
                    this.typeOf();
                    break;
                case 70:
                    // 获取变量并枚举其属性
                    this.enumerateVariable();
                    break;
                case 71:
                    // 加法（字符串或数值）
                    this.add();
                    break;
                case 72:
                    // 小于比较
                    this.lessThanOp();
                    break;
                case 73:
                    // 相等比较
                    this.equalsOp();
                    break;
                case 74:
                    // 转换为数值
                    this.getTimer();
                    break;
                case 75:
                    // 转换为字符串
                    this.convertToString();
                    break;
                case 76:
                    // 复制栈顶
                    this.duplicateTop();
                    break;
                case 77:
                    // 交换栈顶
                    this.swapTop();
                    break;
                case 78:
                    // 获取对象成员
                    result = this.stack.pop();
                    target = this.stack.pop();
                    if (target != ScriptRuntime.NULL) {
                        ScriptObject obj = ScriptRuntime.toObject(target);
                        this.stack.push(obj.getValue(this.resolveValue(result)));
                    } else {
                        this.stack.push(ScriptRuntime.UNDEFINED);
                    }
                    break;
                case 79:
                    // 设置对象成员
                    result = this.stack.pop();
                    target = this.stack.pop();
                    Object obj = this.stack.pop();
                    if (obj instanceof ScriptObject) {
                        ((ScriptObject) obj).setValue(this.resolveValue(target), result, 1);
                    }
                    break;
                case 80:
                    // 自增
                    this.increment();
                    break;
                case 81:
                    // 自减
                    this.decrement();
                    break;
                case 82:
                    // 调用对象成员方法
                    result = ScriptRuntime.UNDEFINED;
                    Object member = this.stack.pop();
                    obj = this.stack.pop();
                    ScriptObject targetObj;
                    if (obj != ScriptRuntime.NULL) {
                        targetObj = ScriptRuntime.toObject(obj);
                    } else {
                        targetObj = new ScriptObject();
                    }
                    Object member2 = targetObj.getValue(this.resolveValue(member));
                    if (member2 instanceof ScriptObject) {
                        BoundArguments args2 = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        result = ((ScriptObject) member2).call(targetObj, args2);
                        args2.release();
                    } else if (member2 == ScriptRuntime.UNDEFINED && member == ScriptRuntime.UNDEFINED && targetObj.getKind() == 3) {
                        BoundArguments args2 = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
                        result = targetObj.call(targetObj, args2);
                        args2.release();
                    } else {
                        this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
                    }
                    this.stack.push(result);
                    break;
                case 83:
                    // 以对象成员为构造函数创建对象
                    this.newObjectByMember();
                    break;
                case 84:
                    // 实例检查
                    this.instanceOf();
                    break;
                case 85:
                    // 枚举对象属性
                    this.enumerateObject();
                    break;
                case 96:
                    // 按位与
                    this.bitAnd();
                    break;
                case 97:
                    // 按位或
                    this.bitOr();
                    break;
                case 98:
                    // 按位异或
                    this.bitXor();
                    break;
                case 99:
                    // 左移
                    this.shiftLeft();
                    break;
                case 100:
                    // 右移（有符号）
                    this.shiftRight();
                    break;
                case 101:
                    // 右移（无符号）
                    this.unsignedShiftRight();
                    break;
                case 102:
                    // 严格相等
                    this.strictEquals();
                    break;
                case 103:
                    // 大于
                    this.greaterOp();
                    break;
                case 129:
                    // 跳转到帧并停止
                    this.gotoFrameAndStop();
                    break;
                case 131:
                    // 跳过两个字符串参数
                    this.skipGetUrl();
                    break;
                case 135:
                    // 存储寄存器
                    this.reader.readUShort();
                    int storeIndex = this.readByte();
                    if (storeIndex >= 0 && storeIndex < this.registers.length) {
                        this.registers[storeIndex] = this.stack.peek();
                    }
                    break;
                case 137:
                    // 读取并忽略参数
                    this.skipBytes();
                    break;
                case 138:
                    // 读取并忽略参数
                    this.skipWaitForFrame();
                    break;
                case 139:
                    // 读取并忽略字符串参数
                    this.skipSetTarget();
                    break;
                case 140:
                    // 跳转到标签帧并停止
                    this.gotoLabel();
                    break;
                case 141:
                    // 读取参数并丢弃栈顶
                    this.skipTwo();
                    break;
                case 148:
                    // with块
                    this.withBlock();
                    break;
                case 150:
                    // 压入数据（多类型）
                    int pushDataLen = this.reader.readUShort();
                    int pushDataEnd = this.reader.pos + pushDataLen;
                    while (this.reader.pos != pushDataEnd) {
                        int dataType = this.reader.readUByte();
                        switch (dataType) {
                            case 0:
                                // 字符串字面量
                                this.stack.push(this.reader.readString());
                                break;
                            case 1:
                                // 浮点字面量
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
                                // 寄存器
                                int regIndex = this.reader.readUByte();
                                this.stack.push(regIndex < this.registers.length ? this.registers[regIndex] : ScriptRuntime.UNDEFINED);
                                break;
                            case 5:
                                // 布尔值
                                this.stack.push(this.reader.readUByte() == 1);
                                break;
                            case 6:
                                // 双精度浮点
                                this.stack.push(new Float((float) this.readDouble()));
                                break;
                            case 7:
                                // 整数字面量
                                this.stack.push(this.reader.readInt());
                                break;
                            case 8:
                                // 字符串查找（8位索引）
                                if (this.strings != null) {
                                    int strIndex = this.reader.readUByte();
                                    this.stack.push(strIndex < this.strings.length ? this.strings[strIndex] : ScriptRuntime.UNDEFINED);
                                }
                                break;
                            case 9:
                                // 字符串查找（16位索引）
                                if (this.strings != null) {
                                    int strIndex = this.reader.readUShort();
                                    this.stack.push(strIndex < this.strings.length ? this.strings[strIndex] : ScriptRuntime.UNDEFINED);
                                }
                                break;
                            case 11:
                                // 4字节整数
                                this.stack.push(this.readInt());
                                this.reader.skip(4);
                                break;
                            case 12:
                                // 单精度浮点
                                this.stack.push(this.readFloat());
                                this.reader.skip(4);
                                break;
                            case 14:
                                // 间接引用
                                this.stack.push(new IntHolder(this.reader.readUByte()));
                                break;
                        }
                    }
                    break;
                case 153:
                    // 跳转（禁止循环时忽略向后跳转）
                    this.jumpRelative();
                    break;
                case 154:
                    // 加载影片
                    this.loadMovie();
                    break;
                case 155:
                    // 跳过指令数据
                    this.skipFunctionDefinition();
                    break;
                case 157:
                    // 条件跳转
                    this.reader.readUShort();
                    short offset = this.readShort();
                    // 禁止循环时：向后跳转被忽略，向前跳转照常按条件执行
                    if (!Engine.timeout().loopsEnabled() && offset < 0) {
                        offset = 0;
                    }
                    if (ScriptRuntime.toBoolean(this.stack.pop())) {
                        this.reader.skip(offset);
                    }
                    break;
                case 158:
                    // 读取长度
                    this.skipCall();
                    break;
                case 159:
                    // 跳转到栈顶指定的帧
                    this.gotoFrameAction();
                    break;
                case 160:
                    // 压入函数对象
                    this.pushFunction();
                    break;
                default:
                    // 默认处理：跳过未知操作码
                    this.skipUnknown();
                    break;
            }
        }
    }

    
    /**
     * 加法（字符串连接或数值相加，整数优化）
     */
    private void add() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 0);
        Object right;
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 0)).getClass() != String.class && left.getClass() != String.class) {
            if (right.getClass() == Integer.class && left.getClass() == Integer.class) {
                int rightInt = (Integer)right;
                int leftInt = (Integer)left;
                this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt + leftInt : Integer.MIN_VALUE);
            } else {
                this.stack.push(ScriptRuntime.toNumber(right) + ScriptRuntime.toNumber(left));
            }
        } else {
            StringBuffer strBuf = new StringBuffer(ScriptRuntime.toStr(right));
            strBuf.append(ScriptRuntime.toStr(left));
            this.stack.push(strBuf.toString());
        }
    }

    /**
     * 减法
     */
    private void subtract() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt - leftInt : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(right) - ScriptRuntime.toNumber(left));
        }
    }

    /**
     * 乘法
     */
    private void multiply() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt * leftInt : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(right) * ScriptRuntime.toNumber(left));
        }
    }

    /**
     * 除法（下一操作码为24时按整数除法处理）
     */
    private void divide() {
        boolean handled = false;
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt;
            if ((leftInt = ((Integer)left).intValue()) != 0) {
                if (this.reader.peekUByte(0) == 24 || rightInt % leftInt == 0) {
                    this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE ? rightInt / leftInt : Integer.MIN_VALUE);
                    handled = true;
                }
            } else {
                this.stack.push(rightInt == 0 ? FloatConstants.NAN_VALUE : (rightInt > 0 ? FloatConstants.POS_INFINITY : FloatConstants.NEG_INFINITY));
                handled = true;
            }
        }
        if (!handled) {
            float leftFloat;
            if (Float.isNaN(leftFloat = ScriptRuntime.toNumber(left))) {
                this.stack.push(Float.NaN);
                return;
            }

            float rightFloat = ScriptRuntime.toNumber(right);
            if (leftFloat == 0.0F) {
                boolean negative = Float.isNaN(rightFloat) || rightFloat == 0.0F;
                this.stack.push(negative ? FloatConstants.NAN_VALUE : (rightFloat > 0.0F ? FloatConstants.POS_INFINITY : FloatConstants.NEG_INFINITY));
            } else {
                this.stack.push(rightFloat / leftFloat);
            }
        }
    }

    /**
     * 实例检查：对象的原型链中是否有构造函数的 prototype
     */
    private void instanceOf() {
        Object ctor = this.stack.pop();
        Object obj = this.stack.pop();
        this.stack.push(ctor instanceof FunctionObject && obj != ScriptRuntime.UNDEFINED && obj != ScriptRuntime.NULL
                && ((FunctionObject) ctor).inheritsFrom(ScriptRuntime.toObject(obj)));
    }

    /**
     * 取模
     */
    private void modulo() {
        Object left = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object right;
        if ((right = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class && left.getClass() == Integer.class) {
            int rightInt = (Integer)right;
            int leftInt = (Integer)left;
            this.stack.push(rightInt != Integer.MIN_VALUE && leftInt != Integer.MIN_VALUE && leftInt != 0 ? rightInt % leftInt : Integer.MIN_VALUE);
        } else {
            float leftFloat;
            if (Float.isNaN(leftFloat = ScriptRuntime.toNumber(left))) {
                this.stack.push(FloatConstants.NAN_VALUE);
            } else {
                float rightFloat = ScriptRuntime.toNumber(right);
                if (Float.isInfinite(leftFloat)) {
                    this.stack.push(Float.isInfinite(rightFloat) ? Float.NaN : rightFloat);
                } else {
                    this.stack.push(rightFloat % leftFloat);
                }
            }
        }
    }

    /**
     * 自增
     */
    private void increment() {
        Object val;
        if ((val = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class) {
            int intVal = (Integer)val;
            this.stack.push(intVal != Integer.MIN_VALUE ? intVal + 1 : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(val) + 1.0F);
        }
    }

    /**
     * 自减
     */
    private void decrement() {
        Object val;
        if ((val = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2)).getClass() == Integer.class) {
            int intVal = (Integer)val;
            this.stack.push(intVal != Integer.MIN_VALUE ? intVal - 1 : Integer.MIN_VALUE);
        } else {
            this.stack.push(ScriptRuntime.toNumber(val) - 1.0F);
        }
    }

    /**
     * 逻辑与
     */
    private void logicalAnd() {
        boolean left = ScriptRuntime.toBoolean(this.stack.pop());
        boolean right = ScriptRuntime.toBoolean(this.stack.pop());
        this.stack.push(left && right);
    }

    /**
     * 逻辑或
     */
    private void logicalOr() {
        boolean left = ScriptRuntime.toBoolean(this.stack.pop());
        boolean right = ScriptRuntime.toBoolean(this.stack.pop());
        this.stack.push(left || right);
    }

    /**
     * 逻辑非
     */
    private void logicalNot() {
        this.stack.push(!ScriptRuntime.toBoolean(this.stack.pop()));
    }

    /**
     * 小于比较
     */
    private void lessThanOp() {
        Object val1 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object val2 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        this.stack.push(ScriptRuntime.lessThan(val2, val1));
    }

    /**
     * 大于比较
     */
    private void greaterOp() {
        Object val1 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        Object val2 = ScriptRuntime.toPrimitiveValue(this.stack.pop(), 2);
        this.stack.push(ScriptRuntime.greaterThan(val2, val1));
    }

    /**
     * 相等比较
     */
    private void equalsOp() {
        this.stack.push(ScriptRuntime.equalsLoose(this.stack.pop(), this.stack.pop()));
    }

    /**
     * 严格相等
     */
    private void strictEquals() {
        this.stack.push(ScriptRuntime.equalsStrict(this.stack.pop(), this.stack.pop()));
    }

    /**
     * 按位与
     */
    private void bitAnd() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) & ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * 按位或
     */
    private void bitOr() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) | ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * 按位异或
     */
    private void bitXor() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()) ^ ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * 左移
     */
    private void shiftLeft() {
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        this.stack.push(value << shift);
    }

    /**
     * 右移（有符号）
     */
    private void shiftRight() {
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        this.stack.push(value >> (shift & 31));
    }

    /**
     * 右移（无符号）
     */
    private void unsignedShiftRight() {
        int shift = ScriptRuntime.toInt32(this.stack.pop());
        int value = ScriptRuntime.toInt32(this.stack.pop());
        this.stack.push(value >>> (shift & 31));
    }

    /**
     * 按名称查找构造函数并创建对象
     */
    private void callMethod() {
        Object result = ScriptRuntime.UNDEFINED;
        if (this.resolveName(this.stack.pop(), true) && this.lastValue instanceof ScriptObject) {
            BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
            result = ((ScriptObject) this.lastValue).construct(args);
            args.release();
        } else {
            this.stack.skip(ScriptRuntime.toInt32(this.stack.pop()));
        }
        this.stack.push(result);
    }

    /**
     * 获取变量
     */
    private void getVariable() {
        Object target = this.stack.pop();
        if (!this.resolveTarget(target, false)) {
            String targetStr = ScriptRuntime.toStr(target);
            if (targetStr.toString().equals("super")) {
                this.lastValue = this.activationObject.getPrototype();
            } else if (targetStr.toString().equals("/:$version")) {
                this.lastValue = "6.0";
            }
        }
        this.stack.push(this.lastValue);
    }

    /**
     * 删除变量
     */
    private void deleteVariable() {
        boolean exists = false;
        Object target = this.stack.pop();
        if (this.resolveName(target, false)) {
            exists = this.currentTarget.deleteProperty(target);
        }
        this.stack.push(exists);
    }

    /**
     * 以对象成员为构造函数创建对象
     */
    private void newObjectByMember() {
        Object result = ScriptRuntime.UNDEFINED;
        Object member = this.stack.pop();
        ScriptObject targetObj;
        Object method;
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
     * 删除对象成员
     */
    private void deleteMember() {
        boolean result = false;
        Object protoName = this.stack.pop();
        Object target;
        if ((target = this.stack.pop()) instanceof ScriptObject) {
            result = ((ScriptObject)target).deleteProperty(this.resolveValue(protoName));
        }
        this.stack.push(result);
    }

    /**
     * 声明局部变量（值为undefined）
     */
    private void declareLocal() {
        if (this.activationObject != null) {
            this.activationObject.setValue(this.stack.pop(), ScriptRuntime.UNDEFINED, 1);
        } else {
            this.movieClip.setValue(this.stack.pop(), ScriptRuntime.UNDEFINED, 1);
        }
    }

    /**
     * 保存栈值到局部变量
     */
    private void defineLocal() {
        Object varName = this.stack.pop();
        Object value = this.stack.pop();
        if (this.activationObject != null) {
            this.activationObject.setValue(value, varName, 1);
        } else {
            this.movieClip.setValue(value, varName, 1);
        }
    }

    /**
     * 由栈上的参数创建数组
     */
    private void initArray() {
        BoundArguments args = new BoundArguments(this.stack, ScriptRuntime.toInt32(this.stack.pop()));
        ScriptObject obj = Engine.getGlobalScope().createArray(args);
        args.release();
        this.stack.push(obj);
    }

    /**
     * 创建对象并设置栈上的属性对
     */
    private void initObject() {
        ScriptObject arr = Engine.getGlobalScope().createObject(ArgList.EMPTY);
        int len = ScriptRuntime.toInt32(this.stack.pop());
        for (int i = 0; i < len; ++i) {
            Object val = this.stack.pop();
            arr.setValue(this.resolveValue(this.stack.pop()), val, 1);
        }
        this.stack.push(arr);
    }

    /**
     * 获取类型
     */
    private void typeOf() {
        this.stack.push(ScriptRuntime.typeOf(this.stack.pop()));
    }

    /**
     * 获取变量后枚举其属性
     */
    private void enumerateVariable() {
        this.getVariable();
        this.enumerateObject();
    }

    /**
     * 转整数
     */
    private void toInteger() {
        this.stack.push(ScriptRuntime.toInt32(this.stack.pop()));
    }

    /**
     * 转换为数值（调用全局数值函数）
     */
    private void getTimer() {
        BoundArguments args = new BoundArguments(this.stack, 1);
        Object time = Engine.getGlobalScope().numberConstructor.call(Engine.getGlobalScope(), args);
        args.release();
        this.stack.push(time);
    }

    /**
     * 转换为字符串（调用全局字符串函数）
     */
    private void convertToString() {
        BoundArguments args = new BoundArguments(this.stack, 1);
        Object frames = Engine.getGlobalScope().stringConstructor.call(Engine.getGlobalScope(), args);
        args.release();
        this.stack.push(frames);
    }

    /**
     * 压入null作为结束标记后枚举对象属性
     */
    private void enumerateObject() {
        Object obj = this.stack.pop();
        this.stack.push(ScriptRuntime.NULL);
        if (obj instanceof ScriptObject) {
            ((ScriptObject)obj).pushEnumerableNames(false);
        }
    }

    /**
     * 复制栈顶
     */
    private void duplicateTop() {
        this.stack.push(this.stack.peek());
    }

    /**
     * 交换栈顶
     */
    private void swapTop() {
        Object val1 = this.stack.pop();
        Object val2 = this.stack.pop();
        this.stack.push(val1);
        this.stack.push(val2);
    }

    /**
     * 返回：保存返回值并跳到结束位置
     */
    private void returnFromBlock() {
        this.returnValue = this.stack.pop();
        this.reader.seek(this.endPosition);
    }

    /**
     * With块：以栈顶对象为作用域执行代码块
     */
    private void withBlock() {
        this.readCount();
        int length = this.readUnsignedShort();
        Object scopeObj;
        if ((scopeObj = this.stack.pop()) instanceof ScriptObject) {
            this.scopeStack.push(scopeObj);
            int end = this.reader.pos + length;
            end = end > this.endPosition ? this.endPosition : end;
            this.executeCode(end);
            this.scopeStack.pop();
        }
    }

    /**
     * 压入绑定到当前影片剪辑的函数对象
     */
    private void pushFunction() {
        int beforePos = this.reader.readUShort();
        this.stack.push(this.scope.get(this.readUnsignedShort()).createFunction(this.movieClip));
        this.reader.skip(beforePos);
    }

    /**
     * 跳过指令数据
     */
    private void skipFunctionDefinition() {
        int offset = this.readCount();
        this.reader.skip(offset);
    }

    /**
     * 跳转（禁止循环时忽略向后跳转）
     */
    private void jumpRelative() {
        this.reader.readUShort();
        short offset = this.readShort();
        if (!Engine.timeout().loopsEnabled() && offset < 0) {
            offset = 0;
        }
        this.reader.skip(offset);
    }

    /**
     * 结束执行
     */
    private void gotoEnd() {
        this.reader.seek(this.endPosition);
    }

    /**
     * 跳过未处理的操作码（带长度时跳过其数据）
     */
    private void skipUnknown() {
        if ((this.currentOpcode & 128) == 128) {
            this.reader.skip(this.readCount());
        }
    }

    /**
     * 带长度的跳过
     */
    private void skipWithLength() {
        if ((this.currentOpcode & 128) == 128) {
            this.reader.skip(this.readCount());
        }
    }

    /**
     * 输出跟踪信息（trace）
     */
    private void traceValue() {
        BoundArguments args = new BoundArguments(this.stack, 1);
        Engine.getGlobalScope();
        GlobalScope.trace(args);
        args.release();
    }

    /**
     * 获取计时器
     */
    private void getTimerValue() {
        this.stack.push(Engine.getGlobalScope().getTimer());
    }

    /**
     * 读取并忽略参数
     */
    private void skipBytes() {
        this.readCount();
        this.readByte();
    }

    /**
     * 下一帧
     */
    private void nextFrame() {
        this.movieClip.callMethod("nextFrame", ArgList.EMPTY);
    }

    /**
     * 上一帧
     */
    private void previousFrame() {
        this.movieClip.callMethod("prevFrame", ArgList.EMPTY);
    }

    /**
     * 播放
     */
    private void play() {
        this.movieClip.callMethod("play", ArgList.EMPTY);
    }

    /**
     * 停止
     */
    private void stop() {
        this.movieClip.callMethod("stop", ArgList.EMPTY);
    }

    /**
     * 复制影片剪辑（深度减去16384）
     */
    private void duplicateClip() {
        int memberId = ScriptRuntime.toNumberInt(this.stack.pop());
        String memberName = ScriptRuntime.toStr(this.stack.pop());
        Object target = this.stack.pop();
        Object result = ScriptRuntime.UNDEFINED;
        if (this.resolveTarget(target, false)) {
            memberId -= 16384;
            if (this.lastValue.getClass() == MovieClip.class) {
                MovieClip mc = (MovieClip) this.lastValue;
                result = mc.duplicateMovieClip(new ArgumentList(memberName, new Integer(memberId)));
            }
        }
        this.stack.push(result);
    }

    /**
     * 弹出并丢弃参数，条件成立时再丢弃四个
     */
    private void skipStartDrag() {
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
     * 删除影片剪辑
     */
    private void removeClip() {
        if (this.resolveTarget(this.stack.pop(), false) && this.lastValue.getClass() == MovieClip.class) {
            MovieClip mc = (MovieClip) this.lastValue;
            mc.removeMovieClip();
        }
    }

    /**
     * 跳转到帧并停止
     */
    private void gotoFrameAndStop() {
        this.readCount();
        short frame = this.readShort();
        this.movieClip.callMethod("gotoAndStop", new ArgumentList(new Integer(frame + 1)));
    }

    /**
     * 跳过两个字符串参数
     */
    private void skipGetUrl() {
        this.readCount();
        this.readString();
        this.readString();
    }

    /**
     * 跳转到标签帧并停止
     */
    private void gotoLabel() {
        this.readCount();
        this.movieClip.callMethod("gotoAndStop", new ArgumentList(this.readString()));
    }

    /**
     * 加载影片（仅处理目标为_root的情况）
     */
    private void loadMovie() {
        this.readCount();
        int flags = this.readByte();
        String target = ScriptRuntime.toStr(this.stack.pop());
        BoundArguments args = new BoundArguments(this.stack, 1);
        if ((flags & 64) == 64 && target.equals("_root")) {
            Engine.getRoot().callMethod("loadMovie", args);
        }
        args.release();
    }

    /**
     * 跳转到栈顶指定的帧（停止或播放）
     */
    private void gotoFrameAction() {
        this.readCount();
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
     * 读取并忽略参数
     */
    private void skipWaitForFrame() {
        this.readCount();
        this.readUnsignedShort();
        this.readByte();
    }

    /**
     * 读取并忽略字符串参数
     */
    private void skipSetTarget() {
        this.readCount();
        this.readString();
    }

    /**
     * 读取参数并丢弃栈顶
     */
    private void skipTwo() {
        this.readCount();
        this.readByte();
        this.stack.pop();
    }

    /**
     * 读取长度
     */
    private void skipCall() {
        this.readCount();
    }

    /**
     * 获取属性
     */
    private void getPropertyValue() {
        short propIndex = (short) ScriptRuntime.toInt32(this.stack.pop());
        Object target;
        if ((target = this.targetClip(this.stack.pop())) != null && (propIndex < 0 || propIndex >= propertyNames.length)) {
            this.stack.push(ScriptRuntime.UNDEFINED);
        } else if (target instanceof ScriptObject) {
            ScriptObject targetObj = (ScriptObject) target;
            this.stack.push(targetObj.getValue(propertyNames[propIndex]));
        } else {
            this.stack.push(this.movieClip.getValue(propertyNames[propIndex]));
        }
    }

    /**
     * The object a GetProperty / SetProperty target names: a target path ("clip", "clip.child") is resolved; "" is this clip
     */
    private Object targetClip(Object target) {
        if (target instanceof String && ((String) target).length() > 0 && this.resolveTarget(target, false) && this.lastValue instanceof ScriptObject) {
            return this.lastValue;
        }
        return target;
    }

    /**
     * 设置属性
     */
    private void setPropertyValue() {
        Object value = this.stack.pop();
        short propIndex = (short) ScriptRuntime.toInt32(this.stack.pop());
        Object target = this.targetClip(this.stack.pop());
        if (propIndex < 0 || propIndex >= propertyNames.length) {
            return;
        }
        if (target instanceof ScriptObject) {
            ScriptObject targetObj;
            (targetObj = (ScriptObject) target).setValue(propertyNames[propIndex], value, 1);
        } else {
            this.movieClip.setValue(propertyNames[propIndex], value, 1);
        }
    }

    /**
     * 加法（浮点版本）
     */
    private void addFloat() {
        this.stack.push(ScriptRuntime.toNumber(this.stack.pop()) + ScriptRuntime.toNumber(this.stack.pop()));
    }

    /**
     * 数值相等比较
     */
    private void compareEquals() {
        this.stack.push(ScriptRuntime.toNumber(this.stack.pop()) == ScriptRuntime.toNumber(this.stack.pop()));
    }

    /**
     * 小于比较
     */
    private void lessThanFloat() {
        float right = ScriptRuntime.toNumber(this.stack.pop());
        float left = ScriptRuntime.toNumber(this.stack.pop());
        this.stack.push(left < right);
    }

    /**
     * 字符串相等
     */
    private void stringEquals() {
        this.stack.push(ScriptRuntime.toStr(this.stack.pop()).equals(ScriptRuntime.toStr(this.stack.pop())));
    }

    /**
     * 字符串长度
     */
    private void stringLength() {
        this.stack.push(ScriptRuntime.toStr(this.stack.pop()).length());
    }

    /**
     * 子字符串（起始位置从1开始，第一个参数为长度）
     */
    private void substring() {
        int end = ScriptRuntime.toNumberInt(this.stack.pop());
        int start = ScriptRuntime.toNumberInt(this.stack.pop());
        String str = ScriptRuntime.toStr(this.stack.pop());
        start = start < 1 ? 0 : start - 1;
        int strLen = str.length();
        if (start > strLen) {
            start = strLen;
        }
        if (end < 0) {
            end = strLen;
        }
        if (strLen < start + end) {
            end = strLen - start;
        }
        this.stack.push(str.substring(start, start + end));
    }

    /**
     * 出栈
     */
    private void popValue() {
        this.stack.pop();
    }

    /**
     * 字符串连接
     */
    private void concat() {
        String right = ScriptRuntime.toStr(this.stack.pop());
        String left = ScriptRuntime.toStr(this.stack.pop());
        this.stack.push(new StringBuffer().append(left).append(right).toString());
    }

    /**
     * 字符串小于比较
     */
    private void stringLessThan() {
        String right = ScriptRuntime.toStr(this.stack.pop());
        String left = ScriptRuntime.toStr(this.stack.pop());
        this.stack.push(left.compareTo(right) < 0);
    }

    /**
     * 随机数
     */
    private void randomNumber() {
        int max = ScriptRuntime.toNumberInt(this.stack.pop());
        int randVal = (int)(MathUtil.randomFloat() * max);
        this.stack.push(randVal);
    }

    /**
     * 获取字符串长度（别名）
     */
    private void multiByteStringLength() {
        this.stringLength();
    }

    /**
     * 取首字符
     */
    private void charAt() {
        String str = ScriptRuntime.toStr(this.stack.pop());
        this.stack.push(str.length() != 0 ? (int) str.charAt(0) : 0);
    }

    /**
     * 编码转字符
     */
    private void chr() {
        char[] ch = new char[]{(char)(ScriptRuntime.toInt32(this.stack.pop()) % 256)};
        this.stack.push(new String(ch));
    }

    /**
     * 子字符串（别名）
     */
    private void multiByteSubstring() {
        this.substring();
    }

    /**
     * 取首字符（别名）
     */
    private void multiByteCharAt() {
        this.charAt();
    }

    /**
     * 编码转字符（别名）
     */
    private void multiByteChr() {
        this.chr();
    }

}
