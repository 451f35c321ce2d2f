package masterkey.sokoball.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;

public class BitmapEffects {

public static int lineas = 0;

// Devuelve una copia del Bitmap pasado, escalado al ancho y alto especificados
public static Bitmap getThumbnail(int ancho, int alto, Bitmap imagen) {
	// With a null source rectangle the whole image is scaled into this one, so the aspect ratio is
	// not kept.
	Rect rectThumb=new Rect(0,0,ancho,alto);
	
	Bitmap thumb=Bitmap.createBitmap(ancho, alto, Constantes.config);
	Canvas c=new Canvas(thumb);
	
	c.drawBitmap(imagen, null, rectThumb,null);

	return thumb;
}

// Devuelve el Bitmap imagen pasado, convertido en una imagen en escala de grises
public static Bitmap toGris(Bitmap imagen) {

	// Cargamos el bitmap original
	
	int pixelgris;
	int anchoImagen=imagen.getWidth();
	int altoImagen=imagen.getHeight();
	
	int[] pixelsOriginal=new int[anchoImagen*altoImagen];
	int[] pixelsGris=new int[anchoImagen*altoImagen];
	
	imagen.getPixels(pixelsOriginal, 0, anchoImagen, 0, 0, anchoImagen, altoImagen); // copiamos los pixels originales a pixelsOriginal
	
	for (int i=0; i<pixelsOriginal.length; i++) {
		// The mask 0xff0000ff keeps alpha and blue. The two shifts below copy blue into green and
		// red. Alpha bits shifted past bit 31 are lost, so alpha survives only from the unshifted
		// copy. Example: 0x80123456 becomes 0x80000056, then 0x80005656, then 0x80565656.
		pixelgris = pixelsOriginal[i] & ~0xffff00; // cogemos el alfa y el componente B del pixel
		pixelgris =(pixelgris<<8) | pixelgris ; // Copiamos el componente B a los otros dos:
		pixelgris =(pixelgris<<8) |pixelgris ;  //   En binario B=11110000 se convierte en RGB=11110000.11110000.11110000
		pixelsGris[i] = pixelgris;
	}

	return(Bitmap.createBitmap(pixelsGris,anchoImagen,altoImagen,Constantes.config));
}

// Devuelve una una copia borrosa del Bitmap src
public static Bitmap blur(Bitmap src, int radio) {
	
	int width = src.getWidth();
	int height = src.getHeight();
	int[] inPixels = new int[width*height];
	int[] outPixels = new int[width*height];
	
	src.getPixels(inPixels, 0, width, 0, 0, width, height);
	 
	// Each pass blurs rows and writes them transposed. The second pass, with width and height
	// swapped, therefore blurs the original columns and leaves inPixels upright again.
	blur(inPixels, outPixels, width, height, radio);
	blur(outPixels, inPixels, height, width, radio);
	
	// The copy only supplies a mutable bitmap of the right size; every pixel is then replaced.
	Bitmap bitmap = src.copy(Constantes.config, true);
	
	bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
	
	return bitmap;
}

// Devuelve una imagen igual a la pasada cuyos pixeles se le ha aplicado el AND con alpha
public static Bitmap setAlpha(int alpha, Bitmap imagen) {

	// Cargamos el bitmap original
	
	int pixelgris;
	int anchoImagen=imagen.getWidth();
	int altoImagen=imagen.getHeight();
	
	int[] pixelsOriginal=new int[anchoImagen*altoImagen];
	int[] pixelsAlpha=new int[anchoImagen*altoImagen];
	
	imagen.getPixels(pixelsOriginal, 0, anchoImagen, 0, 0, anchoImagen, altoImagen); // copiamos los pixels originales a pixelsOriginal
	
	for (int i=0; i<pixelsOriginal.length; i++) {
		// A plain AND can only clear bits, never set them. With 0x7fffffff an opaque pixel ends
		// with alpha 0x7f and its colour unchanged.
		pixelgris = pixelsOriginal[i] & alpha;
		pixelsAlpha[i] = pixelgris;
	}

	return(Bitmap.createBitmap(pixelsAlpha,anchoImagen,altoImagen,Constantes.config));
}

// Completa un bitmap con una imagen similar a un marco, que puede contener esquinas redondas
public static void drawRoundBorder(int bordeColor, int backColor, Bitmap bitmap){
	Paint p = new Paint();
	RectF rect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
	Canvas c = new Canvas(bitmap);
	float esq = SokoBall.context.getResources().getDimension(R.dimen.ROUND_CORNERS);
	p.setColor(backColor);
	// The fill is drawn first so the stroke sits on top of it. Anti-aliasing is enabled only for
	// the stroke.
	c.drawRoundRect(rect, esq, esq, p);

	p.setColor(bordeColor);
	p.setAntiAlias(true);
	p.setStyle(Paint.Style.STROKE);
	c.drawRoundRect(rect, esq, esq, p);
}

// Devuelve una copia del bitmap pasado solo con la parte de arriba, con alto = lineas
public static Bitmap getLineas(Bitmap imagen, int lineas) {
	Bitmap nuevo = imagen;
	// For a count outside this range, the same bitmap object is returned, not a copy.
	if(lineas<imagen.getHeight() && lineas>0) {
		nuevo = Bitmap.createBitmap(imagen.getWidth(), lineas, Constantes.config);
		Canvas c = new Canvas(nuevo);
		Rect src = new Rect(0,0,imagen.getWidth(),lineas);
		// The same rectangle is used as source and destination, so rows are copied without
		// scaling.
		c.drawBitmap (imagen, src, src , null);
	}
	return nuevo;
}

// Devuelve un bitmap con el texto pasado, opcionalmente dentro de un bocadillo
public static Bitmap fromTexto(String bocat, int color, int backgroundColor, boolean borde, float fontSize) {
	TextView tv = new TextView(SokoBall.context);

	tv.setText(bocat);
	tv.setTypeface(Constantes.gameFont);
	tv.setTextSize(fontSize);
	tv.setTextColor(color);
	tv.setBackgroundColor(Color.TRANSPARENT);
	tv.setPadding(10, 0, 10, 0);
	tv.setMaxWidth(Constantes.ANCHO_PANTALLA);
	tv.setMaxHeight(Constantes.ALTO_PANTALLA);
	tv.measure(Constantes.ANCHO_PANTALLA,Constantes.ALTO_PANTALLA);
	// Layout must run before createBitmap, because getWidth and getHeight stay zero until the view
	// has been laid out.
	tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
	
	Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Constantes.config);
	Canvas c = new Canvas(bitmap);
	
	// Background and border are drawn before the text so the text ends up above them.
	if(borde) {
		Rect rect = new Rect(0,0,tv.getWidth(),tv.getHeight());
		RectF rectf = new RectF(rect);
		Paint p = new Paint();
		p.setAntiAlias(true);
		Paint b = new Paint();
		b.setColor(color);
		b.setAntiAlias(true);
		p.setColor(backgroundColor);
		b.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(rectf,10,10,p);
		c.drawRoundRect(rectf,10,10,b);
	}
	
	tv.draw(c);

	return bitmap;
}

// Devuelve un bocadillo con el TextView pasado en su interior
public static Bitmap fromTextView(TextView tv, int backgroundColor, int bordeColor) {

	// This overwrites the padding of the caller's TextView, which keeps the change after return.
	tv.setPadding(3,3,3,3);
	tv.setMaxWidth(Constantes.ANCHO_PANTALLA);
	tv.setMaxHeight(Constantes.ALTO_PANTALLA);
	tv.measure(Constantes.ANCHO_PANTALLA,Constantes.ALTO_PANTALLA);
	tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
	
	Bitmap bitmap = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Constantes.config);
	Canvas c = new Canvas(bitmap);

	Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
	RectF rectf = new RectF(rect);
	Paint p = new Paint();
	p.setAntiAlias(true);
	Paint b = new Paint();
	b.setColor(bordeColor);
	b.setAntiAlias(true);
	p.setColor(backgroundColor);
	b.setStyle(Paint.Style.STROKE);
	c.drawRoundRect(rectf,10,10,p);
	c.drawRoundRect(rectf,10,10,b);

	tv.draw(c);

	return bitmap;
}

// Copia la imagen in a out emborronando los pixeles en horizontal, escribiendola traspuesta
static private void blur(int[] in, int[] out, int width, int height, int radius) {

	// A box blur along each row, keeping a running sum per channel. Radius r averages 2r+1 pixels,
	// and positions past either edge repeat the edge pixel.
	int widthMinus1 = width-1;
	int tableSize = 2*radius+1;
	// A lookup table replaces division. A channel sum ranges from 0 to 255*tableSize, and entry i
	// holds i/tableSize. With radius 2, tableSize is 5 and the table has 1280 entries.
	int divide[] = new int[256*tableSize];

	int inIndex = 0;

	for (int i = 0; i < 256*tableSize; i++)
		divide[i] = i/tableSize;

	for (int y = 0; y < height; y++) {
		int outIndex = y;
		int ta = 0, tr = 0, tg = 0, tb = 0;

		for (int i = -radius; i <= radius; i++) {
			int rgb = in[inIndex + clamp(i, 0, width-1)];
			ta += (rgb >> 24) & 0xff;
			tr += (rgb >> 16) & 0xff;
			tg += (rgb >> 8) & 0xff;
			tb += rgb & 0xff;
		}

		for (int x = 0; x < width; x++) {
			// This writes index x*height+y, so row y of the input becomes column y of the output.
			out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

			// The window slides one pixel right: the pixel entering at x+radius+1 is added and the
			// one leaving at x-radius is dropped, both clamped to the row.
			int i1 = x+radius+1;
			if (i1 > widthMinus1) i1 = widthMinus1;
			int i2 = x-radius;
			if (i2 < 0) i2 = 0;
			int rgb1 = in[inIndex+i1];
			int rgb2 = in[inIndex+i2];

			// Alpha is extracted before subtracting, because its masked values fill the sign bit
			// and their difference could overflow. The other channels subtract in place and shift
			// afterwards.
			ta += ((rgb1 >> 24) & 0xff)-((rgb2 >> 24) & 0xff);
			tr += ((rgb1 & 0xff0000)-(rgb2 & 0xff0000)) >> 16;
			tg += ((rgb1 & 0xff00)-(rgb2 & 0xff00)) >> 8;
			tb += (rgb1 & 0xff)-(rgb2 & 0xff);
			outIndex += height;
		}
		inIndex += width;
	}
}

// Devuelve x si x esta entre a y b, si no devuelve el límite (a o b) al que más se acerque
static private int clamp(int x, int a, int b) {
	return (x < a) ? a : (x > b) ? b : x;
}

}
