/*
 * Puts a new MechWarCanvas, which runs the whole story game, on this MIDlet's display whenever
 * startApp runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MechWar1 extends MIDlet {
	
	public void startApp() {
		Display display = Display.getDisplay(this);
		display.setCurrent(new MechWarCanvas(display));
	}

	public void pauseApp() {
		/* ignore */
	}

	public void destroyApp(boolean unconditional) {
		/* ignore */
	}

}
