/*
 * Exposes text formatting attributes to scripts by slot number. Each attribute owns one bit,
 * shared by setFlags and modifiedFlags. The apply methods set attributes from script values.
 * accept folds attributes in from text blocks and marks as modified any attribute whose values
 * disagree. isSet treats an attribute as known only when it is set and not modified. The getters,
 * and mergeCharAttrs and mergeParaAttrs, use only known attributes. Sizes are stored in twips and
 * shown to scripts in pixels.
 */
package unnamed;

public class TextStyleNode extends ScriptWrapper implements TokenFilter
{
	/**
	 * Each entry pairs a script-visible name with the slot number handled by getSlot and
	 * setProperty; every entry passes 332 as the third argument.
	 */
	private static final FunctionSpec[] ATTRIBUTE_DEFS = {new FunctionSpec("align", 299, 332), new FunctionSpec("blockIndent", 300, 332),
			new FunctionSpec("bold", 301, 332), new FunctionSpec("bullet", 302, 332), new FunctionSpec("color", 186, 332),
			new FunctionSpec("font", 303, 332), new FunctionSpec("indent", 304, 332), new FunctionSpec("italic", 305, 332),
			new FunctionSpec("leading", 306, 332), new FunctionSpec("leftMargin", 307, 332), new FunctionSpec("rightMargin", 308, 332),
			new FunctionSpec("size", 311, 332), new FunctionSpec("tabStops", 309, 332), new FunctionSpec("target", 310, 332),
			new FunctionSpec("underline", 312, 332), new FunctionSpec("url", 37, 332)};
	/**
	 * Built by the static block by chaining ATTRIBUTE_DEFS onto ScriptWrapper.descriptorTable.
	 */
	public static MethodTable attributeDefs;
	
	public FontSpec charAttrs = new FontSpec();
	public Alignment paraAttrs = new Alignment();
	/**
	 * Bits: 1 align, 4 bold, 16 color, 32 font, 64 indent, 128 italic, 256 leading, 512 left
	 * margin, 1024 right margin, 8192 size; getUnderline reads 16384.
	 */
	public int setFlags = 0;
	/**
	 * A bit here means blocks passed to accept disagreed on that attribute, so its getter returns
	 * undefined.
	 */
	public int modifiedFlags = 0;
	
	public final int getKind()
	{
		return 28;
	}
	
	public MethodTable getDescriptor()
	{
		return attributeDefs;
	}
	
	public TextStyleNode()
	{
	}
	
	public TextStyleNode(ScriptObject parent, FunctionObject target)
	{
		super(parent, target);
	}
	
	public final ScriptObject withTarget(FunctionObject target)
	{
		return new TextStyleNode(this, target);
	}
	
	public Object getSlot(int slot)
	{
		switch (slot)
		{
			case 37:
				return getUrl();
			case 186:
				return getColor();
			case 299:
				return getAlign();
			case 300:
				return getBlockIndent();
			case 301:
				return getBold();
			case 302:
				return getBullet();
			case 303:
				return getFont();
			case 304:
				return getIndent();
			case 305:
				return getItalic();
			case 306:
				return getLeading();
			case 307:
				return getLeftMargin();
			case 308:
				return getRightMargin();
			case 309:
				return getTabStops();
			case 310:
				return getLinkTarget();
			case 311:
				return getSize();
			case 312:
				return getUnderline();
			default:
				// Slots not listed above go to the superclass.
				return super.getSlot(slot);
		}
	}
	
	public final void setProperty(int slot, Object value)
	{
		switch (slot)
		{
			case 186:
				setColor(value);
				return;
			case 299:
				setAlign(value);
				return;
			// Slots 302, 309, 310, 37, 312 and 300 return without storing anything and without
			// reaching the superclass.
			case 302:
				return;
			case 304:
				setIndent(value);
				return;
			case 306:
				setLeading(value);
				return;
			case 307:
				setLeftMargin(value);
				return;
			case 308:
				setRightMargin(value);
				return;
			case 311:
				setSize(value);
				return;
			case 309:
				return;
			case 310:
				return;
			case 37:
				return;
			case 303:
				setFont(value);
				return;
			case 312:
				return;
			case 305:
				setItalic(value);
				return;
			case 301:
				setBold(value);
				return;
			case 300:
				return;
			default:
				super.setProperty(slot, value);
				return;
		}
	}
	
	/**
	 * Arguments are positional: 0 font, 1 size, 2 color, 3 bold, 4 italic, 8 align, 9 left margin,
	 * 10 right margin, 11 indent, 12 leading. With five arguments, for example, font through
	 * italic are applied and nothing after.
	 */
	public final void applyParams(ArgList args)
	{
		int count;
		if ((count = args.count) > 0)
		{
			applyFont(args.get(0));
			if (count > 1)
			{
				applySize(args.get(1));
				if (count > 2)
				{
					applyColor(args.get(2));
					if (count > 3)
					{
						applyBold(args.get(3));
						if (count > 4)
						{
							applyItalic(args.get(4));
							// This needs at least nine arguments; indices 5 to 7 are never read.
							if (count > 5 && count > 6 && count > 7 && count > 8)
							{
								applyAlign(args.get(8));
								if (count > 9)
								{
									applyLeftMargin(args.get(9));
									if (count > 10)
									{
										applyRightMargin(args.get(10));
										if (count > 11)
										{
											applyIndent(args.get(11));
											if (count > 12)
											{
												applyLeading(args.get(12));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds new FontSpec and Alignment objects from the other node's and copies both flag words.
	 */
	public final void copyFrom(TextStyleNode other)
	{
		this.charAttrs = new FontSpec(other.charAttrs);
		this.paraAttrs = new Alignment(other.paraAttrs);
		this.setFlags = other.setFlags;
		this.modifiedFlags = other.modifiedFlags;
	}
	
	public final FontSpec mergeCharAttrs(FontSpec other)
	{
		// Starts from the other spec and overwrites only the attributes isSet reports, so unset or
		// conflicting attributes keep the other spec's values.
		FontSpec merged = new FontSpec(other);
		if (this.isSet(16))
		{
			merged.textColor = this.charAttrs.textColor;
		}
		if (this.isSet(32))
		{
			merged.setFontName(this.charAttrs.fontName);
		}
		if (this.isSet(8192))
		{
			merged.height = this.charAttrs.height;
		}
		if (this.isSet(4))
		{
			merged.setBold(this.charAttrs.isBold());
		}
		if (this.isSet(128))
		{
			merged.setItalic(this.charAttrs.isItalic());
		}
		return merged;
	}
	
	public final Alignment mergeParaAttrs(Alignment other)
	{
		// Works the same way as mergeCharAttrs, for paragraph attributes.
		Alignment merged = new Alignment(other);
		if (this.isSet(64))
		{
			merged.indent = this.paraAttrs.indent;
		}
		if (this.isSet(256))
		{
			merged.leading = this.paraAttrs.leading;
		}
		if (this.isSet(512))
		{
			merged.leftMargin = this.paraAttrs.leftMargin;
		}
		if (this.isSet(1024))
		{
			merged.rightMargin = this.paraAttrs.rightMargin;
		}
		if (this.isSet(1))
		{
			merged.align = this.paraAttrs.align;
		}
		return merged;
	}
	
	public final void applyAlign(Object object)
	{
		// Values that are not strings are ignored and the flags stay as they were.
		if (object.getClass() == String.class)
		{
			String text = (String) object;
			// The bit is cleared first, so a string other than left, right or center leaves
			// alignment unset. The comparison ignores case, and left, right and center store 0, 1
			// and 2.
			this.clearFlag(1);
			
			if (!text.equalsIgnoreCase("left"))
			{
				if (text.equalsIgnoreCase("right"))
				{
					this.markSet(1);
					this.paraAttrs.align = 1;
				}
				else if (text.equalsIgnoreCase("center"))
				{
					this.markSet(1);
					this.paraAttrs.align = 2;
				}
			}
			else
			{
				this.markSet(1);
				this.paraAttrs.align = 0;
			}
		}
	}
	
	public final void applyBold(Object object)
	{
		// Every apply method clears the bit in both words first, so passing undefined unsets the
		// attribute and also drops any earlier conflict mark.
		this.clearFlag(4);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(4);
			this.charAttrs.setBold(ScriptRuntime.toBoolean(object));
		}
	}
	
	public final void applyColor(Object object)
	{
		this.clearFlag(16);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(16);
			// Unlike applyCharAttrs, this does not mask the colour to 24 bits.
			this.charAttrs.textColor = ScriptRuntime.toNumberInt(object);
		}
	}
	
	public final void applyFont(Object object)
	{
		this.clearFlag(32);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(32);
			this.charAttrs.setFontName(ScriptRuntime.toStr(object));
		}
	}
	
	public final void applyIndent(Object object)
	{
		this.clearFlag(64);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(64);
			// Stored in twips; getIndent converts back with twipsToPixels.
			this.paraAttrs.indent = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(object));
		}
	}
	
	public final void applyItalic(Object object)
	{
		this.clearFlag(128);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(128);
			this.charAttrs.setItalic(ScriptRuntime.toBoolean(object));
		}
	}
	
	public final void applyLeading(Object object)
	{
		this.clearFlag(256);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(256);
			this.paraAttrs.leading = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(object));
		}
	}
	
	public final void applyLeftMargin(Object object)
	{
		this.clearFlag(512);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(512);
			this.paraAttrs.leftMargin = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(object));
		}
	}
	
	public final void applyRightMargin(Object object)
	{
		this.clearFlag(1024);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(1024);
			this.paraAttrs.rightMargin = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(object));
		}
	}
	
	public final void applySize(Object object)
	{
		this.clearFlag(8192);
		if (object != ScriptRuntime.UNDEFINED)
		{
			this.markSet(8192);
			this.charAttrs.height = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(object));
		}
	}
	
	public final Object getAlign()
	{
		Object result = ScriptRuntime.UNDEFINED;
		if (this.isSet(1))
		{
			// A stored value outside 0 to 2 also gives undefined.
			switch (this.paraAttrs.align)
			{
				case 0:
					result = "left";
					break;
				case 1:
					result = "right";
					break;
				case 2:
					result = "center";
					break;
			}
		}
		return result;
	}
	
	public final void setAlign(Object object)
	{
		applyAlign(object);
	}
	
	/**
	 * Block indent, bullet, tab stops, link target and url always read as undefined.
	 */
	public static Object getBlockIndent()
	{
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object getBold()
	{
		if (this.isSet(4))
		{
			return new Boolean(this.charAttrs.isBold());
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setBold(Object object)
	{
		applyBold(object);
	}
	
	public static Object getBullet()
	{
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object getColor()
	{
		if (this.isSet(16))
		{
			return new Integer(this.charAttrs.textColor);
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setColor(Object object)
	{
		this.applyColor(object);
	}
	
	public final Object getFont()
	{
		if (this.isSet(32))
		{
			return this.charAttrs.fontName;
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setFont(Object object)
	{
		applyFont(object);
	}
	
	public final Object getIndent()
	{
		if (this.isSet(64))
		{
			return new Integer(MathUtil.twipsToPixels(this.paraAttrs.indent));
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setIndent(Object object)
	{
		applyIndent(object);
	}
	
	public final Object getItalic()
	{
		if (this.isSet(128))
		{
			return new Boolean(this.charAttrs.isItalic());
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setItalic(Object object)
	{
		applyItalic(object);
	}
	
	public final Object getLeading()
	{
		if (this.isSet(256))
		{
			return new Integer(MathUtil.twipsToPixels(this.paraAttrs.leading));
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setLeading(Object object)
	{
		applyLeading(object);
	}
	
	public final Object getLeftMargin()
	{
		if (this.isSet(512))
		{
			return new Integer(MathUtil.twipsToPixels(this.paraAttrs.leftMargin));
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setLeftMargin(Object object)
	{
		applyLeftMargin(object);
	}
	
	public final Object getRightMargin()
	{
		if (this.isSet(1024))
		{
			return new Integer(MathUtil.twipsToPixels(this.paraAttrs.rightMargin));
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setRightMargin(Object object)
	{
		applyRightMargin(object);
	}
	
	public static Object getTabStops()
	{
		return ScriptRuntime.UNDEFINED;
	}
	
	public static Object getLinkTarget()
	{
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object getSize()
	{
		if (this.isSet(8192))
		{
			return new Integer(MathUtil.twipsToPixels(this.charAttrs.height));
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public final void setSize(Object object)
	{
		applySize(object);
	}
	
	public final Object getUnderline()
	{
		// Gives false whenever bit 16384 is set and not modified; no stored underline value is
		// consulted.
		if (this.isSet(16384))
		{
			return Boolean.FALSE;
		}
		else
		{
			return ScriptRuntime.UNDEFINED;
		}
	}
	
	public static Object getUrl()
	{
		return ScriptRuntime.UNDEFINED;
	}
	
	public final boolean accept(TextNode block, int type)
	{
		// Type 1 blocks must be NodeInfo and type 2 blocks FormattedText; other types are ignored,
		// and the method always returns true.
		switch (type)
		{
			case 1:
				applyParaAttrs(((NodeInfo) block).align);
				break;
			case 2:
				applyCharAttrs(((FormattedText) block).format);
				break;
		}
		return true;
	}
	
	/**
	 * The first block to report an attribute fixes its stored value, and a later differing value
	 * only sets the modified bit. Example: a first block with align 0 and a second with align 2
	 * keep 0, but getAlign then returns undefined.
	 */
	public final void applyParaAttrs(Alignment attrs)
	{
		int align = attrs.align;
		if ((this.setFlags & 1) == 0)
		{
			this.setFlags |= 1;
			this.paraAttrs.align = align;
		}
		else if (align != this.paraAttrs.align)
		{
			this.modifiedFlags |= 1;
		}
		
		int leftMargin = attrs.leftMargin;
		if ((this.setFlags & 0x200) == 0)
		{
			this.setFlags |= 0x200;
			this.paraAttrs.leftMargin = leftMargin;
		}
		else if (leftMargin != this.paraAttrs.leftMargin)
		{
			this.modifiedFlags |= 0x200;
		}
		
		int rightMargin = attrs.rightMargin;
		if ((this.setFlags & 0x400) == 0)
		{
			this.setFlags |= 0x400;
			this.paraAttrs.rightMargin = rightMargin;
		}
		else if (rightMargin != this.paraAttrs.rightMargin)
		{
			this.modifiedFlags |= 0x400;
		}
		
		int indent = attrs.indent;
		if ((this.setFlags & 0x40) == 0)
		{
			this.setFlags |= 0x40;
			this.paraAttrs.indent = indent;
		}
		else if (indent != this.paraAttrs.indent)
		{
			this.modifiedFlags |= 0x40;
		}
		
		int leading = attrs.leading;
		if ((this.setFlags & 0x100) == 0)
		{
			this.setFlags |= 0x100;
			this.paraAttrs.leading = leading;
		}
		else if (leading != this.paraAttrs.leading)
		{
			this.modifiedFlags |= 0x100;
		}
	}
	
	public final void applyCharAttrs(FontSpec attrs)
	{
		String fontName = attrs.fontName;
		if ((this.setFlags & 0x20) == 0)
		{
			this.setFlags |= 0x20;
			this.charAttrs.setFontName(fontName);
		}
		else if (fontName != null && this.charAttrs.fontName != null && fontName.compareTo(this.charAttrs.fontName) != 0)
		{
			this.modifiedFlags |= 0x20;
		}
		
		boolean bold = attrs.isBold();
		if ((this.setFlags & 4) == 0)
		{
			this.setFlags |= 4;
			this.charAttrs.setBold(bold);
		}
		else if (bold != this.charAttrs.isBold())
		{
			this.modifiedFlags |= 4;
		}
		
		boolean italic = attrs.isItalic();
		if ((this.setFlags & 0x80) == 0)
		{
			this.setFlags |= 0x80;
			this.charAttrs.setItalic(italic);
		}
		else if (italic != this.charAttrs.isItalic())
		{
			this.modifiedFlags |= 0x80;
		}
		
		int height = attrs.height;
		if ((this.setFlags & 0x2000) == 0)
		{
			this.setFlags |= 0x2000;
			this.charAttrs.height = height;
		}
		else if (height != this.charAttrs.height)
		{
			this.modifiedFlags |= 0x2000;
		}
		
		// Only the low 24 bits are kept and compared, so 0xFF112233 is stored as 0x112233.
		int rgb = attrs.textColor & 0xFFFFFF;
		if ((this.setFlags & 0x10) == 0)
		{
			this.setFlags |= 0x10;
			this.charAttrs.textColor = rgb;
		}
		else if (rgb != this.charAttrs.textColor)
		{
			this.modifiedFlags |= 0x10;
		}
	}
	
	public final void markSet(int mask)
	{
		this.setFlags |= mask;
	}
	
	public final void clearFlag(int mask)
	{
		this.modifiedFlags &= ~mask;
		this.setFlags &= ~mask;
	}
	
	/**
	 * True when any bit of the mask is set and none of them is modified; for a single-bit mask,
	 * that means set and not conflicting.
	 */
	public final boolean isSet(int mask)
	{
		if ((this.setFlags & mask) != 0 && (this.modifiedFlags & mask) == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	static
	{
		// Static initialisers run in textual order, so ATTRIBUTE_DEFS is already filled when this
		// runs.
		TextStyleNode.attributeDefs = new MethodTable(TextStyleNode.ATTRIBUTE_DEFS, ScriptWrapper.descriptorTable);
	}
}
