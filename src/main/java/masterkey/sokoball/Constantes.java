package masterkey.sokoball;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

public class Constantes {
	public static final int PIXELS_CELDA = 32; // Tamaño de las celdas en pixels. Ancho y alto.
	/**
	 * Set at runtime; zero until assigned.
	 */
	public static int ANCHO_PANTALLA;
	public static int ALTO_PANTALLA;
	public static final String TXT_EXTENSION = ".txt"; // Extension de los mapas para SokoBall.
	public static final String WORLD_EXTENSION = ".world"; // Extension de los ficheros de mundos.
	public static final String WORLDS_FILENAME = "worlds.dat"; // Nombre de los ficheros de mundos.
	public static final String THUMBS_FILENAME = "thumbs.dat"; // Nombre de los ficheros que guardan las imágenes de los mundos (thumbnails).
	/**
	 * Replay count that Progress.reset gives a player who starts over.
	 */
	public static final short START_REPLAYS = 3;
	/**
	 * Level that Progress.reset gives a player who starts over.
	 */
	public static final short START_PLAYER_LEVEL = 0;
	public static final boolean DECREMENT_REPLAYS = false; 
	public static final boolean REPLAYS_INFINITOS = true;
	public static final String MUSIC_COMODIN = "music";

	public static final String WORLDS_DIRECTORY = "worlds";
	public static final String WORLDSTXT_DIRECTORY = "worldstxt";

	public static final String BALLS_ID = "ball";
	public static final String FLOOR_ID = "suelo";
	public static final String CAJAS_ID = "caja";
	public static final String INMOVILIZADORES_ID = "inmov";
	public static final String EXITS_ID = "salida";
	public static final String WALL_ID = "borde";
	public static final String MASC_ID = "mascara";
	public static final String MASC_TRANSP_ID = "transp";
	public static final int COLOR_BLUE = Color.BLUE;


	/**
	 * Null until assigned.
	 */
	public static Typeface gameFont;

	  /**
	   * Four bytes per pixel, so one 32 by 32 cell takes 32 * 32 * 4 = 4096 bytes.
	   */
	  public static final Bitmap.Config config = Bitmap.Config.ARGB_8888; 
	  public static String fuentePrincipal = "croobie.ttf";
}
