/*
 * Runs the play screen of a catching game: a figure walks along the top dropping gifts, and the
 * player walks along the bottom to catch up to five and carry them to a sack at the left edge.
 * generateFireballs advances one frame of that world and paint draws it; both lock the canvas, so
 * drawing never sees the gift list mid-change. Key handlers set the walking direction and toggle a
 * pause through the canvas's GameThread, and static accessors expose its flags, carry and state.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class GameCanvas extends Canvas {
    /**
     * Shared by every canvas and read without null checks, so it must be filled before a canvas is
     * built.
     */
    static Image[] images = new Image[21];
    // the player's image: 6 if he carries, + 2 * (direction + 1), + the walking step
    private static final int[] FIGURES = {1, 12, 14, 14, 2, 13, 3, 16, 17, 17, 4, 15};
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    private static final int BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;

    int lives = 3;
    boolean carry;
    int playerX, direction, santaX, santaStep = 2, frame, state;
    boolean carryFull, sackFilled, gameOver, showingMessage;
    Vector fireballs = new Vector();
    Vector carried = new Vector();
    private Random random = new Random();
    private Santa midlet;
    private Intro intro;
    private GameThread thread;

    /**
     * Publishes the screen size and font height through Santa's static fields before anything
     * reads them, resets the score, centres the player and starts the thread last, once every
     * field is set.
     */
    public GameCanvas(Santa theMidlet, Intro theIntro) {
        midlet = theMidlet;
        intro = theIntro;
        Santa.width = getWidth();
        Santa.height = getHeight();
        Santa.fontHeight = Font.getDefaultFont().getHeight();
        Score.score = 0;
        playerX = (Santa.width - images[14].getWidth()) / 2;
        thread = new GameThread(this);
        thread.start();
    }

    // one frame of play: the player walks, Santa walks and drops gifts, the gifts fall
    synchronized void generateFireballs() {
        frame++;
        // Clamped to the screen: with width 128 and a 16-pixel figure, x stays between 0 and 112,
        // moving 4 pixels a frame.
        playerX = Math.max(0, Math.min(Santa.width - images[14].getWidth(), playerX + direction * 4));
        // The step flips at either edge, so Santa's image bounces between x 0 and the screen width
        // minus its own width.
        santaX += santaStep;
        if (santaX <= 0 || santaX >= Santa.width - images[10].getWidth())
            santaStep = -santaStep;
        // About one frame in 30 drops a gift of type 5, 6 or 7, centred under Santa's image just
        // below the score line.
        if (random.nextInt(30) == 0) {
            Fireball gift = new Fireball();
            gift.x = santaX + (images[10].getWidth() - images[5].getWidth()) / 2;
            gift.y = Santa.fontHeight + images[10].getHeight();
            gift.type = 5 + random.nextInt(3);
            fireballs.addElement(gift);
        }
        int playerTop = Santa.height - images[14].getHeight();
        // Walking backwards lets removeElementAt drop an entry without skipping the next one.
        for (int i = fireballs.size() - 1; i >= 0; i--) {
            Fireball gift = (Fireball) fireballs.elementAt(i);
            gift.y += 3;
            int bottom = gift.y + images[gift.type].getHeight();
            // A gift is caught once its bottom reaches the player's top and the two overlap
            // sideways; while five are carried, gifts fall past him and cost a life at the bottom
            // edge.
            if (!carryFull && bottom >= playerTop && gift.x + images[gift.type].getWidth() > playerX
                    && gift.x < playerX + images[14].getWidth()) {
                fireballs.removeElementAt(i);
                carried.addElement(gift);
                carry = true;
                carryFull = carried.size() == 5;
            } else if (bottom >= Santa.height) {
                fireballs.removeElementAt(i);
                lives--;
            }
        }
    }

    void playMusic() {
        try {
            // Plays notes 72, 68, 64 and 60, each for 200 ms at volume 80 and started 250 ms
            // apart; any failure is printed and ends the tune.
            for (int note = 72; note >= 60; note -= 4) {
                Manager.playTone(note, 200, 80);
                Thread.sleep(250);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void setState(GameCanvas c, int state) {
        c.state = state;
    }

    static int getState(GameCanvas c) {
        return c.state;
    }

    static boolean isSackReached(GameCanvas c) {
        // The sack is drawn at the left edge, so the player reaches it once his x is less than the
        // sack image's width.
        return c.playerX < images[18].getWidth();
    }

    // pkg1 is worth 1, pkg2 2, pkg3 3
    static int getCarriedValue(GameCanvas c) {
        int value = 0;
        // Types 5, 6 and 7 give 3, 2 and 1, so carrying a 5 and a 7 is worth 3 + 1 = 4.
        for (int i = 0; i < c.carried.size(); i++)
            value += 8 - ((Fireball) c.carried.elementAt(i)).type;
        return value;
    }

    static void setCarryCount(GameCanvas c, int count) {
        c.carried.setSize(count);
    }

    static void setCarryFull(GameCanvas c, boolean full) {
        c.carryFull = full;
    }

    static void setSackFilled(GameCanvas c, boolean filled) {
        c.sackFilled = filled;
    }

    static int getFrameDelay(GameCanvas c) {
        return 50;
    }

    static void setGameOver(GameCanvas c, boolean over) {
        c.gameOver = over;
    }

    static void setShowingMessage(GameCanvas c, boolean showing) {
        c.showingMessage = showing;
    }

    static Santa getMidlet(GameCanvas c) {
        return c.midlet;
    }

    static Intro getIntro(GameCanvas c) {
        return c.intro;
    }

    public synchronized void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Santa.width, Santa.height);
        g.setColor(0);
        g.drawImage(images[0], 0, 0, TOP_LEFT);
        g.drawString(String.valueOf(Score.score), images[0].getWidth() + 2, 0, TOP_LEFT);
        // Lives are drawn from the right edge leftwards, each icon 2 pixels apart.
        for (int i = 1; i <= lives; i++)
            g.drawImage(images[8], Santa.width - i * (images[8].getWidth() + 2), 0, TOP_LEFT);
        g.drawImage(images[10 + frame / 4 % 2], santaX, Santa.fontHeight, TOP_LEFT);
        for (int i = 0; i < fireballs.size(); i++) {
            Fireball gift = (Fireball) fireballs.elementAt(i);
            g.drawImage(images[gift.type], gift.x, gift.y, TOP_LEFT);
        }
        g.drawImage(images[18], 0, Santa.height, BOTTOM_LEFT);
        if (sackFilled)
            g.drawImage(images[19], 0, Santa.height - images[18].getHeight(), BOTTOM_LEFT);
        // Carrying while walking right on the second step gives 6 + 2 * 2 + 1 = 11, so FIGURES[11]
        // = 15; the step changes every 2 frames.
        g.drawImage(images[FIGURES[(carry ? 6 : 0) + 2 * (direction + 1) + frame / 2 % 2]], playerX, Santa.height, BOTTOM_LEFT);
        if (showingMessage)
            g.drawString("Paused", Santa.width / 2, Santa.height / 2, Graphics.TOP | Graphics.HCENTER);
        if (gameOver)
            g.drawImage(images[20], Santa.width / 2, Santa.height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    // -1 for a key that walks left, 1 for one that walks right, else 0
    private int directionOf(int keyCode) {
        int action = getGameAction(keyCode);
        if (keyCode == KEY_NUM4 || action == LEFT)
            return -1;
        return keyCode == KEY_NUM6 || action == RIGHT ? 1 : 0;
    }

    protected void keyPressed(int keyCode) {
        int walk = directionOf(keyCode);
        // The flag is read before it flips: a showing message means the thread resumes, otherwise
        // it suspends, and the repaint shows or hides the text at once.
        if (keyCode == KEY_STAR) {
            if (showingMessage)
                thread.myResume();
            else
                thread.mySuspend();
            showingMessage = !showingMessage;
            repaint();
        } else if (walk != 0)
            direction = walk;
    }

    protected void keyReleased(int keyCode) {
        // Only releasing the key of the current direction stops the player, so pressing left
        // before releasing right keeps him walking left.
        if (directionOf(keyCode) == direction)
            direction = 0;
    }
}
