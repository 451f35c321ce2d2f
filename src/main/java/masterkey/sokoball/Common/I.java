package masterkey.sokoball.Common;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

public interface I {
	
	public interface Runnable {
		public void run();
	}

	public interface Touchable {
		
		// Devuelve el area sensible al toque
		public RectF getBounds();
		
		// Gestionan los eventos de toque sobre el Touchable
		public boolean onTouch(MotionEvent e);
		public boolean onLongTouch(MotionEvent e);
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y);

	}
	
	public interface Serializable {
		
		// Rellena el ByteBuffer con todos los datos necesarios para restablecer el objeto
		public void serialize(ByteBuffer dos);
		
		// Sobreescribe los campos del objeto con los datos del ByteBuffer
		public void deserialize(ByteBuffer dis);
	}
	
	public interface Drawable {
		
		// Pide que el Drawable se repinte
		public void draw();
		
		// Dibuja el Drawable en el canvas
		public void onDraw(Canvas canvas);
		
		// Establece el listener que se avisa cuando hay que repintar
		public void setListener(DrawListener listener);
		
		// Establece las coordenadas x e y
		void setCoords(int x, int y);
				
		// Obtener coordenadas x e y base
		public int getX();
		public int getY();
		
		/**
		 * This has the same signature as Touchable.getBounds, so one class can implement both with
		 * a single method.
		 */
		public RectF getBounds();

	}
	
	public interface DrawListener {
		
		// Es llamado cada vez que un Drawable tiene que repintarse
		public void draw();
	}
	
	// Un Drawable desplegable
	public interface Desplegable extends Drawable {
		
		// Es llamado cuando el Drawable ha terminado de desplegarse
		public void onFinish();
		
		
	}
}
