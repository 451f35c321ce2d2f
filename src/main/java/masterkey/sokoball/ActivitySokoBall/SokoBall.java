package masterkey.sokoball.ActivitySokoBall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityViewWorlds.Worlds;
import masterkey.sokoball.BillingHelper.IabHelper;
import masterkey.sokoball.BillingHelper.IabResult;
import masterkey.sokoball.BillingHelper.Inventory;
import masterkey.sokoball.BillingHelper.Security;
import masterkey.sokoball.BuildConfig;
import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Log;
import masterkey.sokoball.Progress;
import masterkey.sokoball.R;
import masterkey.sokoball.Sound.MusicHandlerV2;

/**
 * Splash activity. It sets the static state shared by the rest of the game, then hands over to the
 * start menu and finishes itself.
 */
public final class SokoBall extends Activity {
	public static MusicHandlerV2 mediaPlayer;
	public static Progress progreso;
	public static Worlds worlds;
	public static Activity context;
	public enum Version {
		LITE,
		FULL,
		DEVELOPER}
	public static Version version;

	@Override
	/** Action Event to be executed when a new activity is created */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Establecemos la aplicación sin título y a pantalla completa.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Para que cuando toquemos los botones de volumen afecte al volumen de
		// la música.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Si se trata de la versión DEVELOPER o la RELEASE
		if (BuildConfig.FLAVOR.contains("Developer")) {
			version = Version.DEVELOPER;
		}
		else {
			version = Version.LITE;
		}
		if ( BuildConfig.BUILD_TYPE.contains("DEBUG") ){
			Log.enabled = true;
		}
		else {
			Log.enabled = false;
		}

		// This runs before any layout is built, so Constantes holds the screen size and font
		// before other views read them.
		measureScreen(this);
		startInAppBilling();
		Constantes.gameFont = Typeface.createFromAsset(getAssets(), Constantes.fuentePrincipal);
		setContentView(R.layout.ll_splash_image); //Se carga el diseño con la imagen SplashScreen
		ImageView splashImageView = (ImageView) findViewById(R.id.iv_splash);
		splashImageView.setBackgroundResource(R.drawable.elpececito); // Fondo de la animación
		final AnimationDrawable frameAnimation = (AnimationDrawable) splashImageView.getBackground();
		// The animation is started from a posted Runnable because an AnimationDrawable does not
		// run if started while onCreate is still executing.
		splashImageView.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});

		// Creamos el Reproductor de música y cargamos la lista de temas incluidos en la carpeta raw.
		mediaPlayer = new MusicHandlerV2(context);
		mediaPlayer.loadPlayList(SystemMethods.getRawResourceIds(Constantes.MUSIC_COMODIN));

		// Lanzamos el SplashScreen para el resto de operaciones costosas en tiempo
		//a la vez que mantenemos la animacion
		new SplashScreen(this).execute();


	}

	/**
	 * The purchase check runs only after billing setup succeeds. If setup fails, version keeps the
	 * value chosen from the flavor.
	 */
	public void startInAppBilling() {
		// Inicializar la Librería de In-App Billing
		ActivityInAppBilling.mHelper = new IabHelper(this,
				Security.base64EncodedPublicKey);
		ActivityInAppBilling.mHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							Log.e("TAG",
									"Problem setting up In-app Billing: "
											+ result);
						} else {
							Log.e("TAG", "Everything ok");
							checkCompras();
						}
					}
				});
	}

	private void checkCompras() {
		// Developer builds never query purchases, so they are never downgraded to LITE.
		if (version == Version.DEVELOPER) {
			return;
		}
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				if (result.isSuccess()) {
					if (inventory.hasPurchase(ActivityInAppBilling.SKU_FULL)) {
						version = Version.FULL;
						Log.e("TAG", "Full Purchased");
					} else {
						Log.e("TAG", "Not Purchased anything");
						version = Version.LITE;
					}
				} else {
					Log.e("Error", "error inventario");
				}

			}

		};
		ActivityInAppBilling.mHelper.queryInventoryAsync(false, mGotInventoryListener);

	}


	/** Guarda en Constantes el tamaño de la pantalla en dp */
	public static void measureScreen(Activity context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Constantes.ANCHO_PANTALLA = (int) (displaymetrics.widthPixels / displaymetrics.density);
		Constantes.ALTO_PANTALLA = (int) (displaymetrics.heightPixels / displaymetrics.density);
	}

	//--------------------- Event starters----------------
	/** Create the menu activity */
	protected void iniciarSokoBall() {
		progreso = Progress.load();
	
		worlds = new Worlds(this);

		// Iniciamos la actividad principal
		Intent menuInicio = new Intent(this, ActivityMenuInicio.class);
		startActivity(menuInicio);
		finish();
	}



}
