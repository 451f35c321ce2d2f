/*
 * Draws a speech-bubble bitmap that slides onto the screen to a target spot, waits there, then
 * slides off, and acts as a touchable overlay. The bitmap is rendered either from a plain text
 * through CustomDialog's TextView with a rounded border, or from an attached View. Text, max size,
 * margins, layout and speed changes all recompute the target and hidden start points through
 * setCoords. A frame loop must call control every frame: it first runs the optional per-frame
 * runnable, then advances the state machine offline, appearing, waiting, disappearing, offline,
 * and draws the bitmap. enable starts the cycle; disable, an expired time length or a handled
 * touch ends it.
 */
package masterkey.sokoball.Texto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.BitmapEffects;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.Common.I;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

public class Bocadillo implements I.Touchable {

	/**
	 * Slots per axis: the free space between the margins is split into four steps, so CLOSE sits
	 * on the near margin, CENTER half way and FAR against the far margin.
	 */
	public static final int CLOSE = 0;	// 1/5
	public static final int CENTER_CLOSE = 1;	// 2/5
	public static final int CENTER = 2;	// 3/5
	public static final int CENTER_FAR = 3;	// 4/5
	public static final int FAR = 4;	// 5/5
	
	private static final int STATE_OFFLINE = 0;
	private static final int STATE_APARECIENDO = 1;
	private static final int STATE_WAITING = 2;
	private static final int STATE_DESAPARECIENDO = 3;
	
	/**
	 * Static, so one maximum size is shared by every bubble; setMaxSize only accepts values within
	 * the screen size.
	 */
	private static int widthMax;
	private static int heightMax;
	
	private Bitmap bitmap;
	private String text = "";
	private Rect margins = new Rect(0,0,0,0);
	private Point layout = new Point(CENTER, CENTER);
	/**
	 * Pixels added to the position each frame while entering; the default moves 5 px right per
	 * frame.
	 */
	private Point vectorMovimiento = new Point(5, 0);
	/**
	 * Pixels added each frame while leaving, applied from wherever the bubble is until it is fully
	 * off screen.
	 */
	private Point vectorMovimientoSalida = new Point(5,0);
	/**
	 * Milliseconds to stay in the waiting state; -1 means stay until disabled or touched.
	 */
	private int timeLenght = -1;
	private int backgroundColor = Color.WHITE;
	private int textColor = Color.BLUE;
	/**
	 * Moment the waiting state began, set only when a time length is active.
	 */
	private long horaStart;
	private View view;
	
	private int state = STATE_OFFLINE;
	
	//Coordenadas donde es dibujado
	private Point posicion = new Point(0,0);
	
	//Donde está minimizado (escondido)
	private Point posicionInicial = new Point(0, 0);
	
	//donde está expandido completamente
	private Point posicionFinal = new Point(0,  0);
	
	/**
	 * Run at the start of every control call, even while offline, so it can decide when to enable
	 * the bubble or refresh its text.
	 */
	private I.Runnable runnable;
	/**
	 * Touches are consumed only when this is set.
	 */
	private I.Runnable onTouchRunnable;
	
	public Bocadillo(){
		init("");
	}
	
	public Bocadillo(String texto){
		init(texto);
	}
	
	private void init(String texto){
		setMaxSize(2*Constantes.ANCHO_PANTALLA/3, Constantes.ALTO_PANTALLA/2);
		setText(texto);
	}
	
	public void setContentView(View view){
		this.view = view;
		makeBitmap();
		setCoords();
	}
	
	public void reset(){
		
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		// True lets the event pass on; only an ACTION_UP while waiting with a touch runnable set
		// is consumed, running it and starting the exit slide.
		boolean pasaEvento = true;
		if (onTouchRunnable != null){
			if (event.getAction() == MotionEvent.ACTION_UP && state == STATE_WAITING){
				onTouchRunnable.run();
				state = STATE_DESAPARECIENDO;
				pasaEvento = false;
			}
		}
		return pasaEvento;
	}

	@Override
	public boolean onLongTouch(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public RectF getBounds() {
		// Bounds follow the current drawn position, so they move with the bubble during its
		// slides.
		return new RectF(posicion.x, posicion.y, posicion.x + bitmap.getWidth(), posicion.y + bitmap.getHeight());
	}

	public void enable(){
		// Only an offline bubble restarts from the hidden start point; calling this while visible
		// or moving has no effect.
		if (state == STATE_OFFLINE){
			posicion.set(posicionInicial.x, posicionInicial.y);
			state = STATE_APARECIENDO;
		}
	}
	
	public void disable(){
		// Starts the exit slide from the current position, even in the middle of the entry slide.
		if (state != STATE_OFFLINE)
			state = STATE_DESAPARECIENDO;
	}
	
	public boolean isOffline(){
		return (state == STATE_OFFLINE);
	}

	public final void control(Canvas c){
		// Runs before the offline check so a runnable that calls enable gets the bubble moving in
		// the same frame.
		if (runnable != null)
			runnable.run();
		
		if (state != STATE_OFFLINE){
			controlMovimiento();
			c.drawBitmap(bitmap, posicion.x, posicion.y, null);
		}
		
	}
	
	public void setRunnable(I.Runnable runnable){
		this.runnable = runnable;
	}
	
	public void setOnTouchRunnable(I.Runnable runnable){
		this.onTouchRunnable = runnable;
	}

	public void setText(String texto){
		// Rebuilds only when the string changes, so calling setText every frame with the same
		// string causes no redraw.
		if (!text.equals(texto)) {
			text = texto;
			if (view != null){
				// With a content view, the text goes into its gtvCustomDialog TextView and the
				// whole view is re-rendered; otherwise a standalone TextView is built from the
				// string.
				TextView tv = (TextView) view.findViewById(R.id.gtvCustomDialog);
				tv.setText(texto);
				makeBitmap();
				
			} else {
				makeBitmap(texto);
			}
			
			setCoords();
		}
	}
	
	public String getText(){
		return text;
	}
	
	public int getTimeLenght() {
		return timeLenght;
	}

	public void setTimeLenght(int milsecs) {
		// Any negative value is normalised to -1, meaning no time limit.
		if (milsecs < 0){
			timeLenght = -1;
		} else {
			this.timeLenght = milsecs;
		}
	}

	public void setMaxSize(int width, int height){
		// A value outside 0 to the screen size keeps the old limit; the bitmap and coordinates are
		// rebuilt either way.
		if (width >= 0 && width <= Constantes.ANCHO_PANTALLA){
			widthMax = width;
		}
		
		if (height >= 0 && height <= Constantes.ALTO_PANTALLA){
			heightMax = height;
		}
		
		makeBitmap(text);
		setCoords();
	}
	
	public void setLayout(int layoutH, int layoutV){
		// An out-of-range slot is ignored for that axis only.
		if (layoutH >=0 && layoutH <= FAR){
			this.layout.x = layoutH;
		}
		
		if (layoutV >=0 && layoutV <= FAR){
			this.layout.y = layoutV;
		}
		
		setCoords();
	}
	
	public Point getLayout(){
		return new Point(layout);
	}
	
	public void setMargins(int left, int top, int right, int bottom){
		// A negative side is ignored, so -1 leaves that margin unchanged.
		if (left >= 0){
			margins.left = left;
		}
		if (top >= 0){
			margins.top = top;
		}
		if (right >= 0){
			margins.right = right;
		}
		if (bottom >= 0){			
			margins.bottom = bottom;
		}
		setCoords();
	}
	
	public void setVelocidad(int velEntradaX, int velEntradaY, int velSalidaX, int velSalidaY){
		// A zero vector would leave the start-point search in setCoords looping forever; a
		// full-screen step instead puts the bubble on its target in one frame, since the first
		// move lands exactly there.
		if (velEntradaX == 0 && velEntradaY == 0){
			vectorMovimiento.set(Constantes.ANCHO_PANTALLA, Constantes.ALTO_PANTALLA);	//para que lo dibuje directamente en el destino
		} else {
			vectorMovimiento.set(velEntradaX, velEntradaY);
		}

		if (velSalidaX == 0 && velSalidaY == 0){
			vectorMovimientoSalida.set(Constantes.ANCHO_PANTALLA, Constantes.ALTO_PANTALLA);	//para que lo dibuje directamente en la salida
		} else {
			vectorMovimientoSalida.set(velSalidaX, velSalidaY);
		}
		
		setCoords();
	}
	
	public int[] getVelocidad(){
		// Order is entry x, entry y, exit x, exit y; serialization relies on it.
		int[] vel = {vectorMovimiento.x, vectorMovimiento.y, vectorMovimientoSalida.x, vectorMovimientoSalida.y};
		return vel;
	}
	
	public void setTextColor(int color){
		this.textColor = color;
		makeBitmap(text);
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
		makeBitmap(text);
	}

	/**
	 * Recomputes the coordinates from the current screen size after a rotation.
	 */
	public void giraPantalla() {
		setCoords();
	}
	
	/**
	 * Target x for width 800, bitmap 200 and margins 10 and 10: each step is (800-200-20)/4=145,
	 * so CENTER gives 2*145+10=300 and FAR gives 800-200-10=590. The start point walks back from
	 * the target by the entry vector until fully off screen, so the bubble enters along its own
	 * direction: from 300 with step 20 it takes 25 steps to reach -200.
	 */
	private void setCoords(){
		//establecemos las coordenadas finales
		// Columnas
		if (layout.x == FAR){
			posicionFinal.x = Constantes.ANCHO_PANTALLA - bitmap.getWidth() -  margins.right;	
		} else {	
			int fragmentoH = (Constantes.ANCHO_PANTALLA - bitmap.getWidth() - margins.left - margins.right)/4;
			posicionFinal.x = layout.x * fragmentoH + margins.left;
		}
		
		// Filas
		if (layout.y == FAR){
			posicionFinal.y = Constantes.ALTO_PANTALLA - bitmap.getHeight() -  margins.bottom;	
		} else {	
			int fragmentoV = (Constantes.ALTO_PANTALLA - bitmap.getHeight() - margins.top - margins.bottom)/4;
			posicionFinal.y = layout.y * fragmentoV + margins.top;
		}
		
		//Establecemos las coordenadas iniciales
		int tempX = posicionFinal.x;
		int tempY = posicionFinal.y;
		posicionInicial.set(tempX, tempY);
		while (!desaparecido(posicionInicial)){
			tempX -= vectorMovimiento.x;
			tempY -= vectorMovimiento.y;
			posicionInicial.set(tempX, tempY);
		}
		
		// A bubble already waiting snaps to the new target; a moving one continues from its
		// current position.
		if (state == STATE_WAITING){
			posicion.x = posicionFinal.x;
			posicion.y = posicionFinal.y;
		}
	}
	
	private boolean desaparecido(Point pos){
		// True only when the bitmap lies wholly outside the screen on some side.
		return (pos.x <= -bitmap.getWidth() || pos.x >= Constantes.ANCHO_PANTALLA || pos.y <= -bitmap.getHeight() || pos.y >= Constantes.ALTO_PANTALLA);
	}
	
	private boolean llegoADestino(){
		// Arrival is judged on the first non-zero component, x before y, and overshooting counts
		// as arrival; a diagonal vector is judged on x alone.
		if (vectorMovimiento.x > 0){
			return posicion.x >= posicionFinal.x;
		} 
		
		if (vectorMovimiento.x < 0){
			return posicion.x <= posicionFinal.x;
		}
		
		if (vectorMovimiento.y > 0){
			return posicion.y >= posicionFinal.y;
		}
		
		if (vectorMovimiento.y < 0){
			return posicion.y <= posicionFinal.y;
		}
		
		return posicion.equals(posicionFinal);
	}
	
	private void controlMovimiento(){

		switch (state){
		case STATE_APARECIENDO:
			//calculamos el avance
			posicion.set(posicion.x + vectorMovimiento.x, posicion.y + vectorMovimiento.y);
			
			if (llegoADestino()){
				//llegó a destino y desactivamos el movimiento
				posicion.set(posicionFinal.x, posicionFinal.y);
				state = STATE_WAITING;
				Sonidos.playSound(Sonidos.SONIDO_BOCADILLO);
				
				// The wait clock starts only when a time limit is set.
				if (timeLenght != -1){
					horaStart = System.currentTimeMillis();
				}
			}
			break;
			
		case STATE_WAITING:
			if (timeLenght != -1 && System.currentTimeMillis() - horaStart >= timeLenght){
				state = STATE_DESAPARECIENDO;				
			}
			break;
			
		case STATE_DESAPARECIENDO:
			//calculamos el avance
			posicion.set(posicion.x + vectorMovimientoSalida.x, posicion.y + vectorMovimientoSalida.y);

			if (desaparecido(posicion)){
				//desapareció del todo y desactivamos el bocadillo
				posicion.set(posicionInicial.x, posicionInicial.y);
				state = STATE_OFFLINE;
			}
			break;
		}
	}
	
	//Crea el bitmap que contiene la vista para dibujarlo
	private void makeBitmap(){
		// Needs setContentView to have set the view. AT_MOST screen sizes let the view wrap its
		// content up to the screen; it is laid out at the origin and drawn into a bitmap of
		// exactly that size.
		view.measure(View.MeasureSpec.makeMeasureSpec(Constantes.ANCHO_PANTALLA, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(Constantes.ALTO_PANTALLA, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Constantes.config);
		Canvas c = new Canvas(bitmap);
		view.draw(c);		
	}
	
	private void makeBitmap(String bocat){
		TextView tv = CustomDialog.getTextView(bocat); 
		// The bitmap takes the TextView's size, and the border is painted before the text so the
		// text stays on top.
		bitmap = Bitmap.createBitmap(tv.getWidth(),	tv.getHeight(), Constantes.config);
		BitmapEffects.drawRoundBorder(SokoBall.context.getResources().getColor(R.color.dark_blue), Color.WHITE, bitmap);
		Canvas c = new Canvas(bitmap);
		tv.draw(c);		
	}
}
