/**
 * Waits three seconds on its own thread, then makes the midlet's display show the menu canvas; an
 * interruption only prints the trace.
 */
final class DelayedSwitchThread extends Thread
{
    private final SudokuCanvas game;

    DelayedSwitchThread(SudokuCanvas game) {
        this.game=game;
    }

    public final void run() {
        try {
            sleep(3000);
            game.midlet.display.setCurrent(game.midlet.menuCanvas);
        }catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
