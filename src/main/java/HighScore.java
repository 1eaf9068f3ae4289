/*
 * Builds the end-of-game form from the shared Score values. Mode 0 congratulates the player and
 * adds a name field with save and cancel commands; mode 1 shows the stored top score beside the
 * player's score with only a continue command. Every command returns the display to the Intro form
 * given as parent. Save first stores the entered name and the current score as the new high score
 * and passes both to Score.postScore.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class HighScore extends Form implements CommandListener  {
    private Santa midlet;
    private Intro parent;
    private Command saveCommand = new Command("save",Command.SCREEN,1);
    private Command cancelCommand = new Command("cancel",Command.SCREEN,1);
    private Command continueCommand = new Command("continue",Command.SCREEN,1);
    private TextField nameField;
    public HighScore(Santa theMidlet, Intro theParent, String title,int mode)   {

        super(title);
        midlet=theMidlet;
        parent=theParent;
        String msg="";
        if (mode == 1) 
            msg = "Top score:\n" + Score.name + " ... " + Score.highScore + "\n\n" + "Your score: " + Score.score;
        if (mode == 0) 
            msg = "Congratulations!\n" + "Score: " + Score.score;
        append(new StringItem(null,msg));
        if (mode==0)
        {
            // The field starts with a single space and takes at most 10 characters.
            nameField=new TextField("Name:", " ", 10, TextField.ANY);
            append(nameField);
            addCommand(saveCommand);
            addCommand(cancelCommand);
        }
        if (mode==1)
            addCommand(continueCommand);
        setCommandListener(this);
    }

    public void commandAction(Command comm, Displayable disp)   {

        if (comm==saveCommand)
        {
            Score.name=nameField.getString();
            // The static high score is set here, so the Intro's Top score alert shows the new
            // value at once.
            Score.highScore = Score.score;
            
            Score.postScore(Score.score,Score.name);
            midlet.display.setCurrent(parent);
        }
        if (comm==cancelCommand)
            midlet.display.setCurrent(parent);
        if (comm==continueCommand)
            midlet.display.setCurrent(parent);
    }
}
