/*
 * A static hub for sound effects, vibration and three user settings. inicializar must run first
 * with a Context that is an Activity: it loads 15 clips into a SoundPool, maps each SONIDO_
 * constant to its pool id, loads the saved settings and gets the vibrator. playSound and vibrar
 * respect the on/off flags. Progress.save reads modoPractica and writes nothing while it is true.
 */
package masterkey.sokoball;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

public final class Sonidos {
	static public final int SONIDO_BOCADILLO = 0;
	static public final int SONIDO_MOVERCAJA = 1;
	static public final int SONIDO_PASARPANTALLA = 2;
    static public final int SONIDO_CANDADO = 3;
    static public final int SONIDO_CLICK = 4;
    static public final int SONIDO_TOUCH = 5;
    static public final int SONIDO_HORN = 6;
    static public final int SONIDO_ABRIRPUERTA = 7;
    static public final int SONIDO_CERRARPUERTA = 8;    
    static public final int SONIDO_BLOOP = 9;
    static public final int SONIDO_FALLING = 10;
	static public final int SONIDO_STAR = 11;
	static public final int SONIDO_PLANET_SLIDE = 12;
	static public final int SONIDO_FAIL = 13;
	static public final int SONIDO_GOLD_STAR = 14;

	static private SoundPool soundpool;
    static private AudioManager  audiomanager;
    static private HashMap<Integer, Integer> soundpoolmap;
    
    static public String  VIBRACION_KEY = "Vibracion";
    static public boolean vibracionActivada = true;
    
    static public String  SONIDO_KEY = "Sonido";
    static public boolean sonidoActivado = true;    
    
    static public String MODO_PRACTICA_KEY = "Modo Practica";
    static public boolean modoPractica = false;
    
    
    static private SharedPreferences preferencias;
    
    static public Vibrator vibrador;
    static public int duracionVibracion= 100;

    static private void addSound(int index,int SoundID, Context context){
	  // SoundPool.load returns a sample id, stored under the game's own index so playSound can
	  // look it up.
	  soundpoolmap.put(index, soundpool.load(context, SoundID, 1));
	   	   
	}

    static public void playSound(int index){

    	   // An index of -1 plays nothing; any other index must be one of the constants added in
    	   // inicializar.
    	   if(sonidoActivado==true && index!=-1){
	 float streamVolumeCurrent = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
	 float streamVolumeMax     = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	 // Volume follows the music stream, for example 7 of 15 steps gives about 0.47 on both
	 // channels; priority 1, no loop, normal rate.
	 float volume              = streamVolumeCurrent / streamVolumeMax;
	 soundpool.play(soundpoolmap.get(index), volume, volume, 1, 0, 1f);
       }
      
    }
	   
	
	public static void inicializar(Context context){	
	
		// At most 4 sounds play at once on the music stream.
		soundpool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundpoolmap = new HashMap<Integer, Integer>(); 
	    audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	    
		addSound(SONIDO_BOCADILLO,R.raw.bocadillo,context);
		addSound(SONIDO_ABRIRPUERTA,R.raw.sonido_abrirpuerta,context);
		addSound(SONIDO_CERRARPUERTA,R.raw.sonido_cerrarpuerta,context);
		addSound(SONIDO_CANDADO,R.raw.sonido_candado,context);
		addSound(SONIDO_CLICK,R.raw.click,context);	
		addSound(SONIDO_HORN,R.raw.horn,context);	
		addSound(SONIDO_MOVERCAJA,R.raw.mover_caja,context);
		addSound(SONIDO_PASARPANTALLA,R.raw.sonido_salida,context);
		addSound(SONIDO_TOUCH,R.raw.touch,context);
		addSound(SONIDO_BLOOP,R.raw.bloop,context);
		addSound(SONIDO_FALLING,R.raw.falling,context);
		addSound(SONIDO_STAR,R.raw.sonido_star,context);
		addSound(SONIDO_PLANET_SLIDE,R.raw.sonido_planet_slide,context);
		addSound(SONIDO_FAIL,R.raw.sonido_fail,context);
		addSound(SONIDO_GOLD_STAR,R.raw.sonido_gold_star,context);
		
		// The Context is cast to Activity, and preferencias must be set before cargarPreferencias
		// reads it.
		preferencias = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
	    cargarPreferencias();
	
	    vibrador = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}		
	
	public static void botonPulsado(){
		vibrar(40);
		playSound(SONIDO_CLICK);		
	}

	public static void vibrar(int milisegundos) {
		// vibrador is set only in inicializar, so this must not run before it.
		if(vibracionActivada)vibrador.vibrate(milisegundos);		
	}

	public static void cargarPreferencias() {
		 // The current field values act as defaults, so keys that were never saved keep true, true
		 // and false.
		 sonidoActivado = preferencias.getBoolean(SONIDO_KEY, sonidoActivado);
		 vibracionActivada = preferencias.getBoolean(VIBRACION_KEY, vibracionActivada);
		 modoPractica = preferencias.getBoolean(MODO_PRACTICA_KEY, modoPractica);
	}

	public static void guardarPreferencias(){
		SharedPreferences.Editor editor = preferencias.edit();
		editor.putBoolean(SONIDO_KEY, sonidoActivado);
		editor.putBoolean(VIBRACION_KEY, vibracionActivada);
		editor.putBoolean(MODO_PRACTICA_KEY, modoPractica);
		// commit writes at once and returns whether it worked; that result is not checked.
		editor.commit();
	}
}
