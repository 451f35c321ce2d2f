/*
 * Manages the speech-bubble banners drawn over the game screen: it builds each bubble's view from
 * a layout and a message, keeps the live bubbles in one list, and passes each drawing frame, touch
 * release and screen rotation on to them. prepararPantalla sets up a fresh list for each puzzle,
 * with a title bubble, a touch counter and the puzzle's own positioned hints in Spanish or
 * English. The show methods build their bubble once and re-enable it on later calls, while the add
 * methods build a new bubble on every call. Both kinds go into the same list that onDraw walks.
 */
package masterkey.sokoball.Texto;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficosHandler;
import masterkey.sokoball.R;

public final class Texto {
	/**
	 * Static, so it is shared by every instance. While it stays true, each onDraw call enables the
	 * no-balls alert again.
	 */
	public static boolean noSokoBallsFlag = false;
	private Activity context;
	private ArrayList<Bocadillo> bocadillos;
	/**
	 * These defaults are replaced in the constructor by initMaxSizes.
	 */
	private int bannerMaxWidht = 200;
	private int bannerMaxHeight = 200;
	/**
	 * The four bubbles below are created lazily by their show methods and cleared by
	 * prepararPantalla.
	 */
	private Bocadillo upgradeVersion;
	private Bocadillo sinSolucion;
	private Bocadillo noSlideFinger;
	private Bocadillo noSokoBalls;

	public Texto(Activity originActivity) {
		bocadillos = new ArrayList<Bocadillo> ();
		context = originActivity;
		initMaxSizes();
	}

	private void add (Bocadillo nuevo) {
		// Locks on this instance. The direct add in prepararPantalla and the loops in onDraw,
		// onTouch and giraPantalla do not take this lock.
		synchronized (this) {
			bocadillos.add (nuevo);
		}
	}

	private void initMaxSizes() {
	   	// Multiplying before dividing keeps the integer result exact enough: a width of 800 gives
	   	// 2400 / 4 = 600. Writing 3 / 4 first would truncate to 0.
	   	bannerMaxWidht = Constantes.ANCHO_PANTALLA * 3 / 4;
	   	bannerMaxHeight = Constantes.ALTO_PANTALLA;
	}

	public void onDraw (Canvas c) {
		if (noSokoBallsFlag)	showNoSokoBalls();
		// Bubbles are drawn in list order, so later additions are painted on top of earlier ones.
		for (Bocadillo boc : bocadillos) {
			boc.control (c);
		}
	}

	/**  Si el usuario ha tocado el texto, llamar al onTouch del bocadillo **/
	public boolean onTouch (MotionEvent event) {
		// Starts as true, so any event other than a finger release, and any release outside every
		// bubble, is still reported as consumed.
		boolean consumed = true;
		if (event.getAction() == MotionEvent.ACTION_UP){
			float x = event.getX(); float y = event.getY(); //Coordenadas del dedo que toca
			for (Bocadillo boc : bocadillos) {
				// Only the first bubble in list order whose bounds hold the release point gets the
				// event. Overlapping bubbles behind it are never asked.
				if (boc.getBounds().contains(x, y)) {
					consumed = boc.onTouch (event);
					break;
				}
			}
		}
		return (consumed);
	}
	
	//Cada uno de los bocadillos se gira
	public void giraPantalla(){
		for (Bocadillo boc : bocadillos) {
			boc.giraPantalla();
		}
	}

	public void prepararPantalla(Screen estePuzzle, GraficosHandler graficos) {
		// Replaces the list rather than clearing it, so bubbles added before this call are no
		// longer drawn or receive touches. The reused bubbles are built again into the new list.
		bocadillos = new ArrayList<Bocadillo> ();
		upgradeVersion = sinSolucion = noSlideFinger = noSokoBalls = null;

		Bocadillo bocadilloPantalla = new Bocadillo();
			bocadilloPantalla.setContentView(getCustomView (estePuzzle.getName()));
			bocadilloPantalla.setLayout(Bocadillo.CENTER, Bocadillo.CENTER);
			bocadilloPantalla.setVelocidad(20, 0, 20, 0);
			bocadilloPantalla.setTimeLenght(1000);
			bocadilloPantalla.enable();
		add (bocadilloPantalla);

		BocadilloToques bocadilloToques = new BocadilloToques();
			bocadilloToques.setContentView (context.getLayoutInflater().inflate(R.layout.fl_custom_dialog, null));
			bocadilloToques.setScreen(estePuzzle);
			// getDimensionPixelSize rounds the dimension to whole pixels, while the vertical
			// margin below uses getDimensionPixelOffset, which truncates. The two can differ by
			// one pixel.
			int HOR = SokoBall.context.getResources().getDimensionPixelSize(R.dimen.PANEL_MARGIN_HOR);
			int VER = SokoBall.context.getResources().getDimensionPixelOffset(R.dimen.PANEL_MARGIN_VER);
			bocadilloToques.setMargins(0, VER, HOR, 0);
			bocadilloToques.setLayout(Bocadillo.FAR, Bocadillo.CLOSE);
			bocadilloToques.setVelocidad(40, 0, -40, 0);
			bocadilloToques.enable();
		bocadillos.add (bocadilloToques);

		// Copies the puzzle's array into a new list, so addAll below adds the same bubble objects
		// without tying the list to that array.
		ArrayList<BocadilloCoordenadas> bocs = new ArrayList<BocadilloCoordenadas> (Arrays.asList (estePuzzle.getBocadillos()));
		
		// Any language other than Spanish, including a missing match, falls through to the English
		// hint text.
		boolean spanish = "es".equals(context.getResources().getConfiguration().locale.getLanguage());
		for (final BocadilloCoordenadas bocadillo : bocs) {
			if (spanish){
			  bocadillo.setContentView(getCustomView (bocadillo.getText(0)));
			  bocadillo.setGraficos(graficos);
			}
			else {
			  bocadillo.setContentView(getCustomView (bocadillo.getTextEn(0)));
			  bocadillo.setGraficos(graficos);
			}
		}
		bocadillos.addAll (bocs);

		// The offsets are static, so every positioned hint bubble shares the board offsets of the
		// most recently prepared graphics handler.
		BocadilloCoordenadas.addX = graficos.addX;
		BocadilloCoordenadas.addY = graficos.addY;
	}

	/**
	 * Unlike the other builders, this banner starts with empty text and is not enabled. The caller
	 * gets the instance and decides its content and when to show it.
	 */
	public Bocadillo getSolutionBanner() {
		Bocadillo banner = new Bocadillo ("");
		banner.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_CLOSE);
		banner.setVelocidad(20, 0, 20, 0);
		add (banner);
		return banner;
	}

	public void showUpgradeVersion() {
		// Builds the bubble only on the first call after each prepararPantalla. Later calls just
		// enable the same instance again, so the alert never stacks.
		if (upgradeVersion == null) {
			upgradeVersion = new Bocadillo();
			upgradeVersion.setContentView(getAlertView (context.getResources().getString (R.string.full_version_alert)));
			upgradeVersion.setTimeLenght(2500);
			upgradeVersion.setVelocidad(40, 0, 40, 0);
			add (upgradeVersion);
		}
		upgradeVersion.enable();
	}

	public void showNoSolutionBanner() {
		if (sinSolucion == null) {
			sinSolucion = new Bocadillo ();
			sinSolucion.setContentView(getCustomView (context.getString (R.string.pantalla_sin_solucion)));
			sinSolucion.setVelocidad(20, 0, 20, 0);
			sinSolucion.setTimeLenght(2000);
			add (sinSolucion);
		}
		sinSolucion.enable();
	}

	public void showNoSlideAlert() {
		if (noSlideFinger == null) {
			noSlideFinger = new Bocadillo();
			noSlideFinger.setContentView(getAlertView (SokoBall.context.getResources().getString (R.string.no_slide_alert)));
			noSlideFinger.setLayout(Bocadillo.CENTER, Bocadillo.CENTER);
			// The nonzero speed sits in the second and fourth slots here, unlike the banners
			// above, which use the first and third.
			noSlideFinger.setVelocidad(0, 20, 0, -20);
			noSlideFinger.setTimeLenght(1000);
			add (noSlideFinger);
		}
		noSlideFinger.enable();
	}
	public void showNoSokoBalls() {
	  if (noSokoBalls == null) {
	      noSokoBalls = new Bocadillo ();
	      noSokoBalls.setContentView(getAlertView (SokoBall.context.getResources().getString (R.string.no_sokoballs_left)));
	      noSokoBalls.setLayout(Bocadillo.CENTER, Bocadillo.CENTER);
	      noSokoBalls.setVelocidad(0, 20, 0, -20);
	      noSokoBalls.setTimeLenght(2000);
	      add (noSokoBalls);
	  }
	  noSokoBalls.enable();
	}

	/**
	 * Each call creates a new bubble, so repeated messages appear as separate, stacked banners.
	 */
	public void addBocadilloGeneral(String string) {
	  	 Bocadillo nuevo = new Bocadillo();
	  	 nuevo.setContentView(getCustomView (string));
	  	 nuevo.setVelocidad(20, 0, 20, 0);
	  	 nuevo.setTimeLenght(2000);
	  	 nuevo.enable();
	  	 add (nuevo);
	}

	/**
	 * No time length is set, unlike the general banner, so this bubble keeps whatever duration
	 * Bocadillo uses by default.
	 */
	public void addBocadilloDemasiadosToques() {
	  	 Bocadillo nuevo = new Bocadillo();
	  	 nuevo.setContentView(getAlertView( SokoBall.context.getResources().getString (R.string.txt_demasiados_toques)));
	  	 nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER);
	  	 nuevo.setVelocidad(0, 10, 0, -10);
	  	 nuevo.enable();
	  add (nuevo);
	}

	public void addBocadilloSilverStar_1() {
		Bocadillo nuevo = new Bocadillo();
		nuevo.setContentView(getCustomView ( SokoBall.context.getResources().getString (R.string.pantalla_superada_1)));
	  	nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_CLOSE);
	  	nuevo.setVelocidad(20, 0, 20, 0);
	  	nuevo.enable();
	  add(nuevo);
	}
	public void addBocadilloSilverStar_2() {
		Bocadillo nuevo = new Bocadillo();
	  	nuevo.setContentView(getCustomView ( SokoBall.context.getResources().getString (R.string.pantalla_superada_2)));
	  	nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_CLOSE);
	  	// The three silver-star banners share a layout but differ in speed values: the first slot
	  	// here is -20 where the first banner has 20.
	  	nuevo.setVelocidad(-20, 0, 20, 0);
	  	nuevo.enable();
	  add (nuevo);
	}
	public void addBocadilloSilverStar_3() {
		Bocadillo nuevo = new Bocadillo();
	  	nuevo.setContentView(getCustomView ( SokoBall.context.getResources().getString (R.string.pantalla_superada_3)));
	  	nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_CLOSE);
	  	nuevo.setVelocidad(0, 20, 0, -20);
	  	nuevo.enable();
	  add (nuevo);
	}

	public void addBocadilloGoldenStar() {
		Bocadillo nuevo = new Bocadillo();
	  	nuevo.setContentView(getCustomView ( SokoBall.context.getResources().getString (R.string.pantalla_superada_golden_star)));
	  	nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_CLOSE);
	  	nuevo.setVelocidad(0, 20, 0, -20);
	  	nuevo.enable();
	  add (nuevo);
	}
	
	
	public void addBocadilloNivelDesbloqueado() {
		Bocadillo nivelDesbloqueado = new Bocadillo ();
			nivelDesbloqueado.setContentView (getCustomView (SokoBall.context.getResources().getString (R.string.subir_nivel)));
			nivelDesbloqueado.setLayout(Bocadillo.CENTER, Bocadillo.CENTER);
			nivelDesbloqueado.setVelocidad(0, -20, 0, 20);
			nivelDesbloqueado.enable ();
		add (nivelDesbloqueado);
	}

	public void addBocadilloNuevoRecord() {
		Bocadillo nuevo = new Bocadillo();
		nuevo.setContentView(getCustomView ( SokoBall.context.getResources().getString (R.string.nuevo_record)));
			nuevo.setLayout(Bocadillo.CENTER, Bocadillo.CENTER_FAR);
			nuevo.setVelocidad(0, 20, 0, -20);
			nuevo.setTimeLenght(2000);
			nuevo.enable();
		add (nuevo);
	}

	/**
	 * The view is inflated without a parent, so the root view's layout parameters from the XML are
	 * not applied. The text is capped at three quarters of the screen width and at the full screen
	 * height.
	 */
	public View getCustomView (String message) {
		LayoutInflater li = context.getLayoutInflater();
		View view = li.inflate(R.layout.fl_custom_dialog, null);

		TextView tv = (TextView) view.findViewById(R.id.gtvCustomDialog);
			tv.setText(message);
			tv.setMaxHeight(bannerMaxHeight);
			tv.setMaxWidth(bannerMaxWidht);

		return (view);
	}

	/**
	 * Same as getCustomView, but it inflates the alert layout and its own text view id, giving
	 * warnings a different look with the same size limits.
	 */
	public View getAlertView (String message) {
		LayoutInflater li = context.getLayoutInflater();
		View view = li.inflate(R.layout.fl_alert_dialog, null);

		TextView tv = (TextView) view.findViewById(R.id.gtvAlertDialog);
			tv.setText(message);
			tv.setMaxHeight(bannerMaxHeight);
			tv.setMaxWidth(bannerMaxWidht);

		return (view);
	}
}
