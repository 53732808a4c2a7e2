package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Simple list UI for launcher actions.
 */
public final class ListMenu extends List
{
	public final Command launchCommand = new Command("Launch", Command.OK, 0);
	public final Command infoCommand   = new Command("Info", Command.ITEM, 1);
	public final Command backCommand   = new Command("Back", Command.BACK, 2);
	private final Vector entries;

	/** Builds menu entries based on file list results. */
	public ListMenu(String title, Vector list)
	{
		super(title, List.IMPLICIT);
		entries = list;

		int i;

		i = 0;

		for (; i < list.size(); i++)
		{
			String item;
			int    split;

			item = (String)list.elementAt(i);

			split = item.lastIndexOf('/');

			if (split >= 0 && split < item.length())
			{
				append(item.substring(split + 1), null);
			}
			else
			{
				append(item, null);
			}
		}

		setSelectCommand(launchCommand);
		addCommand(launchCommand);
		addCommand(infoCommand);
		addCommand(backCommand);
	}

	/** Returns the full path entry at the given index. */
	public final String getEntry(int idx) throws ArrayIndexOutOfBoundsException
	{
		return (String)entries.elementAt(idx);
	}
}
