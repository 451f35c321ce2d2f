/*
 * A bubble that shows scripted messages in order when the current ball stands on given grid cells.
 * Each frame its runnable turns every trigger cell into pixels and compares it with the ball's
 * position from GraficosHandler; on a match while the bubble is offline, it shows the next Spanish
 * or English text, depending on the device language, and advances the pointer. setGraficos must be
 * called before control runs. serialize and deserialize use the same field order.
 */
package masterkey.sokoball.Texto;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.I;
import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficosHandler;

public class BocadilloCoordenadas extends Bocadillo {

	/**
	 * Pixel offset added to every trigger cell, shared by all instances.
	 */
	public static int addX = 0;
	public static int addY = 0;
	
	private GraficosHandler graficos;
	/**
	 * Trigger cells are not tied to texts: any matching cell shows whichever text is next.
	 */
	public ArrayList<Point> gatillos = new ArrayList<>();
	
	public ArrayList<String> texts = new ArrayList<>();
	public ArrayList<String> textsEn = new ArrayList<>();
	/**
	 * Stays true while the ball remains on a trigger cell, so one stay shows at most one text;
	 * cleared once the ball is on none.
	 */
	private boolean gatilloActivado = false;
	/**
	 * Index of the next text; once it reaches the number of texts the runnable does nothing more.
	 */
	private int puntero = 0;

	public BocadilloCoordenadas(){
		init();
	}
	
	public BocadilloCoordenadas(ByteBuffer buffer){
		deserialize(buffer);
		init();
	}
	
	private void init(){
		super.setVelocidad(20, 0, 20, 0);
		super.setLayout(CENTER, CENTER_CLOSE);
		
		setRunnable(new I.Runnable() {
			
			@Override
			public void run() {
				if (puntero < texts.size()){
					for (Point gatillo : gatillos){
						// coordenadas del gatillo en píxeles (casillas de 32)
						Point p = new Point(gatillo.x * Constantes.PIXELS_CELDA + addX, gatillo.y * Constantes.PIXELS_CELDA + addY);
						
						if (graficos.getCurrentBall() != null && p.equals(graficos.getCurrentBall().getX(), graficos.getCurrentBall().getY())){
							// A text is shown only after the previous bubble has fully left and
							// only once per stay on a trigger.
							if (isOffline() && !gatilloActivado){
								gatilloActivado = true;	
								// Any language other than Spanish uses the English list; addText
								// keeps both lists the same length.
								if (SokoBall.context.getResources().getConfiguration().locale.getLanguage().equals("es")){
									setText(texts.get(puntero));									
								} else {
									setText(textsEn.get(puntero));									
								}
								puntero++;
								enable();
							}
							// Returning here skips the latch reset below while the ball is still
							// on a trigger.
							return;
						}
					}	
					gatilloActivado = false;
				}
			}
		});
	}
	
	public void addGatillo(int gatilloX, int gatilloY){
		gatillos.add(new Point(gatilloX, gatilloY));
	}
	
	public Point getGatillo(int pos){
		return (pos >= 0 && pos < gatillos.size()) ? gatillos.get(pos) : null;
	}
	
	public void addText(String textoEs, String textoEn){
		texts.add(textoEs);
		textsEn.add(textoEn);
	}
	
	public String getText(int pos){
		return (pos >= 0 && pos < texts.size()) ? texts.get(pos) : null;
	}
	
	public String getTextEn(int pos){
		return (pos >= 0 && pos < textsEn.size()) ? textsEn.get(pos) : null;
	}
	
	public void setGraficos(GraficosHandler graficos){
		this.graficos = graficos;
	}
	
	@Override
	public void reset() {
		super.reset();
		gatilloActivado = false;
		puntero = 0;
	}

	/**
	 * Writes ints for layout x and y, the four speeds and the time length, then the trigger count
	 * and x,y pairs, then the text count and Spanish/English string pairs; the buffer needs room
	 * for all of it.
	 */
	public void serialize(ByteBuffer buffer){
		buffer.putInt(getLayout().x);
		buffer.putInt(getLayout().y);
		
		int[] vel = getVelocidad(); 
		buffer.putInt(vel[0]);
		buffer.putInt(vel[1]);
		buffer.putInt(vel[2]);
		buffer.putInt(vel[3]);
		
		buffer.putInt(getTimeLenght());
		
		buffer.putInt(gatillos.size());
		for (Point gatillo : gatillos){
			buffer.putInt(gatillo.x);
			buffer.putInt(gatillo.y);
		}
		
		buffer.putInt(texts.size());
		for (int i = 0; i < texts.size(); i++){
			buffer.put(SystemMethods.serializeString16(texts.get(i)));
			buffer.put(SystemMethods.serializeString16(textsEn.get(i)));
		}
	}
	
	/**
	 * Reads in the same order serialize writes; values go through the setters, so a stored 0,0
	 * speed becomes a full-screen step and a negative time becomes -1.
	 */
	private void deserialize(ByteBuffer buffer){
		int x = buffer.getInt();
		int y = buffer.getInt();
		setLayout(x, y);
		
		int velInX = buffer.getInt();
		int velInY = buffer.getInt();
		int velOutX = buffer.getInt();
		int velOutY = buffer.getInt();
		setVelocidad(velInX, velInY, velOutX, velOutY);
		
		setTimeLenght(buffer.getInt());
		
		int size = buffer.getInt();
		for (int i = 0; i < size; i++){
			x = buffer.getInt();
			y = buffer.getInt();
			addGatillo(x, y);
		}	
		
		size = buffer.getInt();
		for (int i = 0; i < size; i++){
			String texto = SystemMethods.deserializeString16(buffer);
			String textoEn = SystemMethods.deserializeString16(buffer);
			addText(texto, textoEn);
		}
	}
}
