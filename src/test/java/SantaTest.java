/*
 * Drives the game end to end through its screens: one MIDlet instance is started once and shared
 * by all tests, and each test begins back on the intro form. Helpers fire commands by label, wait
 * for screen changes, place gifts and read painted pixels. Commands are reached through
 * Displayable's getCommands and getCommandListener by reflection, and game tests read and change
 * the canvas's package fields directly, taking its lock where a running frame could touch the gift
 * list. Scores and the record store carry over from test to test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The MIDlet runs in MicroEmulator without a window; the tests use its screens as the host would.
public class SantaTest {
    static Santa santa;
    static Intro intro;
    GameCanvas game;

    @Before
    public void showIntro() throws Exception {
        // The static fields keep the started MIDlet, so the emulator boots only for the first test
        // in the JVM.
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Santa)) {
            Headless.main(new String[] {"--usesystemclassloader", "Santa"});
            santa = (Santa) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> santa.display.getCurrent() instanceof Intro);
            intro = (Intro) santa.display.getCurrent();
        }
        show(intro);
    }

    @After
    public void pauseGame() {
        // Pauses a running game with the same star key a player uses, so its canvas stops moving
        // while later tests run.
        if (game != null && !game.showingMessage)
            game.keyPressed(Canvas.KEY_STAR);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 1500 tries, about 15 seconds, then asserts the condition
        // once more so a timeout fails the test.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    // Display.setCurrent is queued: asking again for the current screen could undo a later change
    static Displayable show(Displayable screen) throws InterruptedException {
        if (santa.display.getCurrent() != screen)
            santa.display.setCurrent(screen);
        waitFor(() -> santa.display.getCurrent() == screen);
        return screen;
    }

    static Object call(String method, Displayable screen) throws Exception {
        // Looks the no-argument method up as declared on Displayable itself and opens it with
        // setAccessible.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(screen);
    }

    static Displayable press(String label, Class next) throws Exception {
        Displayable screen = santa.display.getCurrent();
        // Every command with the label is fired through the screen's listener; waiting for a
        // screen of class next then covers the queued screen change.
        for (Object command : (Vector) call("getCommands", screen))
            if (((Command) command).getLabel().equals(label))
                ((CommandListener) call("getCommandListener", screen)).commandAction((Command) command, screen);
        waitFor(() -> next.isInstance(santa.display.getCurrent()));
        return santa.display.getCurrent();
    }

    static String text(Displayable form, int item) {
        return ((StringItem) ((Form) form).get(item)).getText();
    }

    void play() throws Exception {
        game = (GameCanvas) press("Play", GameCanvas.class);
        synchronized (game) {
            // Clears gifts dropped before the test takes over, under the canvas lock that
            // generateFireballs also holds.
            game.fireballs.removeAllElements();
        }
    }

    // a gift of the given kind above the player, dy pixels higher
    void drop(int type, int dy) {
        Fireball gift = new Fireball();
        gift.type = type;
        gift.x = game.playerX;
        // The gift starts at the player's x, 12 + dy pixels above his top edge, so it falls into
        // him unless the carry is full; dy steps of 12 stack gifts one above another.
        gift.y = Santa.height - GameCanvas.images[14].getHeight() - 12 - dy;
        game.fireballs.addElement(gift);
    }

    static int colour(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    int shown(int x, int y) {
        // Paints into an offscreen image of screen size so single pixels can be read back.
        Image screen = Image.createImage(Santa.width, Santa.height);
        game.paint(screen.getGraphics());
        return colour(screen, x, y);
    }

    void assertFigure(int... figures) {
        // Samples one pixel inside the drawn figure and passes if it matches the top-left pixel
        // colour of any candidate image.
        int shown = shown(game.playerX + 8, Santa.height - 12);
        for (int figure : figures)
            if (shown == colour(GameCanvas.images[figure], 0, 0))
                return;
        fail("figure " + Integer.toHexString(shown));
    }

    @Test
    public void startShowsIntroWithItsMenu() throws Exception {
        assertSame(GameCanvas.images[9], ((ImageItem) intro.get(0)).getImage());
        assertEquals("powered by Mobilix", text(intro, 1));
        assertEquals("(c)2001 Nordwind Games d.o.o.", text(intro, 2));
        String labels = "";
        for (Object command : (Vector) call("getCommands", intro))
            labels += ((Command) command).getLabel() + ",";
        assertEquals("Play,Top score,Help,About,Exit,", labels);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndReturnToIntro() throws Exception {
        assertTrue(((Alert) press("Help", Alert.class)).getString().contains("Use * key to pause."));
        press(Alert.DISMISS_COMMAND.getLabel(), Intro.class);
        assertTrue(((Alert) press("About", Alert.class)).getString().startsWith("Santa v1.001\n"));
        press(Alert.DISMISS_COMMAND.getLabel(), Intro.class);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        press("Exit", Displayable.class);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != santa);
    }

    @Test
    public void savedTopScoreSurvivesARestartAndShowsInTheAlert() throws Exception {
        Score.score = 5;
        // The first save stores an empty name; the second, Bob with 40, must overwrite it.
        assertEquals("Congratulations!\nScore: 5", text(show(new HighScore(santa, intro, "Top score", 0)), 0));
        press("save", Intro.class);
        Score.score = 40;
        HighScore form = new HighScore(santa, intro, "Top score", 0);
        ((TextField) form.get(1)).setString("Bob");
        show(form);
        press("save", Intro.class);
        // Clearing the fields first means the alert can only show what getHighScore read back from
        // the store.
        Score.name = "";
        Score.highScore = 0;
        Score.getHighScore();
        assertEquals("Bob : 40", ((Alert) press("Top score", Alert.class)).getString());
        press(Alert.DISMISS_COMMAND.getLabel(), Intro.class);
    }

    @Test
    public void cancelAndContinueReturnToIntroAndStoreNothing() throws Exception {
        Score.getHighScore();
        int top = Score.highScore;
        // Ten above the stored top score, so both forms have a score worth saving.
        Score.score = top + 10;
        show(new HighScore(santa, intro, "Top score", 0));
        press("cancel", Intro.class);
        Displayable form = show(new HighScore(santa, intro, "Game over", 1));
        assertTrue(text(form, 0).endsWith("\n\nYour score: " + (top + 10)));
        press("continue", Intro.class);
        Score.getHighScore();
        assertEquals(top, Score.highScore);
    }

    @Test
    public void playStartsANewGameWhereSantaDropsAllThreeGifts() throws Exception {
        Score.score = 7;
        play();
        assertEquals(0, Score.score);
        assertEquals(3, game.lives);
        // Many lives keep missed gifts from ending the game while the test runs extra frames
        // itself.
        game.lives = 1000;
        int santaX = game.santaX;
        // santaX changes only in generateFireballs, so this shows frames advancing without the
        // test's help.
        waitFor(() -> game.santaX != santaX);
        boolean[] seen = new boolean[8];
        // Each poll runs one more frame and marks the type of every gift in flight, until types 5,
        // 6 and 7 have all appeared.
        waitFor(() -> {
            game.generateFireballs();
            synchronized (game) {
                for (int i = 0; i < game.fireballs.size(); i++)
                    seen[((Fireball) game.fireballs.elementAt(i)).type] = true;
            }
            return seen[5] && seen[6] && seen[7];
        });
        Fireball gift = (Fireball) game.fireballs.lastElement();
        int y = gift.y;
        waitFor(() -> gift.y > y);
    }

    @Test
    public void keysMoveThePlayerToTheEdgesAndTurnHim() throws Exception {
        play();
        game.keyPressed(Canvas.KEY_NUM6);
        waitFor(() -> game.playerX == Santa.width - GameCanvas.images[14].getWidth());
        // Accepts either right-facing figure, with or without a carried gift, on either walking
        // step.
        assertFigure(2, 13, 4, 15);
        // Left is pressed before right is released, so the release leaves him walking left.
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        game.keyReleased(Canvas.KEY_NUM6);
        waitFor(() -> game.playerX == 0);
        assertFigure(1, 12, 3, 16);
    }

    @Test
    public void caughtGiftsAreCarriedUpToFiveAndAMissedOneCostsALife() throws Exception {
        play();
        // Six type-7 gifts 12 pixels apart: the first five are caught and fill the carry, so the
        // sixth falls past and costs one life.
        for (int i = 0; i < 6; i++)
            drop(7, 12 * i);
        waitFor(() -> game.lives == 2);
        assertTrue(game.carry);
        assertEquals(5, game.carried.size());
    }

    @Test
    public void giftsCarriedToTheSackScoreTheirValueAndEmptyTheCarry() throws Exception {
        play();
        drop(5, 0);
        drop(7, 12);
        waitFor(() -> game.carried.size() == 2);
        // Walking left reaches the sack: a type 5 and a type 7 score 3 + 1 = 4, then a type 6 adds
        // 2.
        game.keyPressed(Canvas.KEY_NUM4);
        waitFor(() -> Score.score == 4);
        assertFalse(game.carryFull || game.carry);
        // The filled-sack image now shows near the bottom-left corner.
        assertEquals(colour(GameCanvas.images[19], 0, 0), shown(2, Santa.height - 26));
        drop(6, 0);
        waitFor(() -> Score.score == 6);
    }

    @Test
    public void starPausesAndResumes() throws Exception {
        play();
        game.keyPressed(Canvas.KEY_STAR);
        // The first sleep lets a frame already under way finish before the count is taken.
        Thread.sleep(200);
        int frame = game.frame;
        Thread.sleep(300);
        assertEquals(frame, game.frame);
        assertTrue(game.showingMessage);
        game.keyPressed(Canvas.KEY_STAR);
        waitFor(() -> game.frame > frame);
        assertFalse(game.showingMessage);
    }

    @Test
    public void thePhonePausingAndResumingTheMidletKeepsTheGame() throws Exception {
        play();
        Image art = GameCanvas.images[9];
        // Pausing and restarting through the host must keep the same canvas current and leave the
        // loaded images in place.
        MIDletBridge.getMIDletAccess(santa).pauseApp();
        MIDletBridge.getMIDletAccess(santa).startApp();
        Thread.sleep(300);
        assertSame(game, santa.display.getCurrent());
        assertSame(art, GameCanvas.images[9]);
    }

    @Test
    public void lastLifeLostEndsTheGameWithTheTopScoreForm() throws Exception {
        play();
        game.lives = 1;
        // One above the top score, so the ending is expected to offer the Top score form.
        Score.score = Score.highScore + 1;
        // A full carry lets the gift fall past the player and take his last life.
        game.carryFull = true;
        drop(5, 0);
        waitFor(() -> game.gameOver);
        assertEquals(colour(GameCanvas.images[20], 0, 0), shown(Santa.width / 2, Santa.height / 2));
        waitFor(() -> santa.display.getCurrent() instanceof HighScore);
        assertEquals("Top score", santa.display.getCurrent().getTitle());
    }
}
