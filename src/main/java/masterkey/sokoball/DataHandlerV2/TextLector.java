/*
 * Reads a text asset line by line and splits it into level screens, where each run of consecutive
 * lines containing '#' is one screen and a line containing ';' right after it gives the screen's
 * name. Each screen's characters between the first and last '#' of a line become floor, box, ball
 * and fixer cells of a ScreenStructure, with the column as x and the line within the screen as y.
 * The constructor does all the parsing, so getEsquemes and getNames only read the parsed list and
 * return entries in the same order. An IOException while reading is swallowed, leaving only the
 * lines read before it.
 */
package masterkey.sokoball.DataHandlerV2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TextLector
{
    private static final String INMOVILIZADOR = ".";
    private static final String BORDE = "#";
    private static final String BOLA = "@";
    private static final String BOLA_INM = "+";
    private static final String CAJA = "$";
    private static final String CAJA_INM = "*";
    private static final String COMMENT = ";";
    private String[] lines;
    /**
     * Parsed screens in file order; index i here matches index i of both getEsquemes and getNames.
     */
    private ArrayList<TextoScreen> screens = new ArrayList<>();
    /**
     * Cursor into lines shared by detectScreens and screenDetected, which moves it forward past
     * each screen it consumes.
     */
    private int line = 0;

    public TextLector(Context context, String filename)
    {
        detectLines(context, filename);
        detectScreens();
    }

    public ScreenStructure[] getEsquemes()
    {
        ArrayList<ScreenStructure> esquemes = new ArrayList<>();
        // Each call runs addAutomaticExits again on the same ScreenStructure instances.
        for(TextoScreen screen : screens)
            esquemes.add(screen.getEsqueme());
        return esquemes.toArray(new ScreenStructure[esquemes.size()]);
    }

    public String[] getNames()
    {
        String[] names = new String[screens.size()];
        for(int i=0; i<screens.size(); i++)
        {
            names[i] = screens.get(i).name;
        }
        return names;
    }

    private void detectLines(Context context, String filename)
    {
        BufferedReader reader = null;
        ArrayList<String> lines = new ArrayList<>();
        try
        {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            String mLine = reader.readLine();
            while(mLine != null)
            {
                lines.add(mLine);
                mLine = reader.readLine();
            }
        }
        catch (IOException e) { }
        finally
        {
            if (reader != null)
            {
                try { reader.close(); } catch (IOException e) { }
            }
        }
        this.lines = lines.toArray(new String[lines.size()]);
    }

    private void detectScreens()
    {
        line = 0;
        // After screenDetected returns, line points at the first non-border line, so the increment
        // below skips it; for "####", "#@ #", "####", "; One" the three wall lines form the screen
        // and the name line is stepped over.
        while(line < lines.length)
        {
            if(lines[line].contains(BORDE))
                screenDetected();
            line++;
        }
    }

    private void screenDetected()
    {
        ArrayList<String> screenLines = new ArrayList<>();
        while(line < lines.length && lines[line].contains(BORDE))
        {
            screenLines.add(lines[line]);
            line++;
        }
        String name = "";
        // Only the line directly after the screen is checked for a name; otherwise the name stays
        // the empty string.
        if(line < lines.length && lines[line].contains(COMMENT))
        {
            // Every ';' is removed but surrounding spaces stay, so "; One" gives the name " One".
            name = lines[line].replace(COMMENT, "");
        }
        screens.add(new TextoScreen(screenLines.toArray(new String[screenLines.size()]), name));
    }

    private class TextoScreen
    {
        ScreenStructure struct = new ScreenStructure();
        private String name;
        String[] lines;

        TextoScreen(String[] lines, String name)
        {
            this.name = name;
            // The cell coordinates come from the loop index below, so y is relative to the
            // screen's own first line.
            this.lines = lines.clone();
            for(int line=0; line<lines.length; line++)
                processLine(line);
        }

        private void processLine(int line)
        {
            int first = lines[line].indexOf(BORDE);
            // A line with a single '#' has first equal to last, so it yields no cells.
            int last = lines[line].lastIndexOf(BORDE);
            for(int i=first+1; i<last; i++)
            {
                String caracter = Character.toString(lines[line].charAt(i));
                // Each interior character that is not '#' is floor, a space included; the symbol
                // then adds a box, ball or fixer on top. For "  #@$ #" first is 2 and last is 6,
                // giving a ball at x 3, a box at x 4 and plain floor at x 5.
                if(!caracter.equals(BORDE))
                {
                    struct.addFloor(i, line);
                    if(caracter.equals(CAJA))
                        struct.addBox(i, line);
                    else if(caracter.equals(BOLA))
                        struct.addBall(i, line, 0);
                    else if(caracter.equals(INMOVILIZADOR))
                        struct.addFixer(i, line);
                    else if(caracter.equals(CAJA_INM))
                    {
                        struct.addBox(i, line);
                        struct.addFixer(i, line);
                    }
                    else if(caracter.equals(BOLA_INM))
                    {
                        struct.addBall(i, line, 0);
                        struct.addFixer(i, line);
                    }
                }
            }
        }

        public ScreenStructure getEsqueme()
        {
            struct.addAutomaticExits();
            return struct;
        }
    }
}
