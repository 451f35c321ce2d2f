/*
 * A sprite that moves and animates through a set of states: each Estado pairs a Trayectoria with a
 * frame Sequence, a stop condition by time or distance, and the state that follows it.
 * SpriteHandler keeps every registered state in ordersPack and a queue in ordersStack whose head
 * is the running state. updatePhysics, called once per tick, starts the head when needed, advances
 * its trajectory and animation, moves the sprite, fires the movement callbacks and pops finished
 * states; draw then paints the head's current frame at the sprite's position. States must be added
 * with addEstado before updatePhysics, draw or the current-state getters are used.
 */
package masterkey.sokoball.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

import masterkey.sokoball.Sonidos;

public class SpriteHandler {
	
	private int coordX=0;
	private int coordY=0;
	/**
	 * Velocity of the last tick, truncated to whole pixels from the trajectory; zero on both axes
	 * means the sprite is still.
	 */
	private int velX=0;
	private int velY=0;
	/**
	 * Distance accumulated through empujar, reset to zero each time the sprite starts moving.
	 */
	private int distanceX=0;
	private int distanceY=0;
	private Estado[] ordersPack;
	/**
	 * Queue of pending states; index 0 is the one running and the rest wait their turn.
	 */
	private ArrayList<Estado> ordersStack = new ArrayList<Estado>();
	private boolean allowsAllChanges=false;
	private MovementListener listener;
		
	/**
	 * Moves target by this sprite's last-tick velocity and gives it that velocity, rebasing the
	 * origin of target's running trajectory so its motion continues from the new spot. The target
	 * must already have a running state.
	 */
	public void empujar(SpriteHandler target){
		
		target.coordX+=velX;
		target.coordY+=velY;
		target.velX=velX;
		target.velY=velY;
		target.ordersStack.get(0).trayectoria.x0=target.coordX;
		target.ordersStack.get(0).trayectoria.y0=target.coordY;
		target.distanceX+=velX;
		target.distanceY+=velY;
		target.onMoving();
	}

	/**
	 * Undoes the last tick's movement, zeroes velocity and switches to the running state's
	 * successor.
	 */
	public void stop(){
		coordX-=velX;
		coordY-=velY;
		velX=0;
		velY=0;
		nextEstado();
	}
	
	/**
	 * A new state waits at the back of the queue unless allowsAllChanges is set or the running
	 * state's sequence lists it as allowed; in those cases it replaces the running state at once.
	 * The replaced state is marked finished so it restarts from the start when used again.
	 */
	public void addEstadoToStack(int index){
		if(ordersStack.size()==0)
			ordersStack.add(ordersPack[index]);
		else if(!allowsAllChanges && !ordersStack.get(0).allowsInterruption(ordersPack[index])){
			ordersStack.add(ordersPack[index]);
		}
		else{
			ordersStack.get(0).finish=true;
			ordersStack.remove(0);
			ordersStack.add(0,ordersPack[index]);
		}			
	}
	
	/**
	 * Drops everything queued and makes the given state the only one, stopping the sprite first.
	 */
	public void setEstadoToStack(int index){
		velX=0;
		velY=0;
		clearStack();
		ordersStack.add(ordersPack[index]);
	}
	
	/**
	 * Each dropped state has its animation rewound and is marked finished, which makes
	 * updatePhysics call start on it the next time it runs.
	 */
	protected void clearStack(){
		for(Estado order: ordersStack){
			order.sequence.reset();
			order.finish=true;
		}
		ordersStack.clear();
	}
	
	public Estado getEstado(int index){
		if(index>=0 && index<ordersPack.length)
			return ordersPack[index];
		else
			return null;
	}
	
	/**
	 * Replaces the whole queue with the running state's successor; by default a state's successor
	 * is itself.
	 */
	public void nextEstado(){
		Estado nuevo = ordersStack.get(0).next;
		clearStack();
		ordersStack.add(nuevo);
	}
	
	public Estado[] getEstados(){
		return ordersPack.clone();
	}

	public Estado getEstadoActual(){
		return ordersStack.get(0);
	}
	
	/**
	 * Compares by identity; returns 0 both for the first state and when the running state is not
	 * registered.
	 */
	public int getEstadoActualIndex(){
		for(int i=0; i < ordersPack.length; i++){
			if(ordersPack[i]==ordersStack.get(0))
				return i;
		}
		return 0;
	}

	/**
	 * Appends to the registered states by copying into a one-longer array, then queues the first
	 * registered state.
	 */
	public void addEstado(Estado order){
		if(order != null){
			if(ordersPack==null)
				ordersPack = new Estado[0];
			Estado[] temp = new Estado[ordersPack.length+1];
			int i;
			for(i=0; i < ordersPack.length;i++){
				temp[i]=ordersPack[i];
			}
			temp[i]=order;
			this.ordersPack = temp;
			addEstadoToStack(0);
		}
	}

	/**
	 * Registers a copy of the array, replacing any earlier states, and queues the first one.
	 */
	public void addEstado(Estado[] ordenes){
		if(ordenes!=null){
			this.ordersPack=ordenes.clone();
			addEstadoToStack(0);
		}
	}

	public void setAllowsAllEstadoChanges(boolean value){
		allowsAllChanges=value;
	}
	

	/**
	 * A finished head is treated as not yet started and is started at the sprite's current
	 * position. The velocity before and after the step decides the callback: still to moving calls
	 * onStartMoving, moving to still calls onStopMoving, otherwise onMoving while moving. When the
	 * head finishes and nothing waits behind it, its successor is queued before it is popped, so
	 * the sprite keeps cycling.
	 */
	public void updatePhysics(){
		if(ordersStack.size() != 0){
			if(ordersStack.get(0).finish)
				ordersStack.get(0).start(coordX, coordY);
			ordersStack.get(0).updatePhysics();
			Trayectoria tray = ordersStack.get(0).trayectoria;
			int velX1 = (int)tray.velX1;
			int velY1 = (int)tray.velY1;
			
			
			if(velX==0 && velY ==0 && (velX1!=0||velY1!=0))
				onStartMoving();
			else if((velX!=0||velY!=0) && velX1==0&&velY1==0)
				onStopMoving();
			else if(velX!=0||velY!=0)
				onMoving();
			// Position is advanced by the trajectory's increment for one time unit, truncated to
			// whole pixels.
			coordX+=(int)(tray.getIncX(1));
			coordY+=(int)(tray.getIncY(1));

			velX=velX1;
			velY=velY1;
			if(ordersStack.get(0).finish){
				if(ordersStack.size()==1 && ordersStack.get(0).next!=null)
					ordersStack.add(ordersStack.get(0).next);
				ordersStack.remove(0);
			}
		}
	}
	
	public void draw(Canvas c){
		if(ordersStack.size() != 0)
			c.drawBitmap(ordersStack.get(0).sequence.getCurrentBitmap(), coordX, coordY, null);
	}
	
	public int getX(){
		return coordX;
	}
	
	public int getY(){
		return coordY;
	}
	
	public void setX(int coordX){
		this.coordX=coordX;
	}
	
	public void setY(int coordY){
		this.coordY=coordY;
	}
	
	public void setCoords(int coordX, int coordY){
		this.coordX=coordX;
		this.coordY=coordY;
	}
	
	public boolean isMoving(){
		if(velX!=0||velY!=0)
			return true;
		else
			return false;
	}
	
	public int getXVelocity(){
		return velX;
	}
	
	public int getYVelocity(){
		return velY;
	}
	
	public int getDistanceX(){
		return distanceX;
	}
	
	public int getDistanceY(){
		return distanceY;
	}
	
	public void setMovementListener(MovementListener listener){
		this.listener = listener;
	}
	
	/**
	 * Still sprite whose animation sits on a hold frame (duration 0 or less).
	 */
	public boolean isInStandBy(){
		if(ordersStack.get(0)==null || (!isMoving() & ordersStack.get(0).sequence.isInStandBy()))
			return true;
		else 
			return false;
	}
	
	protected void onStartMoving(){
		distanceX=0;
		distanceY=0;
		if(listener!=null){
			listener.onStartMoving(this);
		}
	}
	
	protected void onStopMoving(){
		if(listener!=null){
			listener.onStopMoving(this);
		}
	}
	
	protected void onMoving(){}
	
	interface MovementListener{
		public void onStartMoving(SpriteHandler e);
		public void onStopMoving(SpriteHandler e);
		
	}
	
	/**
	 * Sized by the current frame, so it needs a running state.
	 */
	public Rect getBounds(){
		return new Rect(coordX, coordY, coordX+getCurrentBitmap().getWidth(), coordY+getCurrentBitmap().getHeight());
	}
	
	
	
	public Bitmap getCurrentBitmap(){
		if(ordersStack.size() == 0)
			return null;
		else
			return ordersStack.get(0).sequence.getCurrentBitmap();
    }
    public void setCurrentBitmap(Bitmap bmp){
    	ordersStack.get(0).sequence.setCurrentBitmap(bmp);
    }
    
    /**
     * One animation step: an index into the sequence's bitmaps and how many updatePhysics ticks it
     * stays on screen; 0 or less holds it indefinitely.
     */
    public static class Frame{
    	
    	private int bitmapIndex;
    	private int timeLenght;
    	
    	public Frame(int index, int timeLenght){
    		bitmapIndex=index;
    		this.timeLenght  = timeLenght;
    	}
    	
    	public void setTimeLenght(int duration){
    		this.timeLenght = duration;
    	}
    }
    
    public static class Estado{
    	
    	private Sequence sequence;
    	private Trayectoria trayectoria;
    	private double distanciaARecorrer=0;
    	private double tiempoDuracion=0;
    	private Estado next;
    	private boolean isSyncronized = true;
    	private int soundId = -1;
    	/**
    	 * True both before a state first runs and after it ends; start clears it.
    	 */
    	private boolean finish = true;
    	
    	/**
    	 * The trajectory starts at 0,0 and is rebased in start; next points to this state, so by
    	 * default it repeats itself.
    	 */
    	public Estado(double velX, double velY, double time, double distance, Sequence sequence){
    		trayectoria= new Trayectoria(0, 0, velX, velY, 0, 0);
    		tiempoDuracion=time;
    		distanciaARecorrer=distance;
    		this.sequence=sequence;
    		next=this;
    	}
    	
    	/**
    	 * Rewinds the animation only when synchronised, so an unsynchronised state continues the
    	 * frame where its sequence was left.
    	 */
    	private void start(int coordX, int coordY){
    		if(isSyncronized)
    			sequence.reset();
    		trayectoria.x0=coordX;
    		trayectoria.y0=coordY;
    		trayectoria.time=0;
    		finish=false;
    		if(soundId != -1)
    			Sonidos.playSound(soundId);
    	}
    	
    	public void setSound(int soundId){
    		this.soundId = soundId;

    	}
    	
    	public Sequence getSequence(){
    		return sequence;
    	}
    	
    	boolean allowsInterruption(Estado estado){
    		return sequence.orderChangePosible(estado);
    	}
    	
    	/**
    	 * A positive duration is checked first, then a positive distance; with both at 0 the state
    	 * never finishes on its own and only leaves the queue when replaced or cleared.
    	 */
    	private void updatePhysics(){
    		if(!finish){
	    		sequence.updatePhysics();
	    		trayectoria.updatePhysics();
	    	
	    	
		    	if(tiempoDuracion > 0 && trayectoria.getTiempotranscurrido()>=tiempoDuracion)
		    			finish=true;
		    	else if(distanciaARecorrer > 0 && trayectoria.getDistanciaRecorrida(trayectoria.time)>=distanciaARecorrer)
		    		finish=true;
    		}
    	}
    	
    	public void setAceleration(double aceX, double aceY){
    		trayectoria.aceX0=aceX;
    		trayectoria.aceY0=aceY;
    	}
    	
    	public void setDuracion(double time){
    		tiempoDuracion=time;
    	}
    	
    	public void setNext(Estado estado){
    		next=estado;
    	}
    	
    	public void setSyncronizeWithsequence(boolean syncronize){
    		isSyncronized=syncronize;
    	}
    	
    	public boolean isSyncronized(){
    		return isSyncronized;
    	}
   
    		
 }
    
    /**
     * Frame animation over a set of bitmaps, advanced one tick per updatePhysics call; by default
     * each bitmap is one frame lasting DEFAULT_TIME_FRAME ticks.
     */
    public static class Sequence{
    	
    	private static final int DEFAULT_TIME_FRAME = 10;
    	
    	private int framePointer = 0;
    	private int cycleCounter = 0;
    	private Frame[] frames;
    	private Bitmap[] bitmaps;
    	private Bitmap[] shadows;
    	private ArrayList<Estado> allowedOrders;
    	
    	public Sequence(Bitmap[] bitmaps){
    		if(bitmaps!=null){
	    		this.bitmaps=bitmaps.clone();
	    		setDefaultFrames();
    		}
    	}
    	
    	private void reset(){
    		cycleCounter=0;
			framePointer=0;
		}
    	
    	public void setDuration(int totalDuration){
    		int total = Math.max(frames.length-1, 1);
    		// Integer division by one less than the frame count: 5 frames over 100 ticks give 25
    		// each. A single frame gets the whole duration.
    		int timeFrame = totalDuration/total;
    		for(Frame frame: frames){
    			frame.timeLenght=timeFrame;
    		}
    	}
    	
    	public Bitmap getCurrentBitmap(){
    		return bitmaps[frames[framePointer].bitmapIndex];
    	}
    	
    	public void setCurrentBitmap(Bitmap bmp){
			this.bitmaps[frames[framePointer].bitmapIndex]=bmp;
    	}
    	
    	/**
    	 * A frame with duration 10 changes on the 10th call; after the last frame it wraps to the
    	 * first. A single frame or a hold frame never advances.
    	 */
    	public void updatePhysics(){
    		
    		if(frames.length == 1 || frames[framePointer].timeLenght<=0)
    			return;
    		cycleCounter++;
    		if(cycleCounter >= frames[framePointer].timeLenght){
    			cycleCounter=0;
    			if(framePointer==frames.length-1)
    				framePointer=0;
    			else	
    				framePointer++;
    			}	
    	}
    	
    	public Sequence getInverse(){
    		Sequence sequence = new Sequence(this.bitmaps);
    		// The inverse shares the same Frame objects, so changing a frame's duration affects
    		// both sequences. It has as many frames as this one, not one per bitmap.
    		sequence.frames = new Frame[frames.length];
    		for(int i=0; i< frames.length; i++)
    			sequence.frames[i]=frames[frames.length-1-i];
    		return sequence;
    	}

    	/**
    	 * Gives the last frame duration 0 so the animation plays once and holds there, then
    	 * rewinds to the first frame.
    	 */
    	public void setStandy(){
    		frames[frames.length-1].timeLenght=0;
    		reset();
    	}

    	public void addFrame(int bitmapIndex, int timeLenght){
    		
    		Frame[] nuevo = new Frame[frames.length+1];
    		
    		for(int i=0; i<frames.length;i++)
    			nuevo[i]=frames[i];
    		nuevo[nuevo.length-1]= new Frame(bitmapIndex, timeLenght);
    		frames=nuevo;
    	}

    	/**
    	 * Appends the frames in reverse, so A B C becomes A B C C B A, with each end frame shown
    	 * twice in a row.
    	 */
    	public void setBirideccional(){
    		Frame[] nuevo = new Frame[frames.length*2];
    		
    		for(int i=0; i<frames.length;i++)
    			nuevo[i]=frames[i];
    		
    		for(int i= frames.length; i<nuevo.length; i++)
    			nuevo[i]=frames[nuevo.length-1-i];
    		frames=nuevo;
    		reset();
    	}
    	
    	public boolean isInStandBy(){
    		if(frames[framePointer].timeLenght <= 0)
    			return true;
    		else
    			return false;
    	}
    	
    	public Bitmap getFrameBitmap(int framePos){
    		return bitmaps[frames[framePos].bitmapIndex];
    	}
   	
    	public Frame[] getFrames(){
    		return frames.clone();
    	}

    	/**
    	 * Stores copies of the given frames; null or empty input is ignored, and any negative
    	 * duration or out-of-range bitmap index discards them all for the default frames.
    	 */
    	public void setFrames(Frame[] frames){
    		if(frames == null || frames.length == 0)
    			return;
    		this.frames = new Frame[frames.length];
    		for(int i=0; i < frames.length;i++)
    			this.frames[i] = new Frame(frames[i].bitmapIndex,frames[i].timeLenght);
    		reset();
    		if(!checkFrames())
    			this.setDefaultFrames();
    	}
    	
    	private boolean checkFrames(){
    		for(Frame frame: frames){
    			if(frame.timeLenght < 0 || frame.bitmapIndex < 0 || frame.bitmapIndex >= bitmaps.length)
    				return false;
    		}
    		return true;
    	}
    	
    	private void setDefaultFrames(){
    		frames = new Frame[bitmaps.length];
    		for(int i=0; i < frames.length; i++){
    			frames[i]= new Frame(i, DEFAULT_TIME_FRAME);
    		}
    		reset();
    	}
    	
    	/**
    	 * Matches by identity against the states registered with addAllowedOrders; with none
    	 * registered nothing may interrupt.
    	 */
    	private boolean orderChangePosible(Estado order){
    		boolean result = false;
    		if(allowedOrders != null){
        		for(Estado permitida: allowedOrders){
        			if(permitida == order){
        				result = true;
        				break;
        			}
        		}
    		}
    		return result;
    	}
    	
    	/**
    	 * States already in the list are not added again.
    	 */
    	public void addAllowedOrders(Estado[] ordenes){
    		if(allowedOrders == null)
    			allowedOrders = new ArrayList<Estado>();
    		for(Estado estado: ordenes){
    			if(!allowedOrders.contains(estado))
    				allowedOrders.add(estado);
    		}
    	}
   }
}
