/*
 * A bubble showing the tap count for the current screen, rebuilt from screen.statsPantalla every
 * frame while it is visible: taps remaining when a limit is set, otherwise taps made, plus a
 * record line when default taps exist. setScreen must be called before control or disable run.
 * disable only works when the limit is -1, so a limited-tap counter stays on screen.
 */
package masterkey.sokoball.Texto;

import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.I;
import masterkey.sokoball.R;

public class BocadilloToques extends Bocadillo {

	/**
	 * Labels are read once when the class loads, each with a trailing space, so SokoBall.context
	 * must already be set.
	 */
	private static String stRecord = SokoBall.context.getResources().getString(R.string.txt_record) + " ";
	private static String stToques = SokoBall.context.getResources().getString(R.string.txt_toques) + " ";
	private static String stPuntos = SokoBall.context.getResources().getString(R.string.txt_puntos) + " ";
	private static String stRestantes = SokoBall.context.getResources().getString(R.string.txt_restantes) + " ";
	
	Screen screen;

	public BocadilloToques(){
		init();
	}

	public BocadilloToques(String texto){
		super(texto);
		init();
	}
	
	private void init(){
		setRunnable(new I.Runnable() {
			
			@Override
			public void run() {
				if (!isOffline()){
					String texto;
					// With a limit, e.g. 10 allowed and 3 taps made, it shows 7 remaining.
					if (screen.statsPantalla.getMaxTapsAllowed() >= 0){
						texto = stRestantes + String.valueOf(screen.statsPantalla.getMaxTapsAllowed() - screen.statsPantalla.getTaps());
					} else {
						texto = stToques + String.valueOf(screen.statsPantalla.getTaps());
					}
					if (screen.statsPantalla.getDefaultTaps() > 0){
						texto += "\n" + stRecord + getTapsDefaultString();
					}
					setText(texto);	
				}
			}
		});
	}

	public void setScreen(Screen screen){
		this.screen = screen;
	}
	
	private String getTapsDefaultString(){
		int best = this.screen.statsPantalla.getScreenBest();
		// A best of 0 is shown as a placeholder instead of a number.
		return best == 0 ? "- -" : "" + best;
	}
	
	@Override
	public void disable() {
		if (screen.statsPantalla.getMaxTapsAllowed() == -1){
			super.disable();
		}
	}
}
