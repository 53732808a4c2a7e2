/*
 * Shows an implicit list that always starts with Launch, adds Download as the second entry only
 * when AppConfig.downloadUi is set, and offers Select and Exit commands.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Launcher menu with a Launch entry and an optional Download entry.
 *
 */
public final class LauncherMenu extends List
{
  public final Command selectCommand;

  public final Command exitCommand;

  public LauncherMenu()
  {
    super("MachBlue Launcher", Choice.IMPLICIT);

    selectCommand = new Command("Select", Command.OK, 0);
    exitCommand = new Command("Exit", Command.EXIT, 0);

    append("Launch", null);

    if (AppConfig.downloadUi)
    {
      append("Download", null);
    }

    // Choosing an entry then delivers selectCommand to the listener instead of the list's default
    // select command.
    setSelectCommand(selectCommand);

    addCommand(selectCommand);
    addCommand(exitCommand);
  }
}
