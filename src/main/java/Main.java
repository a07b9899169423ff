/*
 * Builds the game canvas, runs it on its own thread as soon as the MIDlet exists, and shows it
 * whenever the platform starts or resumes the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

	// References
	private Display display;
	private MainCanvas gameCanvas;
	private Thread gameThread;

	public Main() {
		
		display = Display.getDisplay(this);
		gameCanvas = new MainCanvas(this, this.display);
		gameThread = new Thread(this.gameCanvas);
		// The thread starts before startApp makes the canvas visible.
		gameThread.start();
	}
	
	protected void startApp() {
		
		display.setCurrent(gameCanvas);
	}
	
	protected void pauseApp() {}
	
	protected void destroyApp(boolean unconditional) {
		
		this.notifyDestroyed();	
	}	
}
