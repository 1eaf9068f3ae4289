/*
 * Builds the title form: the image at GameCanvas.images index 9, two text lines, and a menu of
 * Play, Top score, Help, About and Exit, with itself as listener. Play creates a new GameCanvas
 * with this form as parent and shows it. Top score, Help and About show alerts that stay until
 * dismissed and then return here. Exit ends the MIDlet through Santa.exit. The image table must be
 * filled before construction, which Santa.startApp does by loading the images first.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class Intro extends Form implements CommandListener {
	private Santa midlet;
	private Command  playCommand;
	private Command  topCommand;
	private Command  helpCommand;
	private Command  aboutCommand;
	private Command  exitCommand;
	
	public Intro(final Santa midlet){
		super("Santa");
	
		this.midlet=midlet;
		append(new ImageItem(null,GameCanvas.images[9],ImageItem.LAYOUT_CENTER,null));
		
		append(new StringItem(null,"powered by Mobilix"));
		append(new StringItem(null,"(c)2001 Nordwind Games d.o.o."));
		// fill the menu
		playCommand=new Command("Play",Command.SCREEN,1);
		topCommand=new Command("Top score",Command.SCREEN,2);
		helpCommand=new Command("Help",Command.SCREEN,3);
		aboutCommand=new Command("About",Command.SCREEN,4);
		// Exit uses the BACK type, so the device may map it to its back key; the numbers are
		// priorities that guide menu order.
		exitCommand=new Command("Exit",Command.BACK,5);
		// add menu to form
		this.addCommand(playCommand);
		this.addCommand(topCommand);
		this.addCommand(helpCommand);
		this.addCommand(aboutCommand);
		this.addCommand(exitCommand);
		this.setCommandListener(this);
	}
	
	public void commandAction(Command comm, Displayable disp) {
		if (comm.equals(playCommand)){
			// Each Play builds a fresh canvas instead of reusing the last one.
			GameCanvas canvas=new GameCanvas(midlet,this);
			midlet.display.setCurrent(canvas);
		}
		else
			if (comm.equals(topCommand)) {
				// Reads the shared Score fields, so it shows a high score saved through the
				// HighScore form in this session.
				String topScore=Score.name+" : "+Score.highScore;
				Alert alert=new Alert("Top score",topScore, null, null);
				alert.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(alert,this);
			}
			else 
				if (comm.equals(helpCommand)) {
					StringBuffer str=new StringBuffer();
					str.append("Use navi key left/right or 4/6 to move.\n");
					str.append("Catch Santa's falling gifts.\n");
					str.append("You can carry 5 gifts maximum.\n");
					str.append("Put gifts into the sack.\n");
					str.append("Use * key to pause.\n");
					Alert alert=new Alert("Help",str.toString(), null, null);
					alert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(alert,this);
				}
				else 
					if (comm.equals(aboutCommand)) {
						StringBuffer str=new StringBuffer();
						str.append("Santa v1.001\n");
						str.append("(c)2001 Nordwind Games d.o.o.\n");
						str.append("www.\n");
						str.append("nordwindgames.example\n");
						Alert alert=new Alert("About",str.toString(), null, null);
						alert.setTimeout(Alert.FOREVER);
						midlet.display.setCurrent(alert,this);
					}
					else 
						if (comm.equals(exitCommand))
							midlet.exit();
	}
}
