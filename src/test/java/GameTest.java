/*
 * Drives a game on the emulated phone and checks what the board holds, against the puzzle and
 * solution resources and against candidates worked out here from each row, column and box. The
 * static helpers walk the menu to New Game at a chosen difficulty, read the canvas's cells,
 * solution, selection and state fields by reflection, and steer the selection with arrow keys.
 * Each test then presses keys or fires the canvas's own commands and asserts on those fields.
 * UnlockFormTest reuses newGame and playToTheDemoLimit, which start from whatever menu Phone.menu
 * brings up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    /** Chooses the difficulty in the menu, then New Game; returns the game board. */
    static SudokuCanvas newGame(int difficulty) {
        MainMidlet midlet = Phone.menu();
        MenuTest.selectItem(midlet, 1);
        // Each RIGHT press moves the menu's difficulty field one step, so the loop stops once it
        // equals the wanted value; a value the menu never reaches would loop forever.
        while ((Integer) Phone.field(midlet.menuCanvas, "difficulty") != difficulty) {
            Phone.keys(Phone.RIGHT);
        }
        // The selection sits on item 1 here, so UP moves it to item 0 and FIRE activates that
        // item.
        Phone.keys(Phone.UP, Phone.FIRE);
        assertTrue(Phone.current() instanceof SudokuCanvas);
        return (SudokuCanvas) Phone.current();
    }

    static ValueGate[][] cells(SudokuCanvas game) {
        return (ValueGate[][]) Phone.field(game, "cells");
    }

    static int[][] solution(SudokuCanvas game) {
        return (int[][]) Phone.field(game, "solution");
    }

    /** Moves the selection with the arrow keys; right steps selRow, down steps selCol. */
    static void select(SudokuCanvas game, int row, int col) {
        // Both loops rely on each press changing the field, wrapping round, so any row and column
        // from 0 to 8 is eventually reached.
        while ((Integer) Phone.field(game, "selRow") != row) {
            Phone.keys(Phone.RIGHT);
        }
        while ((Integer) Phone.field(game, "selCol") != col) {
            Phone.keys(Phone.DOWN);
        }
    }

    /** The digits that no other cell of the row, column or box holds. */
    static List<Integer> candidates(ValueGate[][] cells, int row, int col) {
        List<Integer> digits = new ArrayList<Integer>();
        for (int d = 1; d <= 9; d++) {
            boolean used = false;
            for (int i = 0; i < 9; i++) {
                // Each test skips the cell itself, so a digit already in the cell does not count
                // as a clash with itself.
                used |= i != col && cells[row][i].value == d;
                used |= i != row && cells[i][col].value == d;
                // Walks the 3x3 box with i: for row 4, col 7 and i = 5 this gives r = 3 + 1 = 4
                // and c = 6 + 2 = 8.
                int r = row / 3 * 3 + i / 3, c = col / 3 * 3 + i % 3;
                used |= (r != row || c != col) && cells[r][c].value == d;
            }
            if (!used) {
                digits.add(d);
            }
        }
        return digits;
    }

    static String board(SudokuCanvas game) {
        StringBuilder text = new StringBuilder();
        for (ValueGate[] row : cells(game)) {
            for (ValueGate cell : row) {
                // Empty cells hold -1 and print as "-", so the string lines up character for
                // character with the puzzle resources.
                text.append(cell.value == -1 ? "-" : "" + cell.value);
            }
        }
        return text.toString();
    }

    /** The index (row * 9 + col) of the first empty cell, or of the first given one. */
    static int first(ValueGate[][] cells, boolean empty) {
        int i = 0;
        // Stops at the first index whose emptiness matches the flag; the board must hold at least
        // one such cell, or the index runs past 80.
        while ((cells[i / 9][i % 9].value == -1) != empty) {
            i++;
        }
        return i;
    }

    /** Nine edits (the clear key) on an empty cell: the ninth reaches the demo limit. */
    static void playToTheDemoLimit(SudokuCanvas game) {
        int empty = first(cells(game), true);
        select(game, empty / 9, empty % 9);
        for (int move = 1; move <= 9; move++) {
            // The state stays 0 through the first eight clears, and the ninth switches it to 2.
            assertEquals(0, Phone.field(game, "gameState"));
            Phone.keys(Phone.CLEAR);
        }
        assertEquals(2, Phone.field(game, "gameState"));
    }

    @Test
    public void newGameShowsThePuzzleOfTheChosenDifficulty() {
        SudokuCanvas game = newGame(2);
        String board = board(game);
        int r = 0;
        // Tries the three Hard puzzle resources in turn until one matches the board; r is left at
        // 3 when none does.
        while (r < 3 && !game.midlet.readString("/res/2" + r + ".dat").equals(board)) {
            r++;
        }
        assertTrue("not a Hard puzzle: " + board, r < 3);
        // The solution resource shares the puzzle's index r, so the matching pair is read.
        String solution = game.midlet.readString("/res/s2" + r + ".dat");
        ValueGate[][] cells = cells(game);
        int[][] solved = solution(game);
        for (int i = 0; i < 81; i++) {
            // Only cells shown empty may be edited, and the canvas's solution must equal the
            // resource digit for digit.
            assertEquals(board.charAt(i) == '-', cells[i / 9][i % 9].enabled);
            assertEquals(solution.charAt(i) - '0', solved[i / 9][i % 9]);
        }
    }

    @Test
    public void digitsClearAndMarks() {
        SudokuCanvas game = newGame(0);
        ValueGate[][] cells = cells(game);
        int[][] solution = solution(game);
        // the box with the fewest empty cells is filled from the solution: marked solved
        int box = 0, fewest = 10;
        // Counts the empty cells of each box, keeping the first box with the fewest, so the fewest
        // keypresses complete it.
        for (int b = 0; b < 9; b++) {
            int empty = 0;
            for (int i = 0; i < 9; i++) {
                empty += cells[b / 3 * 3 + i / 3][b % 3 * 3 + i % 3].value == -1 ? 1 : 0;
            }
            if (empty < fewest) {
                box = b;
                fewest = empty;
            }
        }
        for (int i = 0; i < 9; i++) {
            int row = box / 3 * 3 + i / 3, col = box % 3 * 3 + i % 3;
            if (cells[row][col].value == -1) {
                // An empty cell starts unmarked; mark 2 after the box is full shows a solved box.
                assertEquals(0, cells[row][col].mark);
                select(game, row, col);
                Phone.keys('0' + solution[row][col]);
                assertEquals(solution[row][col], cells[row][col].value);
            }
        }
        for (int i = 0; i < 9; i++) {
            assertEquals(2, cells[box / 3 * 3 + i / 3][box % 3 * 3 + i % 3].mark);
        }
        // a digit repeated in a row is marked on both cells, and the clear key empties the cell
        int row = (box / 3 * 3 + 3) % 9, col = 0, given = 0;
        while (cells[row][col].value != -1) {
            col++;
        }
        while (cells[row][given].value == -1) {
            given++;
        }
        select(game, row, col);
        // Typing a given cell's digit into an empty cell of the same row makes a duplicate, which
        // both cells show as mark 1.
        Phone.keys('0' + cells[row][given].value);
        assertEquals(1, cells[row][col].mark);
        assertEquals(1, cells[row][given].mark);
        Phone.keys(Phone.CLEAR);
        assertEquals(-1, cells[row][col].value);
        assertEquals(0, cells[row][given].mark);
        // a given cell keeps its digit
        select(game, row, given);
        // The % binds first, so this types a different digit from 1 to 9: a solution of 9 gives
        // '0' + 0 + 1, the key '1', and 4 gives '5'.
        Phone.keys('0' + solution[row][given] % 9 + 1);
        assertEquals(solution[row][given], cells[row][given].value);
    }

    @Test
    public void hintsListTheCandidatesUntilNoneAreLeft() {
        SudokuCanvas game = newGame(0);
        ValueGate[][] cells = cells(game);
        int empty = first(cells, true);
        select(game, empty / 9, empty % 9);
        // The list prints as "[1, 4]"; dropping spaces and the brackets gives "1,4", the form the
        // hint text uses.
        String expected = candidates(cells, empty / 9, empty % 9).toString().replace(" ", "");
        expected = expected.substring(1, expected.length() - 1);
        Phone.keys(Phone.FIRE);
        assertEquals(expected, Phone.field(game, "hintText"));
        // FIRE on an empty cell shows its candidates and uses one hint, leaving 4; the HELP
        // command does the same.
        assertEquals(4, Phone.field(game, "hintsLeft"));
        Phone.command(Command.HELP);
        assertEquals(expected, Phone.field(game, "hintText"));
        assertEquals(3, Phone.field(game, "hintsLeft"));
        // a filled cell: no candidates, no cost
        int filled = first(cells, false);
        select(game, filled / 9, filled % 9);
        Phone.keys(Phone.FIRE);
        // A filled cell shows "x" and leaves the count at 3.
        assertEquals("x", Phone.field(game, "hintText"));
        assertEquals(3, Phone.field(game, "hintsLeft"));
        select(game, empty / 9, empty % 9);
        // Three more hints use up the count, and a fifth request shows "over!" instead.
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(0, Phone.field(game, "hintsLeft"));
        Phone.keys(Phone.FIRE);
        assertEquals("over!", Phone.field(game, "hintText"));
    }

    @Test
    public void fillCellFillsOnlyASingleCandidate() {
        SudokuCanvas game = newGame(0);
        ValueGate[][] cells = cells(game);
        int single = -1, several = -1;
        for (int i = 0; i < 81; i++) {
            if (cells[i / 9][i % 9].value == -1) {
                int n = candidates(cells, i / 9, i % 9).size();
                // Keeps the first empty cell with one candidate and the first with several; the
                // test needs the Easy puzzle to hold both kinds.
                single = n == 1 && single < 0 ? i : single;
                several = n > 1 && several < 0 ? i : several;
            }
        }
        select(game, several / 9, several % 9);
        // The ITEM command leaves a cell with several candidates empty but fills a single
        // candidate with its solution digit.
        Phone.command(Command.ITEM);
        assertEquals(-1, cells[several / 9][several % 9].value);
        select(game, single / 9, single % 9);
        Phone.command(Command.ITEM);
        assertEquals(solution(game)[single / 9][single % 9], cells[single / 9][single % 9].value);
    }

    @Test
    public void fillOneStepFillsTheSingleCandidatesInOnePass() {
        SudokuCanvas game = newGame(0);
        ValueGate[][] cells = cells(game);
        List<Integer> singles = new ArrayList<Integer>();
        int empty = 0;
        for (int i = 0; i < 81; i++) {
            if (cells[i / 9][i % 9].value == -1) {
                empty++;
                if (candidates(cells, i / 9, i % 9).size() == 1) {
                    singles.add(i);
                }
            }
        }
        Phone.command(Command.OK);
        int[][] solution = solution(game);
        int left = 0;
        for (int i = 0; i < 81; i++) {
            ValueGate cell = cells[i / 9][i % 9];
            left += cell.value == -1 ? 1 : 0;
            // Each cell is either still empty and was not a single before the pass, or holds its
            // solution digit.
            assertTrue(cell.value == -1 && !singles.contains(i) || cell.value == solution[i / 9][i % 9]);
        }
        // One pass fills at least every single counted beforehand, yet leaves some cells empty,
        // and the game goes on in state 0.
        assertTrue(left > 0 && left <= empty - singles.size());
        assertEquals(0, Phone.field(game, "gameState"));
    }

    @Test
    public void fillItSolvesTheBoardAndReturnsToTheMenu() {
        SudokuCanvas game = newGame(1);
        // The STOP command fills the whole board, marks every cell 2 and sets the state to 1.
        Phone.command(Command.STOP);
        ValueGate[][] cells = cells(game);
        int[][] solution = solution(game);
        for (int i = 0; i < 81; i++) {
            assertEquals(solution[i / 9][i % 9], cells[i / 9][i % 9].value);
            assertEquals(2, cells[i / 9][i % 9].mark);
        }
        assertEquals(1, Phone.field(game, "gameState"));
        // The game stays current for five seconds after this command and then gives way to the
        // menu within six more.
        Phone.command(Command.HELP); // a command after the win starts the win animation no second time
        Phone.sleep(5000);
        assertSame(game, Phone.current());
        Phone.waitFor("the menu after the win", 6000, () -> Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void theDemoLimitStopsEditsAndReturnsToTheMenu() {
        SudokuCanvas game = newGame(0);
        playToTheDemoLimit(game);
        ValueGate[][] cells = cells(game);
        int row = (Integer) Phone.field(game, "selRow"), col = (Integer) Phone.field(game, "selCol");
        // Past the demo limit even the right digit is refused, and the menu follows within five
        // seconds.
        Phone.keys('0' + solution(game)[row][col]);
        assertEquals(-1, cells[row][col].value);
        assertSame(game, Phone.current());
        Phone.waitFor("the menu after the demo limit", 5000, () -> Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void menuCommandReturnsToTheMenu() {
        newGame(1);
        Phone.command(Command.BACK);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    @Test
    public void exitCommandEndsTheMidlet() {
        SudokuCanvas game = newGame(1);
        Phone.command(Command.EXIT);
        // The bridge's current MIDlet changes once this one has ended.
        Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
