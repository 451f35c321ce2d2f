/*
 * Builds and shows AlertDialogs that hold inflated custom layouts, and renders gradient text views
 * into bitmaps. showWait runs a task on a worker thread, then closes the dialog and runs a
 * follow-up action through a Handler. The message-based overloads fill a GradientTextView and pass
 * the layout to showCustomDialog(Context, View), which closes itself after 2.5 seconds. Each
 * Handler binds to the calling thread's Looper, so these methods must be called from a thread that
 * has one, normally the UI thread.
 */
package masterkey.sokoball.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;

public class CustomDialog {

	// Muestra un mensaje de espera en el AlertDialog mientras se ejecuta runnable, y despues ejecuta post
	public static void showWait(
			final Activity context,
			final Runnable runnable,
			final Runnable post) {

		// The dialog is shown before setContentView so that AlertDialog's own layout is installed
		// first and does not replace the custom frame.
		final AlertDialog progress = new AlertDialog.Builder(context).create();
		progress.show();
		FrameLayout fl_custom = new FrameLayout(context);
		context.getLayoutInflater().inflate(R.layout.fl_custom_dialog, fl_custom);
		TextView tv = (TextView) fl_custom.findViewById(R.id.gtvCustomDialog);
		tv.setText(context.getResources().getString(R.string.wait));
		progress.setContentView(fl_custom);

		// handleMessage runs on the thread that created this Handler, so post runs there and not
		// on the worker thread.
		final Handler handler =new Handler(){
			
			public void handleMessage(Message msg){
				progress.hide();
				progress.dismiss();
				post.run();
			}
		};

		final Thread hilo=new Thread(new Runnable(){
			
			public void run(){
				runnable.run();
				// The message is sent only after runnable returns. If runnable throws, the dialog
				// stays open and post never runs.
				handler.sendEmptyMessage(0);
			}
		});
		hilo.start();
	}
	
	// Muestra el aviso de versión completa
	public static void showFullVersionAlert(Activity context) {
		FrameLayout fl_custom = (FrameLayout) context.getLayoutInflater().inflate(R.layout.fl_alert_dialog, null);
		GradientTextView tv = (GradientTextView)fl_custom.findViewById(R.id.gtvAlertDialog);
		// Limits the text to three quarters of the screen width; for example, 1080 pixels gives
		// 810.
		tv.setMaxWidth(3*Constantes.ANCHO_PANTALLA/4);
		tv.setText(context.getResources().getString(R.string.full_version_alert));
		showCustomDialog(context, fl_custom);
	}
	
	// Muestra mensaje de Alerta
	public static void showAlertDialog(Activity context, int msgId) {
		FrameLayout fl_custom = (FrameLayout) context.getLayoutInflater().inflate(R.layout.fl_alert_dialog, null);
		GradientTextView tv = (GradientTextView) fl_custom.findViewById(R.id.gtvAlertDialog);
		tv.setMaxWidth(3*Constantes.ANCHO_PANTALLA/4);
		tv.setText(context.getResources().getString(msgId));
		showCustomDialog(context, fl_custom);
	}
	
	// Muestra un mensaje en el AlertDialog
	public static void showCustomDialog(Activity context, int msgId) {
		FrameLayout fl_custom = (FrameLayout) context.getLayoutInflater().inflate(R.layout.fl_custom_dialog, null);
		GradientTextView tv = (GradientTextView) fl_custom.findViewById(R.id.gtvCustomDialog);
		tv.setMaxWidth(3*Constantes.ANCHO_PANTALLA/4);
		tv.setText(context.getResources().getString(msgId));
		// Delegates to the View overload, which dismisses the dialog itself after 2.5 seconds.
		showCustomDialog(context, fl_custom);
	}
	
	// Muestra un View en un AlertDialog durante 2,5 segundos
	public static void showCustomDialog(
			Context context,
			View view) {

		final AlertDialog progress = new AlertDialog.Builder(context).create();
		progress.show();
		progress.setContentView(view);

		final Handler handler =new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Dismissed, so its window is released; an activity that has gone already took
				// the window with it.
				if (progress.getWindow().getDecorView().getWindowToken() != null)
					progress.dismiss();
			}
		};

		final Thread hilo=new Thread(new Runnable(){
			long startTime;
			public void run(){
				startTime = System.currentTimeMillis();
				// Spins on the worker thread until 2500 ms have passed, which leaves the UI thread
				// free.
				while(System.currentTimeMillis()-startTime<2500) {}
				handler.sendEmptyMessage(0);
			}
		});
		hilo.start();
	}
	
	// Devuelve un bitmap con el item del menú especificado
	public static Bitmap getMenuItem(Context context, String msg) {
		TextView tv = getTextView(msg);
		// getTextView has already laid the view out, so getWidth and getHeight give the measured
		// size that the bitmap needs.
		Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Constantes.config);
		Canvas c = new Canvas(bitmap);
		tv.draw(c);
		return bitmap;
	}
	
	// Devuelve un GradientTextView ya medido y posicionado con el texto pasado
	public static TextView getTextView(String msg) {
		// Reads the static SokoBall.context, which must already be set before this is called.
		Context context = SokoBall.context;
		
		GradientTextView tv = new GradientTextView(context);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setGradientColors(context.getResources().getColor(R.color.dark_blue),context.getResources().getColor(R.color.light_blue));

		tv.setTextSize(context.getResources().getDimension(R.dimen.TEXT_DIALOG));
		tv.setText(msg);
		int p = (int)context.getResources().getDimension(R.dimen.MENU_ITEM_PADDING_HOR);
		tv.setPadding(p, 0, p, 0);
		tv.setMaxWidth(Constantes.ANCHO_PANTALLA);
		tv.setMaxHeight(Constantes.ALTO_PANTALLA);
		tv.measure(Constantes.ANCHO_PANTALLA,Constantes.ALTO_PANTALLA);
		// The layout uses the measured size, so the callers' getWidth and getHeight return
		// non-zero values.
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		
		return tv;
	}
}
