/**
 * Runs the win animation for a SudokuCanvas: twenty repaints 300 ms apart, each redrawing random
 * cell colours while the game is won, then a two-second pause before the midlet's menu canvas is
 * shown.
 */
final class SplashThread extends Thread {

    private int time_left;
    private final SudokuCanvas owner;

    SplashThread(SudokuCanvas sudoku) {
        this.owner = sudoku;
        time_left = 20;
    }

    public final void run() {
        try {
            int t = time_left;
            while (t > 0) {
                sleep(300);
                owner.repaint();
                t--;
            }
            sleep(2000);
            owner.midlet.display.setCurrent(owner.midlet.menuCanvas);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
