/*
 * Stores each world's progress as a byte block keyed by world name and writes all of them, with
 * player level, available replays and sinUsar, to one file. load reads that file if there is one;
 * serializeWorld snapshots a world into its block; save snapshots the selected world and writes
 * everything on a background thread. The file holds three shorts, an int count, then for each
 * world its name, an int length and the bytes. Nothing is saved in practice mode.
 */
package masterkey.sokoball;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import masterkey.sokoball.ActivityNewGame.StatsPantalla;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ActivityViewWorlds.Worlds;
import masterkey.sokoball.Common.SystemMethods;

public class Progress {
	private static final String FILENAME = "Progreso.dat";

	private Progress() {}

	public static Progress load(){
		Progress nuevo = new Progress();
		ByteBuffer byteBuffer = SystemMethods.readSDFile(FILENAME);
		if (byteBuffer!= null) { 			
			nuevo.deserialize(byteBuffer);
		}
		return nuevo;
	}	
	
	private ArrayList<WorldProgress> progressWorlds = new ArrayList<Progress.WorldProgress>();
	
	public synchronized void serializeWorld(World world){
		// The world's progress must fit in 10240 bytes, or put throws BufferOverflowException;
		// flip then copies exactly the bytes written.
		ByteBuffer buffer = ByteBuffer.allocate(10240);		
		world.serializeWorldProgress(buffer);
		byte[] bytes = new byte[buffer.position()];
		((Buffer) buffer).flip();
		buffer.get(bytes);	
		// A world already in the list has its block replaced in place, so each name is stored
		// once.
		for(WorldProgress progress : progressWorlds){
			if(progress.name.equals(world.getHeader().name)){
				progress.data = bytes;				
				return;
			}
		}	
		WorldProgress nuevo = new WorldProgress();
		nuevo.name = world.getHeader().name;
		nuevo.data = bytes;
		progressWorlds.add(nuevo);
	}		
	
	public synchronized ByteBuffer getByteBuffer(String worldName){
		
		for(WorldProgress progress : progressWorlds){
			if(progress.name.equals(worldName)){
				// The buffer wraps the stored array itself, starting at position 0.
				return ByteBuffer.wrap(progress.data);												
			}
		}
		return null;
	}
	
	public void save(){
		if(Sonidos.modoPractica==false){
		new Thread(new Runnable() {									
			@Override
			public void run() {				
				// One save at a time, and the list is not changed or read meanwhile.
				synchronized (Progress.this) {
					serializeWorld(SokoBall.worlds.getSelected());
					// The whole file must fit in 2048000 bytes.
					ByteBuffer buffer = ByteBuffer.allocate(2048000);
					buffer.putShort(StatsPantalla.getPlayerLevel());
					buffer.putShort(StatsPantalla.getReplaysDisponibles());
					buffer.putShort(StatsPantalla.sinUsar);
					buffer.putInt(progressWorlds.size());				
					for(int i=0;i<progressWorlds.size();i++){					
						progressWorlds.get(i).serialize(buffer);					
					}				
					byte[] bytes = new byte[buffer.position()];
					((Buffer) buffer).flip();
					buffer.get(bytes);					
					SystemMethods.writeFile(bytes, FILENAME);									
				}
			}
		}).start();	
		}
	}
	
	private void deserialize(ByteBuffer buffer) {
		// The shared stats are set before the world list is read, so a short or corrupt file that
		// throws part-way still leaves them changed.
		StatsPantalla.setPlayerLevel(buffer.getShort());
		StatsPantalla.setReplaysDisponibles(buffer.getShort());
		StatsPantalla.sinUsar = buffer.getShort();	
		int lenght = buffer.getInt();						
		// Capping the capacity by the bytes left stops a corrupt large count from reserving a huge
		// list; each entry needs at least its 4-byte length.
		progressWorlds = new ArrayList<Progress.WorldProgress>(Math.min(lenght, buffer.remaining()));		
		for(int i=0;i< lenght ;i++){			
			progressWorlds.add(WorldProgress.createNew(buffer));			
		}		
	}
	
	public void reset(){
		// After the delete, load reads storage again, then the worlds are rebuilt and the level
		// and replays return to their starting values.
		SystemMethods.delFile(FILENAME);
		SokoBall.progreso=Progress.load();
		SokoBall.worlds = new Worlds(SokoBall.context);	
		StatsPantalla.setPlayerLevel(Constantes.START_PLAYER_LEVEL);		
		StatsPantalla.setReplaysDisponibles(Constantes.START_REPLAYS);		
	}
	
	private static class WorldProgress{
		public String name;
		public byte[] data;
				
		public static WorldProgress createNew(ByteBuffer buffer){
			WorldProgress world= new WorldProgress();
			world.name = SystemMethods.deserializeString8(buffer);
			int size = buffer.getInt();
			// A negative length, or one larger than what is left, throws before allocating: a size
			// of 5000 with 100 bytes left fails here instead of creating a 5000-byte array.
			if (size < 0 || size > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			world.data = new byte[size];
			buffer.get(world.data);
			return world;
		}
		
		public void serialize(ByteBuffer buffer) {
			buffer.put(SystemMethods.serializeString8(name));
			buffer.putInt(data.length);
			buffer.put(data);			
		}		
	}
}
