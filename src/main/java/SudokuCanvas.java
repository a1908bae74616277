/*
 * Plays Sudoku on a full-screen MIDP canvas. The constructor loads a puzzle and its solution from
 * PuzzleSource, lays out 81 cells and registers six commands. Every keypad edit and cell-changing
 * command then calls refreshConflicts, checkSolved and repaint, in that order. gameState gates
 * keypad editing: 0 allows it, 1 means won and starts SplashThread, and 2 means the move limit ran
 * out. paint draws the board, marks and labels from the cells array and these fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SudokuCanvas extends Canvas implements CommandListener {

    /**
     * Package-visible so SplashThread can reach the midlet's display and menuCanvas when the win
     * animation ends.
     */
    final MainMidlet midlet;
    /**
     * Pixel width of one cell, recomputed in each paint as width / 11; for a 176 px screen that is
     * 16.0.
     */
    private double cellSize;
    /**
     * Selected cell (with selCol); the key handler wraps both indices so they stay within 0..8.
     */
    private int selRow = 0;
    private int selCol = 0;
    /**
     * Board cells indexed [row][col]; -1 marks an empty cell, and enabled is false for digits
     * given by the puzzle.
     */
    private ValueGate[][] cells;
    /**
     * Full solution read from PuzzleSource; checkBoxSolved compares against it and the Fill it!
     * command copies it into the board.
     */
    private int[][] solution;
    private String hintText = "";
    /**
     * 0 while playing, 1 once solved, 2 after the move limit stops input; keyPressed accepts
     * digits only in state 0.
     */
    private int gameState = 0;
    private int hintsLeft = 5;
    private Random random = new Random();
    private Thread splashThread;
    /**
     * Counted down by afterMove for each digit or clear key; the limit takes effect once it drops
     * below zero.
     */
    private int movesLeft = 8;
    /**
     * Read only in the constructor: stays true unless record 1 of the midlet's record store holds
     * 1, and while true the move limit applies.
     */
    private boolean unlocked = true;

    /**
     * Builds the board in a fixed order: reads the store flag, loads the puzzle, registers
     * commands, reads 81 puzzle digits and then 81 solution digits, and finally computes marks.
     */
    public SudokuCanvas(MainMidlet midlet, int difficulty) {
        setFullScreenMode(true);
        this.midlet = midlet;
        try {
            // Any store error leaves unlocked at true, so the move limit stays in force.
            if (midlet.recordStore.getNumRecords() > 0
                    && midlet.bytesToInt(midlet.recordStore.getRecord(1)) == 1) {
                unlocked = false;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // splash thread 
        splashThread = new SplashThread(this);
        // The digit reads below take no position, so which cell each value fills depends only on
        // call order: row by row, and column by column within a row.
        PuzzleSource.getInstance().load(difficulty);

        // commands
        try {
            // commandAction dispatches on the command type, so each of these six commands needs a
            // distinct type.
            this.setCommandListener(this);
            addCommand(new Command("Hint", Command.HELP, 1));
            addCommand(new Command("Fill Cell", Command.ITEM, 2));
            addCommand(new Command("Fill (one step)", Command.OK, 3));
            addCommand(new Command("Fill it!", Command.STOP, 4));
            addCommand(new Command("Exit", Command.EXIT, 5));
            addCommand(new Command("Menu", Command.BACK, 6));
        } catch (Exception err) {
            err.printStackTrace();
        }

        int row = 0;
        int col = 0;

        cells = new ValueGate[9][];
        // set positions
        for (row = 0; row < 9; row++) {
            int group_row = row / 3;
            cells[row] = new ValueGate[9];
            for (col = 0; col < 9; col++) {
                int group_col = col / 3;
                cells[row][col] = new ValueGate();
                // x grows with row and y with col, so row runs horizontally. Each box adds a 3 px
                // gap. With width 176, row 4 gives 16 + 64 + 3 = 83.
                cells[row][col].x = (int) (getWidth() / 11.0 + row * getWidth() / 11.0) + group_row * 3;
                // getHeight() / 20 is integer division and adds a top margin above the grid,
                // leaving room for the status line painted at that height.
                cells[row][col].y = (int) (getHeight() / 20 + getWidth() / 11.0 + col * getWidth() / 11.0) + group_col * 3;
                // set enabled
                int v = PuzzleSource.getInstance().readPuzzleDigit();
                cells[row][col].setValue(v);
                // A digit from the puzzle keeps the Fill it! command from overwriting it and gives
                // the cell a dark fill in paint.
                if (v != -1) {
                    cells[row][col].enabled = false;
                }
            }
        }

        // solution
        solution = new int[9][9];
        for (row = 0; row < 9; row++) {
            for (col = 0; col < 9; col++) {
                // Same row-then-column order as the puzzle cells, so solution[row][col] lines up
                // with cells[row][col].
                solution[row][col] = PuzzleSource.getInstance().readSolutionDigit();
            }
        }
        // Conflicts must be refreshed before checkSolved, because refreshConflicts resets every
        // mark to 0 and would erase the solved-box marks.
        refreshConflicts();
        checkSolved();
        // paint
        this.repaint();
    }

    public final void paint(Graphics g) {
        cellSize = this.getWidth() / 11.0;
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // selection
        g.setColor(100, 135, 40);
        g.fillRoundRect(cells[selRow][selCol].x + 1, cells[selRow][selCol].y + 1, (int) cellSize - 1, (int) cellSize - 1, 2, 2);
        // paint cells
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                g.setColor(155, 155, 200);

                // Disabled cells get a dark fill except when selected, so the green selection fill
                // drawn before this loop stays visible on them.
                if (((row == selRow && col == selCol) || cells[row][col].enabled)) {
                } else {
                    g.setColor(20, 20, 70);
                    g.fillRoundRect(cells[row][col].x + 1, cells[row][col].y + 1, (int) cellSize - 1, (int) cellSize - 1, 2, 2);
                    g.setColor(155, 155, 200);
                }
                // win effect
                if (gameState == 1) {
                    // New random colours on each repaint make the cells flicker while SplashThread
                    // keeps repainting.
                    g.setColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
                    g.fillRoundRect(cells[row][col].x + 1, cells[row][col].y + 1, (int) cellSize - 1, (int) cellSize - 1, 2, 2);
                    g.setColor(155, 155, 200);
                }

                // draw rect
                g.drawRoundRect(cells[row][col].x, cells[row][col].y, (int) cellSize - 1, (int) cellSize - 1, 2, 2);
                // Mark 0 is normal, 1 is a conflicting digit and 2 is a solved box.
                if (cells[row][col].mark == 0) {
                    g.setColor(255, 255, 255);
                } else if (cells[row][col].mark == 1) {
                    g.setColor(255, 155, 155);
                } else if (cells[row][col].mark == 2) {
                    g.setColor(155, 255, 155);
                }

                // Centres the digit horizontally on the cell and raises its top by half the font
                // height to centre it vertically; empty cells draw an empty string.
                g.drawString(cells[row][col].value == -1 ? "" : (cells[row][col].value + ""), (int) (cells[row][col].x + cellSize / 2.0), (int) (cells[row][col].y + cellSize / 2.0 - g.getFont().getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
            }
        }

        // labels
        g.setColor(200, 200, 200);
        g.drawString(hintsLeft + " Hints: " + hintText, getWidth() / 10, 17 * getHeight() / 20, Graphics.BOTTOM | Graphics.LEFT);

        if (gameState == 1) {
            g.drawString("Finished!", getWidth() / 2, getHeight() / 20, Graphics.HCENTER | Graphics.TOP);
        } else if (gameState == 2) {
            g.drawString("This is Demo version!", getWidth() / 2, getHeight() / 20, Graphics.HCENTER | Graphics.TOP);
        }

        // menu
        g.drawString("Menu", 19 * getWidth() / 20, getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Arrow codes move the selection in every state; digits, clear and fire are handled only while
     * gameState is 0.
     */
    protected final void keyPressed(int keyCode) {

        // navigation keys
        switch (keyCode) {
            // The -3 and -4 codes change selRow, which moves the selection sideways because x
            // grows with the row; -1 and -2 change selCol and move it vertically. Adding 9 before
            // % turns 0 - 1 into 8.
            case -4:
                selRow = (selRow + 1) % 9;
                repaint();
                break;
            case -3:
                selRow = (selRow - 1 + 9) % 9;
                repaint();
                break;
            case -2:
                selCol = (selCol + 1) % 9;
                repaint();
                break;
            case -1:
                selCol = (selCol - 1 + 9) % 9;
                repaint();
                break;
        }

        if (gameState == 0) {
            switch (keyCode) {
                case -8: // clear key
                    cells[selRow][selCol].setValue(-1);
                    afterMove();
                    break;
                case -5: // fire key
                    // hint
                    showHint();
                    repaint();
                    break;
                case KEY_NUM0:
                    // KEY_NUM0..KEY_NUM9 are consecutive, so subtracting KEY_NUM0 gives the digit. 0
                    // is stored as 0, not as the empty marker -1.
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM1:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM2:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM3:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM4:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM5:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM6:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM7:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM8:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
                case KEY_NUM9:
                    cells[selRow][selCol].setValue(keyCode - KEY_NUM0);
                    afterMove();
                    break;
            }
        }
    }

    /**
     * Runs after each keypad edit: charges the move, then refreshes conflict marks, checks for a
     * win and repaints.
     */
    private void afterMove() {
        // check (demo mode)
        movesLeft--;
        // Starting from 8, the ninth edit brings movesLeft to -1; that edit still stands, and
        // gameState 2 then blocks further keypad edits, so this path starts the thread once.
        if (movesLeft < 0 && unlocked) {
            gameState = 2;
            Thread thread = new DelayedSwitchThread(this);
            thread.start();
        }
        refreshConflicts();
        checkSolved();
        repaint();
    }

    protected final void keyReleased(int keyCode) {
    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
    }

    /**
     * Unlike keypad input, commands are not gated by gameState or the move limit.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        switch (cmd.getCommandType()) {
            case Command.BACK: {
                midlet.display.setCurrent(midlet.menuCanvas);
                break;
            }
            case Command.EXIT: {
                midlet.destroyApp(true);
                break;
            }
            // Copies the solution into every enabled cell, overwriting player entries as well as
            // empty cells, while disabled cells keep their values.
            case Command.STOP: {
                for (int row = 0; row < 9; row++) {
                    for (int col = 0; col < 9; col++) {
                        if (cells[row][col].enabled) {
                            cells[row][col].value = solution[row][col];
                        }
                    }
                }
                refreshConflicts();
                checkSolved();
                repaint();
                break;
            }
            case Command.HELP: {
                showHint();
                refreshConflicts();
                checkSolved();
                repaint();
                break;
            }
            // One pass in row-major order; a cell filled early in the pass already counts when
            // later cells get their candidates, so one step can fill a chain of cells.
            case Command.OK: {
                for (int row = 0; row < 9; row++) {
                    for (int col = 0; col < 9; col++) {
                        if (cells[row][col].value == -1) {
                            autoFillSingle(row, col);
                        }
                    }
                }
                refreshConflicts();
                checkSolved();
                repaint();
                break;
            }
            // Acts only on an empty selected cell; with more than one candidate nothing changes
            // and no refresh runs.
            case Command.ITEM: {
                if (cells[selRow][selCol].value == -1) {
                    autoFillSingle(selRow, selCol);
                    refreshConflicts();
                    checkSolved();
                    repaint();
                }
                break;
            }
        }
    }

    /**
     * Recomputes every conflict mark from scratch: clears all marks, then sets mark 1 on both
     * cells of each equal pair of digits within a box, a column or a row.
     */
    private void refreshConflicts() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                cells[r][c].mark = 0;
            }
        }

        // find conflicts
        markBoxConflicts(0, 0);
        markBoxConflicts(3, 0);
        markBoxConflicts(6, 0);
        markBoxConflicts(0, 3);
        markBoxConflicts(3, 3);
        markBoxConflicts(6, 3);
        markBoxConflicts(0, 6);
        markBoxConflicts(3, 6);
        markBoxConflicts(6, 6);

        // column conflicts
        for (int col = 0; col < 9; col++) {
            // Each pair is compared once, since the partner always starts below, so the last row
            // needs no outer pass.
            for (int row = 0; row < 8; row++) {
                if (cells[row][col].value != -1) {
                    for (int otherRow = row + 1; otherRow < 9; otherRow++) {
                        if (row != otherRow) {
                            if (cells[otherRow][col].value != -1) {
                                if (cells[row][col].value == cells[otherRow][col].value) {
                                    cells[row][col].mark = 1;
                                    cells[otherRow][col].mark = 1;
                                }
                            }
                        }
                    }
                }
            }
        }

        // row conflicts
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 8; c++) {
                if (cells[r][c].value != -1) {
                    for (int otherCol = c + 1; otherCol < 9; otherCol++) {
                        if (c != otherCol) {
                            if (cells[r][otherCol].value != -1) {
                                if (cells[r][c].value == cells[r][otherCol].value) {
                                    cells[r][c].mark = 1;
                                    cells[r][otherCol].mark = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks duplicates within the 3x3 box whose top-left cell is (offset_row, offset_col); every
     * ordered pair is visited, so each equal pair is seen twice, which only repeats the same
     * marks.
     */
    private void markBoxConflicts(int offset_row, int offset_col) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (cells[offset_row + r][offset_col + c].value != -1) {
                    for (int otherTile_r = 0; otherTile_r < 3; otherTile_r++) {
                        for (int otherTile_c = 0; otherTile_c < 3; otherTile_c++) {
                            if (!(offset_row + r == offset_row + otherTile_r && offset_col + c == offset_col + otherTile_c)) {
                                if (cells[offset_row + otherTile_r][offset_col + otherTile_c].value != -1) {
                                    if (cells[offset_row + r][offset_col + c].value == cells[offset_row + otherTile_r][offset_col + otherTile_c].value) {
                                        cells[offset_row + r][offset_col + c].mark = 1;
                                        cells[offset_row + otherTile_r][offset_col + otherTile_c].mark = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the digits 1 to 9 not already used in the cell's box, column or row; an occupied
     * cell gets an empty list. Example: a row holding 1,2,3, a column holding 4,5 and a box
     * holding 6,7 leave 8,9.
     */
    private ObjectList getCandidates(int row, int col) {
        ObjectList candidates = new ObjectList();
        candidates.addInteger(1);
        candidates.addInteger(2);
        candidates.addInteger(3);
        candidates.addInteger(4);
        candidates.addInteger(5);
        candidates.addInteger(6);
        candidates.addInteger(7);
        candidates.addInteger(8);
        candidates.addInteger(9);

        final int inner_row = row % 3;
        final int inner_col = col % 3;
        if (cells[row][col].value != -1) {
            // is not free
            candidates.clear();
        } else {
            // 3 * (row / 3) is the first row of the cell's box; for row 5 it is 3, so rows 3 to 5
            // are scanned.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    if (!(inner_row == r && inner_col == c)) {
                        if (cells[3 * (row / 3) + r][3 * (col / 3) + c].value != -1) {
                            candidates.remove(new Integer(cells[3 * (row / 3) + r][3 * (col / 3) + c].value));
                        }
                    }
                }
            }

            for (int i = 0; i < 9; i++) {
                if (row != i) {
                    if (cells[i][col].value != -1) {
                        candidates.remove(new Integer(cells[i][col].value));
                    }
                }
            }
            for (int i = 0; i < 9; i++) {
                if (col != i) {
                    if (cells[row][i].value != -1) {
                        candidates.remove(new Integer(cells[row][i].value));
                    }
                }
            }
        }
        return candidates;
    }

    /**
     * Shows the candidates of the selected cell in hintText and spends one hint, unless there are
     * no candidates or no hints left.
     */
    private void showHint() {
        if (hintsLeft > 0) {
            ObjectList list = getCandidates(selRow, selCol);
            // show the hint
            hintText = "";
            for (int i = 0; i < list.size(); i++) {
                hintText += (list.get(i) + ",");
            }
            // Every candidate adds a trailing comma, so any non-empty list gives length at least
            // 2: candidates 2 and 7 build "2,7," which becomes "2,7".
            if (hintText.length() > 1) {
                hintText = hintText.substring(0, hintText.length() - 1);
            } else if (list.size() == 0) {
                // No candidates, which includes an occupied cell: the increment cancels the
                // decrement below, so no hint is spent.
                hintsLeft++;
                hintText = "x";
            }
            hintsLeft--;
        } else {
            hintText = "over!";
        }
    }

    /**
     * Marks every fully correct box with mark 2 and returns whether all nine boxes match the
     * solution; on the first such result it sets gameState 1 and starts the win animation.
     */
    private boolean checkSolved() {
        boolean solved = true;
        // boxes
        if (!checkBoxSolved(0, 0)) {
            solved = false;
        }
        if (!checkBoxSolved(3, 0)) {
            solved = false;
        }
        if (!checkBoxSolved(6, 0)) {
            solved = false;
        }
        if (!checkBoxSolved(0, 3)) {
            solved = false;
        }
        if (!checkBoxSolved(3, 3)) {
            solved = false;
        }
        if (!checkBoxSolved(6, 3)) {
            solved = false;
        }
        if (!checkBoxSolved(0, 6)) {
            solved = false;
        }
        if (!checkBoxSolved(3, 6)) {
            solved = false;
        }
        if (!checkBoxSolved(6, 6)) {
            solved = false;
        }

        // finish
        if (solved) {
            // A thread starts only once: a command after the win keeps the running animation.
            if (gameState != 1) {
                gameState = 1;
                splashThread.start();
            }
            return true;
        }
        return false;
    }

    /**
     * Compares the 3x3 box at the given top-left corner with the solution; only when all nine
     * cells match are they marked 2.
     */
    private boolean checkBoxSolved(int offset_row, int offset_col) {
        boolean done = true;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (cells[offset_row + r][offset_col + c].value != solution[offset_row + r][offset_col + c]) {
                    done = false;
                    // Leaves only the inner loop; later rows still run, but done stays false.
                    break;
                }
            }
        }
        if (done) {
            // solved effect
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    cells[offset_row + r][offset_col + c].mark = 2;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fills a cell only when exactly one candidate remains and reports whether it did; an occupied
     * cell has no candidates and is left alone.
     */
    private boolean autoFillSingle(int row, int col) {
        ObjectList list = getCandidates(row, col);
        if (list.size() == 1) {
            cells[row][col].value = ((Integer) list.get(0)).intValue();
            return true;
        }
        return false;
    }

}
