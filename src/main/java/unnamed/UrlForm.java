package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The URL entry screens ("Launch URL", "Source URL"): a URL text box with OK and Cancel.
 */
public final class UrlForm extends TextBox
{
  private static final int MAX_LENGTH = 256;

  public final Command okCommand = new Command("OK", Command.OK, 0);

  public final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

  public UrlForm(String title)
  {
    super(title, "", MAX_LENGTH, TextField.URL);
    addCommand(okCommand);
    addCommand(cancelCommand);
  }
}
