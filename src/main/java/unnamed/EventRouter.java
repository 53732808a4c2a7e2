/*
 * Applies a stored style to changed text: type 1 changes get merged paragraph alignment, type 2
 * changes get merged font attributes, and every change is accepted.
 */
package unnamed;

public final class EventRouter implements TokenFilter
{

	public EventRouter(TextStyleNode styleNode)
	{
		appliedFormat = styleNode;
	}

	public final boolean accept(TextNode change, int type)
	{
		switch(type)
		{
		case 1: // '\001'
			Alignment align = ((NodeInfo)change).align;
			Alignment set = appliedFormat.mergeParaAttrs(align);
			((NodeInfo)change).setAlignment(set);
			break;

		case 2: // '\002'
			FontSpec fontInfo = ((FormattedText)change).format;
			FontSpec targetAttr = appliedFormat.mergeCharAttrs(fontInfo);
			((FormattedText)change).applyFormat(targetAttr);
			break;
		}
		return true;
	}

	public TextStyleNode appliedFormat;
}
