/*
 * Static helpers that cut sprite-sheet bitmaps into frames and build new bitmaps from them:
 * masked, shadowed, rotated, joined side by side or shrunk into a falling animation. The cutters
 * split a horizontal strip into square frames or a vertical sheet into rows, and getFases groups
 * the strip frames into runs separated by frames of one solid colour. The pixel transforms copy
 * the whole image with getPixels, edit that int array and build a new bitmap in Constantes.config.
 * No state is kept between calls.
 */
package masterkey.sokoball.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

import masterkey.sokoball.Constantes;

public class SpriteFactory {
	
	/**
	 * Frames are squares as wide as the strip is tall, so a 96x32 strip gives 3 frames at x = 0,
	 * 32 and 64, and leftover columns narrower than the height are dropped.
	 */
	public static Bitmap[] descompose(Bitmap bmp){
		int alto=bmp.getHeight();
		int ancho=bmp.getWidth();
		int fases=ancho/alto;
		Bitmap[] sprite = new Bitmap[fases];
		for(int i=0; i<fases; i++){
			sprite[i] = Bitmap.createBitmap(bmp, i*alto, 0, alto, alto);
		}
		return sprite;
	}
	
	/**
	 * Splits the strip into groups of frames, using any frame filled entirely with colorSeparacion
	 * as a divider, so frames A B sep sep C become [A,B] and [C]. Runs of dividers count as one,
	 * and a divider at either end adds no empty group.
	 */
	public static ArrayList<Bitmap[]> getFases(Bitmap bmp, int frameWidth, int colorSeparacion){
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		Bitmap[] bmpframes = descompose(bmp);
		for(Bitmap bmpf: bmpframes)
			frames.add(bmpf);
		ArrayList<Bitmap[]> fases = new ArrayList<Bitmap[]>();
		// The index only moves forward inside the first inner loop; divider frames are removed
		// from the list rather than stepped over.
		for(int i=0; i < frames.size();){
			ArrayList<Bitmap> fase = new ArrayList<Bitmap>();
			while(i < frames.size() && !isColor(frames.get(i), colorSeparacion)){
				fase.add(frames.get(i));
				i++;
			}
			if(fase.size()>0)
				fases.add(fase.toArray(new Bitmap[fase.size()]));
			while(i < frames.size() && isColor(frames.get(i), colorSeparacion))
				frames.remove(i);
		}

		return fases;
	}
	
	/**
	 * True only when every pixel equals color exactly, alpha included.
	 */
	public static boolean isColor(Bitmap bmp, int color){
		boolean result=false;
	
		int[] pixelsSprite;
		
		pixelsSprite = new int[bmp.getWidth()*bmp.getHeight()];
		bmp.getPixels(pixelsSprite, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		result=true;
		for(int i: pixelsSprite){
			if(i!=color){
				result=false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Cuts a vertical sheet into full-width rows of rowHeight pixels; any bottom strip shorter
	 * than rowHeight is dropped.
	 */
	public static Bitmap[] descomposeRows(Bitmap bmp, int rowHeight){
		int ancho=bmp.getWidth();
		int fases=bmp.getHeight()/rowHeight;
		Bitmap[] sprite = new Bitmap[fases];
		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
		for(int i=0; i<fases; i++) {			
			sprite[i] = Bitmap.createBitmap(bmp2, 0, i*rowHeight, ancho, rowHeight);
		}
		return sprite;
	}
	
	/**
	 * Returns null when the mask and source sizes differ. Source pixels survive wherever the mask
	 * pixel is nonzero, so only fully transparent black mask pixels clear the sprite.
	 */
	public static final Bitmap getBitmapMasked(Bitmap source, Bitmap mascara){
		Bitmap resultado=null;
		if(source.getWidth()==mascara.getWidth() && source.getHeight()==mascara.getHeight()){
			int anchoImagen=source.getWidth();
			int altoImagen=source.getHeight();
			int[] pixelsMascara;
			int[] pixelsSprite;
			pixelsMascara = new int[anchoImagen*altoImagen];
			pixelsSprite = new int[pixelsMascara.length];
			mascara.getPixels(pixelsMascara, 0, anchoImagen, 0, 0, anchoImagen, altoImagen);
			source.getPixels(pixelsSprite, 0, anchoImagen, 0, 0, anchoImagen, altoImagen);
			for(int i=0; i<pixelsMascara.length;i++){
				if(pixelsMascara[i]==0)
					pixelsSprite[i]=0;
			}
			resultado = Bitmap.createBitmap(pixelsSprite, anchoImagen, altoImagen, Constantes.config);
		}
		return resultado;
	}
	

	/**
	 * Like getBitmapMasked, but visible sprite pixels also take the mask's alpha: a mask pixel
	 * 0x80000000 over sprite 0xFF123456 gives 0x80123456. Returns null when the sizes differ.
	 */
	public static final Bitmap addtransparencyMask(Bitmap source, Bitmap mascara){
		Bitmap resultado=null;
		if(source.getWidth()==mascara.getWidth() && source.getHeight()==mascara.getHeight()){
			int anchoImagen=source.getWidth();
			int altoImagen=source.getHeight();
			int[] pixelsMascara;
			int[] pixelsSprite;
			pixelsMascara = new int[anchoImagen*altoImagen];
			pixelsSprite = new int[pixelsMascara.length];
			mascara.getPixels(pixelsMascara, 0, anchoImagen, 0, 0, anchoImagen, altoImagen);
			source.getPixels(pixelsSprite, 0, anchoImagen, 0, 0, anchoImagen, altoImagen);
			for(int i=0; i<pixelsMascara.length;i++){
				if(pixelsMascara[i]==0)
					pixelsSprite[i]=0;
				else if(pixelsSprite[i]!=0){//Si hay pixel en sprite con color de mascara transparente, mantenemos el color pero agregamos transparencia
					final int colorClear = pixelsMascara[i] & 0xff000000;// Extrae solo la transparencia
					pixelsSprite[i]= pixelsSprite[i] & 0x00ffffff;//Elimina la transparecia en el color de sprite
					pixelsSprite[i]|=colorClear;//Añade la trasparecia al sprite
				}
			}
			resultado = Bitmap.createBitmap(pixelsSprite, anchoImagen, altoImagen, Constantes.config);
		}
		return resultado;
	}
	

	/**
	 * Pixels whose RGB is nonzero become shadowColor and all others stay 0 (transparent), so pure
	 * black pixels of any alpha cast no shadow.
	 */
	public static final Bitmap makeShadow(Bitmap source, int shadowColor){

		int ancho = source.getWidth();
		int alto = source.getHeight();
		int[] pixelsSource= new int[ancho*alto];
		int[] pixelsShadow= new int[ancho*alto];
		source.getPixels(pixelsSource, 0, ancho, 0, 0, ancho, alto);
		for(int i=0; i < pixelsSource.length; i++){
			int temp = pixelsSource[i] & 0x00ffffff;
			if(temp!=0){
				pixelsShadow[i]=shadowColor;
			}
		}
		return Bitmap.createBitmap(pixelsShadow, ancho, alto, Constantes.config);
	}
	
	/**
	 * Rotates clockwise: pixel (x,y) goes to (height-1-y, x), so in a 2-wide, 3-tall image the
	 * top-left pixel ends at the top-right (2,0) of the 3x2 result.
	 */
	public static final Bitmap getRotate90(Bitmap bmp){
		Bitmap bitmap = Bitmap.createBitmap(bmp.getHeight(), bmp.getWidth(), Constantes.config);
		int ultimoX= bmp.getWidth()-1;
		int ultimoY= bmp.getHeight()-1;
		for(int y=0; y<=ultimoY; y++){
			for(int x=0; x<=ultimoX; x++){
				bitmap.setPixel(ultimoY-y, x, bmp.getPixel(x, y));
			}
		}
		return bitmap;
	}
	
	/**
	 * Rotates counter-clockwise: pixel (x,y) goes to (y, width-1-x), so the top-left pixel lands
	 * at the bottom-left.
	 */
	public static final Bitmap getRotate270(Bitmap sprite){
		Bitmap bitmap = Bitmap.createBitmap(sprite.getHeight(), sprite.getWidth(), Constantes.config);
		int ultimoX=sprite.getWidth()-1;
		int ultimoY=sprite.getHeight()-1;
		for(int y=0; y<=ultimoY; y++){
			for(int x=0; x<=ultimoX; x++){
				bitmap.setPixel(y, ultimoX-x, sprite.getPixel(x, y));
			}
		}
		return bitmap;
	}
	
	public static final Bitmap getRotate180(Bitmap sprite){
		Bitmap bitmap = Bitmap.createBitmap(sprite.getWidth(), sprite.getHeight(), Constantes.config);
		int ultimoX=sprite.getWidth()-1;
		int ultimoY=sprite.getHeight()-1;
		for(int y=0; y<=ultimoY; y++){
			for(int x=0; x<=ultimoX; x++){
				bitmap.setPixel(ultimoX-x, ultimoY-y, sprite.getPixel(x, y));
			}
		}
		return bitmap;
	}
	
	/**
	 * Places bmp2 to the right of bmp1 and centres the shorter one vertically: heights 10 and 6
	 * put the shorter one at y = 2.
	 */
	public static Bitmap addBitmaps(Bitmap bmp1, Bitmap bmp2){
		int width = bmp1.getWidth()+bmp2.getWidth();
		int height;
		int yBmp1=0;
		int yBmp2=0;
		Bitmap target;
		Canvas c;
		if(bmp2.getHeight()>bmp1.getHeight()){
			height=bmp2.getHeight();
			yBmp1=(bmp2.getHeight()-bmp1.getHeight())/2;
		}else{
			height=bmp1.getHeight();
			yBmp2=(bmp1.getHeight()-bmp2.getHeight())/2;
		}
		target = Bitmap.createBitmap(width, height, Constantes.config);
		c=new Canvas(target);
		c.drawBitmap(bmp1, 0, yBmp1, null);
		c.drawBitmap(bmp2, bmp1.getWidth(), yBmp2, null);
		return target;
	}
	
	/**
	 * Frame i is shrunk by i/frames of each side and drawn centred on a transparent canvas of the
	 * original size; a 64-pixel sprite over 4 frames gives sizes 64, 48, 32 and 16, the last drawn
	 * at offset 24. frames must be positive, as zero divides by zero.
	 */
	public static Bitmap[] getFallEffect(Bitmap bmp, int frames){

		Bitmap[] target = new Bitmap[frames];
		int descuentoX=bmp.getWidth()/frames;
		int descuentoY=bmp.getHeight()/frames;
		for(int i=0; i<=frames-1;i++){
				target[i]=Bitmap.createScaledBitmap(bmp, bmp.getWidth()-descuentoX*i, bmp.getHeight()-descuentoY*i, false);
				Bitmap centrado=Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Constantes.config);
				Canvas c= new Canvas(centrado);		
				c.drawColor(Color.TRANSPARENT);
				c.drawBitmap(target[i],  descuentoX*i/2, descuentoY*i/2, null);
				target[i]=centrado;
		}
		return target;
	}
	
}
