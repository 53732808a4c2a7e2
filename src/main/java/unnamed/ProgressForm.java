/*
 * Shows a form with a gauge that runs as indefinite until setProgress first sees a value below its
 * maximum. It then swaps in a bounded gauge, which later calls update in place.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ProgressForm extends Form {
    private String gaugeTitle;
    private Gauge gauge;
    private boolean determinate;
    public Command actionCommand;

    public ProgressForm(String formTitle, String gaugeLabel, String commandLabel) {
        super(formTitle);
        gaugeTitle = gaugeLabel;
        // A null label leaves actionCommand null, so the form has no cancel command.
        if (commandLabel != null) {
            actionCommand = new Command(commandLabel, Command.CANCEL, 1);
            addCommand(actionCommand);
        }
        gauge = new Gauge(gaugeTitle, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        append(gauge);
    }

    public final void setProgress(int value, int maxValue) {
        if (determinate) {
            gauge.setMaxValue(maxValue);
            gauge.setValue(value);
        } else if (value < maxValue) {
            determinate = true;
            gauge = new Gauge(gaugeTitle, false, maxValue, value);
            deleteAll();
            append(gauge);
            return;
        }
    }
}
