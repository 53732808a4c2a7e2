package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * The "Launch Source" and "Download Source" menus: a list of source labels with the index of each
 * known entry ("Recent", "System Root", "Manual URL", "HTTP"), or -1 when the entry is absent.
 */
public final class SourceMenu extends List
{
  public final Command selectCommand = new Command("Select", Command.OK, 0);

  public final Command backCommand = new Command("Back", Command.BACK, 1);

  public final int recentIndex;

  public final int rootIndex;

  public final int manualIndex;

  public final int httpIndex;

  public SourceMenu(String title, String[] labels)
  {
    super(title, Choice.IMPLICIT);

    for (int i = 0; i < labels.length; i++)
      append(labels[i], null);

    recentIndex = indexOf(labels, "Recent");
    rootIndex = indexOf(labels, "System Root");
    manualIndex = indexOf(labels, "Manual URL");
    httpIndex = indexOf(labels, "HTTP");

    setSelectCommand(selectCommand);
    addCommand(selectCommand);
    addCommand(backCommand);
  }

  private static int indexOf(String[] labels, String label)
  {
    for (int i = 0; i < labels.length; i++)
      if (label.equals(labels[i]))
        return i;
    return -1;
  }
}
