/*
 * Acts as the MIDlet entry point. On the first startApp it fills the shared GameCanvas.images
 * table from PNG resources, loads the stored high score through Score, then builds the Intro form
 * and shows it. Later startApp calls, such as after a pause, return early because display is
 * already set. exit calls destroyApp and then notifyDestroyed to end the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Santa extends MIDlet {
    public Display display;

    public static int width;
    public static int height;
    public static int fontHeight;
    	  
    public void destroyApp(boolean unconditional) {  
    	}
    
    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
    
	/**
	 * If any image fails to load, loading stops there; that slot and the ones after it keep their
	 * old contents, and the error is only printed.
	 */
	private void loadImages(){
		try{
			GameCanvas.images[0] = Image.createImage("/score.png");
			GameCanvas.images[1] = Image.createImage("/plr2.png");
			GameCanvas.images[2] = Image.createImage("/plr3.png");
			GameCanvas.images[3] = Image.createImage("/plrp2.png");
			GameCanvas.images[4] = Image.createImage("/plrp3.png");
			GameCanvas.images[5] = Image.createImage("/pkg3.png");
			GameCanvas.images[6] = Image.createImage("/pkg2.png");
			GameCanvas.images[7] = Image.createImage("/pkg1.png");
			GameCanvas.images[8] = Image.createImage("/life.png");
			GameCanvas.images[9] = Image.createImage("/intro.png");
			GameCanvas.images[10] = Image.createImage("/santa1.png");
			GameCanvas.images[11] = Image.createImage("/santa2.png");
			GameCanvas.images[12] = Image.createImage("/plr25.png");
			GameCanvas.images[13] = Image.createImage("/plr35.png");
			GameCanvas.images[14] = Image.createImage("/plr1.png");
			GameCanvas.images[15] = Image.createImage("/plrp35.png");
			GameCanvas.images[16] = Image.createImage("/plrp25.png");
			GameCanvas.images[17] = Image.createImage("/plrp1.png");
			GameCanvas.images[18] = Image.createImage("/sack.png");
			GameCanvas.images[19] = Image.createImage("/pack.png");
			GameCanvas.images[20] = Image.createImage("/over.png");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

    public void pauseApp() {
    }

    public void startApp() {
    	if (display != null)
    		return;
    	loadImages();
    	
    	Score.getHighScore();
		
        // Intro can be built before display is set because its constructor does not touch display
        // and only reads images loaded just above.
        Intro intro = new Intro(this); 

        display = Display.getDisplay(this);
        display.setCurrent(intro);        
    }
}
