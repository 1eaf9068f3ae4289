/*
 * Runs the game loop on its own thread against a GameCanvas. Each pass waits while suspended,
 * clamps a negative score to zero, generates fireballs, and sets the canvas state to 5 when the
 * sack is reached (banking any carried value) or to 2 otherwise. It then repaints and sleeps out
 * the rest of the frame delay. The loop lasts while the canvas has lives; afterwards it marks game
 * over, plays music, pauses eight seconds and shows a HighScore form.
 */
import javax.microedition.lcdui.Canvas;

public class GameThread extends Thread {
    boolean suspendFlag;
    /**
     * Clears the pause flag and wakes the loop waiting on this thread's monitor; it is
     * synchronized because notify needs that monitor held.
     */
    public synchronized void myResume() {
        suspendFlag = false;
        notify();
    }
    /**
     * Takes effect when the loop next checks the flag at the start of a pass, not in the middle of
     * a frame.
     */
    public void mySuspend() {
        suspendFlag = true;
    }
    private final GameCanvas canvas;

    public GameThread(GameCanvas theCanvas) {
        canvas = theCanvas;
    }


    /**
     * Runs when the thread starts; a canvas that starts with no lives skips the loop and goes
     * straight to the game-over sequence.
     */
    public void run() {
        if (canvas.lives > 0) {
                do {
                    synchronized (this) {
                        while (suspendFlag) {
                            try {
                                wait();
                            } catch (InterruptedException ex) {
                                // ignored InterruptedException.
                            } 
                        }
                    } 
                    if (Score.score < 0)
                        Score.score = 0;
                    canvas.generateFireballs();
                    long start = System.currentTimeMillis();
    
                    // The state is recomputed every frame, so 5 lasts only while the sack stays
                    // reached.
                    GameCanvas.setState(canvas,GameCanvas.isSackReached(canvas) ? 5 : 2);
    
                    if (GameCanvas.getState(canvas) == 5) {
                        if (canvas.carry && GameCanvas.isSackReached(canvas)) {
                            // Clearing carry first means the carried value is added only once,
                            // even if the player stays at the sack on later frames.
                            canvas.carry = false;
                            Score.score = Score.score + GameCanvas.getCarriedValue(canvas);
                            GameCanvas.setCarryCount(canvas,0);
                            GameCanvas.setCarryFull(canvas,false);
                            GameCanvas.setSackFilled(canvas,true);
                        }
                    }
                    canvas.repaint();
                    canvas.serviceRepaints();
                    // calculate the delay to wait
                    long end = System.currentTimeMillis();
                    long d = end - start;
    
                    try {
                        // For example, a frame delay of 100 ms and a pass taking 30 ms gives a 70
                        // ms sleep; a pass longer than the delay does not sleep at all.
                        if (d < GameCanvas.getFrameDelay(canvas))
                            Thread.sleep(GameCanvas.getFrameDelay(canvas) - d);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                              
                } while (canvas.lives > 0);
                if(canvas.lives > 0){
                	return;
                }
                GameCanvas.setGameOver(canvas,true);
                canvas.repaint();
                canvas.serviceRepaints();
                GameCanvas.setShowingMessage(canvas,false);
                canvas.playMusic();
                try {
                    Thread.sleep(8000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else{
            	if(canvas.lives > 0){
                	return;
                }
                GameCanvas.setGameOver(canvas,true);
                canvas.repaint();
                canvas.serviceRepaints();
                GameCanvas.setShowingMessage(canvas,false);
                canvas.playMusic();
                try {
                    Thread.sleep(8000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        HighScore form;
        // A score only equal to the high score gets the game-over form (mode 1), not the form that
        // saves a name.
        if (Score.score > Score.highScore)
            form = new HighScore(GameCanvas.getMidlet(canvas),GameCanvas.getIntro(canvas), "Top score", 0);
        else 
            form = new HighScore(GameCanvas.getMidlet(canvas),GameCanvas.getIntro(canvas), "Game over",1);
        GameCanvas.getMidlet(canvas).display.setCurrent(form);
    }
}
