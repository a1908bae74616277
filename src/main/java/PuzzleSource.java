/*
 * Single shared source of one puzzle and its solution as digit streams read from resource files.
 * load picks one of three files at random for the given difficulty and must be called before any
 * read. Each read method then returns one cell: 0 to 9 for a digit, -1 otherwise.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class PuzzleSource
{
    private static PuzzleSource instance=null;
    private Random random;
    private InputStream puzzleStream, solutionStream;

    public static PuzzleSource getInstance() {
        if (instance==null) {
            instance=new PuzzleSource();
        }
        return instance;
    }


    private PuzzleSource() {
        random=new Random();
    }

    public final void load(int difficulty) {
        // For difficulty 1 and rand 2 this opens "./res/12.dat" and "./res/s12.dat"; a missing
        // resource leaves that stream null.
        int rand = random.nextInt(3);
        puzzleStream = getClass().getResourceAsStream("./res/" + difficulty + "" + rand + ".dat");
        solutionStream = getClass().getResourceAsStream("./res/s" + difficulty + "" + rand + ".dat");
    }
    
    public final int readPuzzleDigit() {
        int c='-';
        try {
            // Only IOException is caught, so reading before load, or from a missing resource,
            // throws NullPointerException here.
            c=puzzleStream.read();
        }catch (IOException e) {
            e.printStackTrace();
        }
        // A '-', any other non-digit byte and the end-of-stream -1 all come out as -1, so callers
        // cannot tell them apart.
        if (c=='-') return -1;
        else if (c>='0' && c<='9') return c-'0';
        return -1;
    }

    public final int readSolutionDigit() {
        int c='-';
        try {
            c=solutionStream.read();
        }catch (IOException e) {
            e.printStackTrace();
        }
        if (c=='-') return -1;
        else if (c>='0' && c<='9') return c-'0';
        return -1;
    }
}
