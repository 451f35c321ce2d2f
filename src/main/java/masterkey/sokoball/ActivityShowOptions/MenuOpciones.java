/*
 * Builds the options panel from the ll_menu_options layout and ties its checkboxes to global
 * settings kept in static fields on Sonidos. The constructor inflates and looks up the views, then
 * init attaches the listeners. onAttachedToWindow copies the current Sonidos values into the boxes
 * each time the panel is shown. Sound and vibration changes update their flag, play the button
 * sound and persist through Sonidos.guardarPreferencias. Reset wipes the stored preferences and
 * the in-memory progress.
 */
package masterkey.sokoball.ActivityShowOptions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.BillingHelper.Prueba;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

public class MenuOpciones extends LinearLayout {
	private Activity activity;
	private Button reset;
	private CheckBox sonido;
	private CheckBox vibracion;
	private CheckBox desbloquearTodo;

	public MenuOpciones(Activity context) {
		super(context);
		this.activity = context;
		context.getLayoutInflater().inflate(R.layout.ll_menu_options, this);
		this.sonido = (CheckBox) findViewById(R.id.cbSound);
		this.sonido.setTypeface(Constantes.gameFont);
		// Each checkbox has its system click sound turned off, because the handlers play their own
		// through Sonidos.botonPulsado.
		this.sonido.setSoundEffectsEnabled(false);
		this.vibracion = (CheckBox) findViewById(R.id.cbVibrate);
		this.vibracion.setTypeface(Constantes.gameFont);
		this.vibracion.setSoundEffectsEnabled(false);
		this.desbloquearTodo = (CheckBox) findViewById(R.id.cbPractiseMode);
		this.desbloquearTodo.setTypeface(Constantes.gameFont);
		this.desbloquearTodo.setSoundEffectsEnabled(false);
		this.reset = (Button) findViewById(R.id.btReset);
		Button resetPurchases = (Button) findViewById(R.id.btResetPurchases);
		resetPurchases.setVisibility(View.INVISIBLE);
		resetPurchases.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Prueba();
				ActivityInAppBilling.borrarSKU();
				
			}
		});
		init();
	}

	private void init() {
		reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sonidos.botonPulsado();
				SharedPreferences.Editor editor = activity
						.getPreferences(Context.MODE_PRIVATE).edit();
				// getPreferences reads the file named after the host activity's class, so only
				// that file is wiped. commit writes it synchronously before progress is reset.
				editor.clear();
				editor.commit();
				SokoBall.progreso.reset();
			}
		});
		vibracion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vibracion.isChecked()) {
					Sonidos.vibracionActivada = true;
				} else
					Sonidos.vibracionActivada = false;

				Sonidos.botonPulsado();
				Sonidos.guardarPreferencias();
			}
		});
		sonido.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sonido.isChecked()) {
					Sonidos.sonidoActivado = true;
				} else
					Sonidos.sonidoActivado = false;
				Sonidos.botonPulsado();
				Sonidos.guardarPreferencias();
			}
		});
		// Unlike the other boxes, this one uses a checked-change listener, so it also fires on the
		// setChecked made in onAttachedToWindow.
		desbloquearTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only when the box differs from the stored mode. Restoring the saved state
				// on attach therefore shows no warning and leaves the world selection alone.
				if (Sonidos.modoPractica != desbloquearTodo.isChecked()) {
					if (desbloquearTodo.isChecked()) {
						CustomDialog.showAlertDialog(activity, R.string.practise_mode_warning);
					}

					Sonidos.modoPractica = desbloquearTodo.isChecked();
					Sonidos.botonPulsado();
					Sonidos.guardarPreferencias();
					// Every mode change clears the selected world.
					SokoBall.worlds.setSelected(null);
				}
				
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// setChecked does not trigger the onClick listeners, so syncing here plays no sound and
		// saves nothing.
		vibracion.setChecked(Sonidos.vibracionActivada);
		sonido.setChecked(Sonidos.sonidoActivado);
		desbloquearTodo.setChecked(Sonidos.modoPractica);
	}
	
}
