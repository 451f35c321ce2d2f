/*
 * Draws a header button that, when tapped, animates a list of items open below it and later folds
 * it shut. Items are laid out by onResize(), which must rerun after any item, bitmap or position
 * change, and it asks the listener to redraw through draw(). Display and close render the item
 * area into a bitmap once and give it to a Desplegador. Each frame the Desplegador scales that
 * bitmap into a growing or shrinking rectangle until it calls onFinish(), which settles the
 * status. Touches reach items only while the menu is fully Displayed or, for the header alone,
 * fully Closed.
 */
package masterkey.sokoball.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

/** Clase que genera un menu desplegable */
public class MenuDesplegable implements I.Touchable, I.Drawable, I.Desplegable {
	/**
	 * Background drawable for the header and the item area, loaded on first use in drawBorde and
	 * then reused.
	 */
	Drawable fondo;

	Drawable separator;

	/**
	 * Displaying and Closing last while a Desplegador animates; desplegador is non-null only in
	 * those states.
	 */
	private enum Status {
		Displayed, Closed, Displaying, Closing
	};

	/** Hacia que lado se despliega el menu */
	private enum Direccion {
		Horizontal, Vertical
	};

	/** Direccion por defecto */
	private Direccion direccion = Direccion.Vertical;

	/** Lista de objetos registrados por el menu */
	private ArrayList<MenuItem> items;

	/** Propiedades del menu */
	private int x;

	private int y = 0;

	/**
	 * Items per column or row before wrapping; the counter in onResize starts at 1, so -1 never
	 * matches and all items stay in one line.
	 */
	private int maxItems = -1;

	/**
	 * Offset of the first item from (x, y); all zero unless changed here.
	 */
	private Rect padding = new Rect(0, 0, 0, 0);

	/**
	 * Union of the header and item bounds, rebuilt by every onResize and used for hit tests, the
	 * background and the cropped animation bitmap.
	 */
	private RectF displayedBounds;

	/** Objeto que dibuja el menu desplegable */
	private Desplegador desplegador;

	/** Estado del desplegable */
	private Status status;

	/** Objeto parent, que escucha los eventos */
	private I.DrawListener parent;

	/** Indica si el menu se puede mover */
	private boolean movible;

	/** Color del borde */
	private int bordeColor;

	/** Color de fondo del menu */
	private int backGroundcolor;

	/** Indica si el menu està visible todo el tiempo */
	private boolean alwaysDisplayed;

	/** Constructor */
	public MenuDesplegable(Bitmap bmpHeader) {

		// The header is always item 0; drawing, cropping and touch code all treat index 0 as the
		// header and 1..n as the menu entries.
		this.items = new ArrayList<MenuItem>();
		this.status = Status.Closed;
		this.movible = false;

		// Especifica la cabecera del desplegable
		MenuItem header = new MenuItem(bmpHeader);

		// No cerrar al pulsar
		header.closeOnTouch = false;

		// Especifica que hacer al pulsar el header del desplegable
		header.setRunnable(new I.Runnable() {

			// The header's own runnable does the toggling, so its closeOnTouch is false; otherwise
			// the item's ACTION_UP handling would call close() right after display().
			@Override
			public void run() {
				if (status == Status.Closed)
					display();
				else if (status == Status.Displayed)
					close();
			}
		});

		this.bordeColor = Color.BLUE;
		this.backGroundcolor = Color.WHITE;
		// With true, a tap outside the open menu does not close it; only the header toggles it.
		alwaysDisplayed = true;
		addItem(header);
	}

	/** El menu se puede mover */
	public void setMovible(boolean value) {
		this.movible = value;
	}

	/** Despliegue */
	public void setDireccion(Direccion dir) {
		direccion = dir;
	}

	/** Añadir un nuevo item al menu */
	public void addItem(MenuItem item) {
		items.add(item);
		item.setParent(this);
		// Layout is recomputed on every add; draw() does nothing until a listener is set, so
		// adding items in the constructor is harmless.
		onResize();
	}

	@Override
	public void draw() {
		if (parent != null)
			parent.draw();
	}

	/** Redimensiona el menu */
	public void onResize() {
		// Places each item at the running cursor and then advances it. For example, vertical,
		// origin (0,0), header 100x40 and one item 80x30: header at (0,0), item at (0,40),
		// displayedBounds becomes (0,0,100,70).
		float xTemp = (x + padding.left);
		float yTemp = (y + padding.top);
		float bottom = 0;
		int item = 0;
		float right = 0;

		this.displayedBounds = new RectF(x, y, xTemp, yTemp);
		RectF f;
		for (MenuItem i : items) {
			i.setCoords((int) xTemp, (int) yTemp);
			item++;
			f = i.getBounds();

			// La cantidad de items es la deseada
			if (item == maxItems) {
				// Wrapping starts a new column at the widest right edge seen (vertical) or a new
				// row at the lowest bottom (horizontal), then resets those trackers.
				item = 0;

				if (direccion == Direccion.Vertical) {
					yTemp = (y + padding.top);
					xTemp = right;
				} else {
					xTemp = (x + padding.top);
					yTemp = bottom;
				}

				right = 0;
				bottom = 0;
			} else if (direccion == Direccion.Vertical) {
				yTemp = f.bottom;
				if (f.right > right)
					right = f.right;
			} else {
				xTemp = f.right;
				if (f.bottom > bottom)
					bottom = f.bottom;
			}

			// Establecemos los limites del boton
			if (f.right > displayedBounds.right)
				displayedBounds.right = f.right;

			if (f.bottom > displayedBounds.bottom)
				displayedBounds.bottom = f.bottom;

		}

		draw();
	}

	@Override
	public void onFinish() {
		// Called by the Desplegador when its size stops changing; dropping it frees the cached
		// bitmap and makes onDraw draw the items directly.
		if (status == Status.Displaying) {
			status = Status.Displayed;
			desplegador = null;
		} else if (status == Status.Closing) {
			status = Status.Closed;
			desplegador = null;
		}
		draw();
	}

	private void close() {
		// The animation starts and ends at the header's width horizontally; vertical offset stays
		// 0, so it folds up to zero height.
		desplegador = new Desplegador();
		RectF r = items.get(0).getBounds();
		desplegador.startOffsetX = (int) r.width();
		desplegador.pliega(this, getDisplayedBitmap(), 10, 15);
		status = Status.Closing;
	}

	public boolean isClosed() {
		return status == Status.Closed;
	}

	private void display() {

		onDisplaying();

		// display() and close() are reached only from Closed or Displayed (header runnable and
		// touch()), so no animation is ever replaced mid-run.
		desplegador = new Desplegador();
		RectF r = items.get(0).getBounds();
		desplegador.startOffsetX = (int) r.width();

		// Desactiva todas los botones del menu
		for (int i = 1; i < items.size(); i++)
			items.get(i).touching = false;

		Bitmap bitmap = getDisplayedBitmap();
		// Status changes before despliega, because despliega immediately asks the listener to
		// redraw.
		status = Status.Displaying;
		desplegador.despliega(this, bitmap, 10, 10);
	}

	public void setAlwaysDisplayed(boolean value) {
		alwaysDisplayed = value;
	}

	public void onDisplaying() {
	}

	private Bitmap getDisplayedBitmap() {
		// Items are drawn onto a full-screen bitmap and the item area is then cut out. With
		// displayedBounds (0,0,100,70) and a header 40 high, the crop is (0,40)-(100,70), a 100x30
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Constantes.ANCHO_PANTALLA,
				Constantes.ALTO_PANTALLA, Constantes.config);
		Canvas canvas = new Canvas(bitmap);
		onDrawItems(canvas);
		RectF nuevo = new RectF(displayedBounds);
		nuevo.top += items.get(0).getBounds().height();

		// Clamped to the screen so Bitmap.createBitmap is not asked for pixels outside the source.
		if (nuevo.left < 0)
			nuevo.left = 0;

		if (nuevo.top < 0)
			nuevo.top = 0;

		if (nuevo.right > Constantes.ANCHO_PANTALLA)
			nuevo.right = Constantes.ANCHO_PANTALLA;

		if (nuevo.bottom > Constantes.ALTO_PANTALLA)
			nuevo.bottom = Constantes.ALTO_PANTALLA;

		Bitmap target = Bitmap.createBitmap(bitmap, (int) nuevo.left,
				(int) nuevo.top, (int) nuevo.width(), (int) nuevo.height());
		return target;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setCoords(int x, int y) {
		this.x = x;
		this.y = y;
		onResize();
	}

	@Override
	public void onDraw(Canvas c) {
		onDrawHeader(c);

		// The header is always drawn; the item area is drawn directly when open, or as the
		// animation frame anchored at the header's left edge and bottom while opening or closing.
		if (status == Status.Displayed)
			onDrawItems(c);
		else if (status != Status.Closed)
			desplegador.onDraw(c, items.get(0).getX(), (int) items.get(0)
					.getBounds().bottom);

	}

	private void drawSeparator(Canvas c, MenuItem item) {
		RectF r = item.getBounds();

		if (separator == null)
			separator = SokoBall.context.getResources().getDrawable(
					R.drawable.shape_custom_separator);

		// Spans the menu width less 5 px each side and is 10 px tall, centred on the item's bottom
		// edge.
		separator.setBounds((int) displayedBounds.left + 5,
				(int) r.bottom - 5, (int) displayedBounds.right - 5,
				(int) r.bottom + 5);
		separator.draw(c);
	}

	private void onDrawItems(Canvas c) {
		RectF r = new RectF(displayedBounds);
		// Starts 1 px above the header's bottom so the item background overlaps the header border
		// with no gap.
		r.top += items.get(0).getBounds().height() - 1;

		drawBorde(c, r);

		// Separators go under items 1..size-2 only, so none follows the last entry; items are
		// painted after so they sit on top.
		for (int i = 1; i < items.size() - 1; i++)
			drawSeparator(c, items.get(i));

		for (int i = 1; i < items.size(); i++)
			items.get(i).onDraw(c);

	}

	private void onDrawHeader(Canvas c) {
		drawBorde(c, items.get(0).getBounds());
		items.get(0).onDraw(c);
	}

	private void drawBorde(Canvas c, RectF rect) {
		if (fondo == null)
			fondo = SokoBall.context.getResources().getDrawable(
					R.drawable.shape_custom_dialog);
		fondo.setBounds((int) rect.left, (int) rect.top, (int) rect.right,
				(int) rect.bottom);

		// The filter clears the anti-alias flag for every later draw on this canvas, not just the
		// background.
		DrawFilter filter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, 0);
		c.setDrawFilter(filter);

		fondo.draw(c);
	}

	@Override
	public void setListener(I.DrawListener listener) {
		this.parent = listener;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if (status == Status.Displayed) {

			// boton tocado una vez desplegado
			if (displayedBounds.contains(x, y)) {

				// Solo el primer item a la altura del toque lo recibe
				for (MenuItem i : items) {
					RectF f = i.getBounds();
					if (y >= f.top && y <= f.bottom) {
						i.onTouch(event);
						break;
					}
				}
				return false;
			}
			if (!alwaysDisplayed) {
				close();
				return false;
			}
		} else if (status == Status.Closed) {
			if (items.get(0).getBounds().contains(x, y)) {
				items.get(0).onTouch(event);
				return false;
			}
		}

		return true;
	}

	/** Simula un toque al boton */
	public void touch() {
		if (status == Status.Displayed)
			close();
		else if (status == Status.Closed)
			display();
	}

	@Override
	public boolean onLongTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		for (MenuItem i : items)
			if (i.getBounds().contains(x, y)) {
				i.onLongTouch(event);
				break;
			}

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Gesture distances are previous minus current position, so subtracting them moves the
		// menu with the finger.
		if (movible) {
			this.x = (int) (this.x - distanceX);
			this.y = (int) (this.y - distanceY);
			onResize();
		}
		return true;
	}

	@Override
	public RectF getBounds() {
		// While animating, an empty rectangle is reported so hit tests miss the menu.
		return status == Status.Displayed ? displayedBounds
				: status == Status.Closed ? items.get(0).getBounds()
						: new RectF(0, 0, 0, 0);
	}

	/** Clase que especifica los items del menu desplegable */
	public static class MenuItem implements I.Touchable, I.Drawable {
		protected MenuDesplegable parent;

		protected I.Runnable runnable;

		/**
		 * Only y is initialised here; x defaults to 0 as a field.
		 */
		private int x, y = 0;

		private Rect padding = new Rect(0, 0, 0, 0);

		private boolean enabled = true;

		private Bitmap bitmap;

		/**
		 * Set on ACTION_DOWN and cleared on ACTION_UP; while true the darkened bitmap is drawn.
		 */
		private boolean touching = false;

		private int colorTouched = 0xff303030;

		public boolean closeOnTouch = true;

		public MenuItem(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public MenuItem(String texto, int color, int backColor, int fontSize) {
			this.bitmap = BitmapEffects.fromTexto(texto, color, backColor,
					false, fontSize);
		}

		public void setEnabled(boolean value) {
			enabled = value;
		}

		public void setRunnable(I.Runnable runnable) {
			this.runnable = runnable;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			if (parent != null)
				parent.onResize();
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public void setCoords(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public void onDraw(Canvas c) {
			Paint p = new Paint();
			// Disabled wins over touching: a disabled item always shows the checkered bitmap.
			if (!enabled || touching)
				c.drawBitmap(
						enabled && touching ? getBitmapTouched()
								: getBitmapDisabled(), x, y, p);
			else
				c.drawBitmap(bitmap, x, y, p);

		}

		private Bitmap getBitmapDisabled() {
			int ancho = bitmap.getWidth();
			int alto = bitmap.getHeight();

			int[] pixelsImagen = new int[ancho * alto];
			int[] pixelsImagenGris = new int[ancho * alto];

			bitmap.getPixels(pixelsImagen, 0, ancho, 0, 0, ancho, alto);
			boolean par = true;
			// Keeps every other pixel in a checkerboard (row 0 starts at column 0, row 1 at column
			// 1); kept pixels keep only their alpha, so they turn black, and skipped ones stay 0,
			// fully transparent.
			for (int i = 0; i < alto; i++) {
				par = !par;
				for (int j = par ? 1 : 0; j < ancho; j += 2)
					pixelsImagenGris[i * ancho + j] = pixelsImagen[i * ancho
							+ j]
							& 0xff000000;

			}

			return Bitmap.createBitmap(pixelsImagenGris, ancho, alto,
					Constantes.config);
		}

		private Bitmap getBitmapTouched() {
			int ancho = bitmap.getWidth();
			int alto = bitmap.getHeight();

			int[] pixelsImagen = new int[ancho * alto];
			int[] pixelsImagenGris = new int[ancho * alto];

			bitmap.getPixels(pixelsImagen, 0, ancho, 0, 0, ancho, alto);
			// The mask keeps alpha and at most 0x30 per channel, e.g. white 0xffffffff becomes
			// 0xff303030 and 0xff80c0ff becomes 0xff000030.
			for (int i = 0; i < pixelsImagenGris.length; i++)
				pixelsImagenGris[i] = pixelsImagen[i] & colorTouched;

			return Bitmap.createBitmap(pixelsImagenGris, ancho, alto,
					Constantes.config);
		}

		@Override
		public void setListener(I.DrawListener listener) {
		}

		@Override
		public void draw() {
			// Requires setParent first; addItem does that.
			parent.draw();
		}

		public void setParent(MenuDesplegable parent) {
			this.parent = parent;
		}

		@Override
		public boolean onTouch(MotionEvent event) {
			// A press on a disabled item only plays a sound; its runnable never runs because
			// ACTION_UP checks enabled again.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				if (!enabled) {
					Sonidos.playSound(Sonidos.SONIDO_HORN);
				} else {
					Sonidos.botonPulsado();
					touching = true;
					parent.draw();
				}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				touching = false;

				if (enabled && runnable != null)
					runnable.run();

				if (closeOnTouch)
					parent.close();
				else
					parent.draw();
			}
			return true;
		}

		@Override
		public boolean onLongTouch(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float x1arg /*- Dist Drag en X */,
				float y1arg /*- Dist Drag en Y */) {
			return true;
		}

		@Override
		public RectF getBounds() {

			// With the default zero padding the bounds are exactly the bitmap at (x, y).
			return new RectF(x, y, x + padding.left + bitmap.getWidth()
					+ padding.right, y + padding.top + bitmap.getHeight()
					+ padding.bottom);
		}
	}

	/** Class that performs the animation of a menu */
	public static class Desplegador {
		private Bitmap bitmap;
		private I.Desplegable desplegable;
		private int width, height;
		private boolean running;
		private int speedX, speedY;
		private int startOffsetX = 0;
		private int startOffsetY = 0;

		public void despliega(I.Desplegable desplegable, Bitmap bitmap,
				int speedX, int speedY) {
			this.desplegable = desplegable;
			this.bitmap = bitmap;
			this.speedX = speedX;
			this.speedY = speedY;

			// A speed of 0 jumps that dimension straight to full size. Otherwise it starts one
			// step past its offset.
			if (speedX == 0)
				width = bitmap.getWidth();
			else
				width = startOffsetX + speedX;

			if (speedY == 0)
				height = bitmap.getHeight();
			else
				height = startOffsetY + speedY;

			running = true;
			desplegable.draw();
		}

		public void pliega(I.Desplegable desplegable, Bitmap bitmap, int speedX, int speedY) {
			this.desplegable = desplegable;
			this.bitmap = bitmap;
			this.speedX = -speedX;
			this.speedY = -speedY;
			// Folding starts one step below full size and shrinks toward the start offsets.
			width = bitmap.getWidth() + this.speedX;
			height = bitmap.getHeight() + this.speedY;
			running = true;
			desplegable.draw();
		}

		public void onDraw(Canvas c, int x, int y) {
			if (running) {
				// The whole bitmap is scaled into the current rectangle, so the contents stretch
				// rather than being revealed.
				Rect sourceUp = new Rect(0, 0, bitmap.getWidth(), bitmap
						.getHeight());
				Rect targetUp = new Rect(x, y, width + x, height + y);
				c.drawBitmap(bitmap, sourceUp, targetUp, null);

				// The animation keeps running while either dimension is still inside [offset,
				// bitmap size] after stepping. E.g. height 30, speed 10, start 10: frames draw 10,
				// 20 and 30; the next step gives 40, which is clamped, and onFinish is called.
				running = false;
				width += speedX;
				if (width > bitmap.getWidth()) {
					width = bitmap.getWidth();
				} else if (width < startOffsetX)
					width = startOffsetX;
				else
					running = true;

				height += speedY;
				if (height > bitmap.getHeight()) {
					height = bitmap.getHeight();
				} else if (height < startOffsetY)
					height = startOffsetY;
				else
					running = true;

				if (!running)
					desplegable.onFinish();
				else
					desplegable.draw();
			}

		}
	}

	/** Class that represents a MenuItem with buttons */
	public static class MenuItemMasMenos extends MenuItem {
		/**
		 * Each ACTION_UP on an enabled item steps value by step inside [minValue, maxValue].
		 */
		private double value = 0;
		private double step = 1;
		private double maxValue = Double.MAX_VALUE;
		private double minValue = Double.MIN_VALUE;

		public MenuItemMasMenos(Bitmap bitmap) {
			super(bitmap);
		}

		private void increment() {

			value += step;
			if (value > maxValue)
				value = maxValue;
		}

		private void decrement() {
			value -= step;
			if (value < minValue)
				value = minValue;
		}

		public void setMinMaxValue(double min, double max) {
			// An inverted range is ignored; otherwise the current value is clamped into the new
			// range.
			if (min > max)
				return;

			maxValue = max;
			minValue = min;

			if (value > maxValue)
				value = maxValue;

			if (value < minValue)
				value = minValue;
		}

		public void setStep(double value) {
			// Negative steps are rejected and the old step kept.
			if (!(value < 0))
				step = value;
		}

		public void setValue(double value) {
			// Widens the range instead of clamping, e.g. with range 0..10, setValue(15) makes
			// maxValue 15.
			this.value = value;
			if(value < minValue)
				minValue = value;
			
			if(value > maxValue)
				maxValue = value;
		}

		public double getValue() {
			return value;

		}

		@Override
		public boolean onTouch(MotionEvent event) {
			// The value changes first, so the runnable run inside super.onTouch sees the new
			// value. Touching the left half decrements, the right half increments, and the exact
			// centre does nothing. A disabled item keeps its value.
			if (event.getAction() == MotionEvent.ACTION_UP && super.enabled) {

				float x = getBounds().centerX();
				if (event.getX() < x)
					decrement();
				else if (event.getX() > x)
					increment();
			}
			super.onTouch(event);

			return true;
		}
	}
}
