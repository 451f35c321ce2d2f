/*
 * Holds one world of Sokoball levels: an ordered array of Screen objects that share one
 * WorldEsqueme, plus a WorldHeader with name, background, difficulty level and progress totals.
 * loadWorld reads the world file with deserializeV3, then overlays the player's saved progress,
 * which is checked against the screen count already read, and finally unlocks screens by player
 * level. Editing methods rebuild the screens array and move foreign screens onto this world's
 * scheme. save compresses every screen into a fresh scheme with reagrupa before writing the binary
 * layout that deserializeV3 reads back.
 */
package masterkey.sokoball.ActivityViewThumbs;

import android.app.Activity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.ActivityNewGame.StatsPantalla;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.DataHandlerV2.WorldEsqueme;
import masterkey.sokoball.R;
import masterkey.sokoball.Solucionador.Skeleton;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.SolucionadorV2.SkeletonV2;
import masterkey.sokoball.Sonidos;

public class World{
	/**
	 * Replaced with a new array on every add, remove or reorder, so callers holding an old array
	 * see stale contents; getScreenPosition matches by identity.
	 */
	private Screen[] screens;
	private WorldHeader header = new WorldHeader();
	private WorldEsqueme esqueme = new WorldEsqueme();

	private World(){}
	
	/**
	 * Volatile because the solver listener sets it on another thread while solucionarworld spins
	 * reading it.
	 */
	private volatile boolean v2Finished = false;
	
	/**
	 * Order matters: progress deserialization compares its stored count with screens.length, so
	 * the world file must be parsed first.
	 */
	public static World loadWorld(WorldHeader header){
		World world = new World();
		world.header = header;
		ByteBuffer byteBuffer = SystemMethods.readFile(world.header.filename);
		world.deserializeV3(byteBuffer);
		world.deserializeWorldProgress(SokoBall.progreso.getByteBuffer(world.header.name));
		unblockScreens(world);
		return world;
	}
	
	/**
	 * Name clashes get a "0" appended until unique, e.g. "nuevo" taken gives "nuevo0", then
	 * "nuevo00".
	 */
	public static World createNew(){
		World newWorld = new World();
		newWorld.header.name = "nuevo";
		newWorld.screens = new Screen[0];
		
		while(SokoBall.worlds.existName(newWorld.header.name))
			newWorld.header.name = newWorld.header.name + "0";

		newWorld.header.filename = newWorld.header.name + Constantes.WORLD_EXTENSION;
		newWorld.header.comentario = "nothing yet";
		newWorld.header.imageId = R.drawable.world_tutorial;
		newWorld.header.fondoFilename = SokoBall.context.getResources().getResourceEntryName(newWorld.header.imageId);
		
		newWorld.addPantalla(Screen.createNew(newWorld.esqueme, ""));
		
		return newWorld;
	}
	
	/**
	 * Practice mode unlocks every screen; unlike unblockLevels this sets no statusChangedFlag and
	 * returns no count.
	 */
	public static void unblockScreens(World world){
		for(Screen screen : world.screens){
			if(Sonidos.modoPractica || StatsPantalla.getPlayerLevel() >= screen.getStats().getScreenLevel())
				screen.getStats().setUnblock();
		}
	}
	
	/**
	 * Only screens still BLOQUEADA are touched, so the return value counts screens newly unlocked
	 * by this call.
	 */
	public static int unblockLevels(World world){
		int c=0;
		int playerLevel = StatsPantalla.getPlayerLevel();
		for(Screen screen : world.screens){
			if(playerLevel >= screen.getStats().getScreenLevel() && screen.getStats().getStatus() == StatsPantalla.Status.BLOQUEADA){
				screen.getStats().setUnblock();
				screen.statsPantalla.statusChangedFlag = true;
				c++;
			}
		}
		return c;
	}

	/**
	 * Each screen is compressed into one shared fresh scheme; the scheme is initialised only after
	 * all screens have been added, and thumbnails are rebuilt last, once the new scheme is in
	 * place.
	 */
	public void reagrupa(){
		WorldEsqueme distEsq = new WorldEsqueme();
		
		Screen[] nuevasPantallas = new Screen[screens.length];
		for(int i=0; i<screens.length; i++){
			Screen nueva = Screen.compress(screens[i], distEsq);
			nuevasPantallas[i] = nueva;
		}
		screens = nuevasPantallas.clone();
		esqueme = distEsq;
		esqueme.init();
		
		for(Screen screen : screens){
			screen.createThumb();
		}
	}

	public void quickSave(){
		// Fixed 1,024,000-byte buffer; a world whose serialized form is larger makes put throw
		// BufferOverflowException.
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024*1000);
		serializeV3(byteBuffer);
		// position() equals the bytes written; flip then sets limit to that and position to 0 so
		// get copies exactly the serialized data.
		byte[] data = new byte[byteBuffer.position()];
		((Buffer) byteBuffer).flip();
		byteBuffer.get(data);
		SystemMethods.writeFile(data, header.filename);
	}
	
	/**
	 * Compression runs first so the file holds the regrouped scheme; quickSave alone writes the
	 * current one.
	 */
	public void save(){
		reagrupa();
		quickSave();
	}

	public void saveProgress() {
		SokoBall.progreso.serializeWorld(this);
		SokoBall.progreso.save();
	}

	/**
	 * -1 appends at the end; any other value inserts there and must lie between 0 and the screen
	 * count.
	 */
	public Screen createNew(int i, String name) {
		Screen newScreen = Screen.createNew(this.esqueme, name);
		if(i == -1)
			addPantalla(newScreen);
		else
			addPantalla(i, newScreen);
		
		return newScreen;
	}

	public Screen getPantalla(int posicion){
		return screens[posicion];
	}

	public int getPantallasCount() {
		return screens.length;
	}
	
	public void addPantalla(int posicion, Screen screen){
		ArrayList<Screen> newScreens = new ArrayList<Screen>(Arrays.asList(screens));
		newScreens.add(posicion, changeEsqueme(screen));
		screens = newScreens.toArray(new Screen[newScreens.size()]);
	}
	
	public void addPantalla(Screen screen){
		ArrayList<Screen> newScreens = new ArrayList<Screen>(Arrays.asList(screens));
		newScreens.add(changeEsqueme(screen));
		screens = newScreens.toArray(new Screen[newScreens.size()]);
	}

	/**
	 * A screen built on another scheme is cloned, repointed to this world's scheme, given the
	 * original's graphics and a new thumbnail; a screen already on this scheme is returned
	 * unchanged.
	 */
	private Screen changeEsqueme(Screen screen) {
		if(screen.esqueme != this.esqueme){
			Screen onWorld = screen.clone();
			onWorld.esqueme = this.esqueme;
			onWorld.setGraficos(screen.getGraficos());
			onWorld.createThumb();
			return onWorld;
		}else 
			return screen;
	}

	public WorldHeader getHeader() {
		return header;
	}

	public int getScreenPosition(Screen screen) {
		for(int i=0; i<this.screens.length; i++){
			if(this.screens[i] == screen)
				return i;
		}
		return -1;
	}
	
	/**
	 * ArrayList.remove(Object) drops the first equal element and leaves the list untouched if none
	 * matches.
	 */
	public void eliminarPantalla(Screen screen){
		if(screens.length > 0){
			ArrayList<Screen> newScreens = new ArrayList<Screen>(Arrays.asList(screens));
			newScreens.remove(screen);
			screens = newScreens.toArray(new Screen[newScreens.size()]);
		}
	}

	public void nuevaPantalla(int posicion) {
		addPantalla(posicion, Screen.createNew(esqueme, "nueva"));
	}
	
	/**
	 * Categories are exclusive and checked in order; a golden screen counts one oro and three
	 * plata. E.g. one gold, one two-star and one locked screen give totales 3, oro 1, plata 5,
	 * bloqueadas 1.
	 */
	public void actualizaStats(){
		this.header.stats.totales = (short) this.screens.length;
		this.header.stats.oro = 0;
		this.header.stats.plata = 0;
		this.header.stats.fails = 0;
		this.header.stats.bloqueadas = 0;
		
		for(Screen screen : this.screens){
			StatsPantalla screenStats = screen.getStats();
			int stars = screen.statsPantalla.getStars();
			
			if(screenStats.getStatus() == StatsPantalla.Status.BLOQUEADA)
				this.header.stats.bloqueadas++;
			else if(screenStats.isFail())
				this.header.stats.fails++;
			else if(stars == StatsPantalla.GOLDEN_STAR){
				this.header.stats.oro++;
				this.header.stats.plata += 3;
			}else{
				this.header.stats.plata += stars;
			}
		}
	}

	/**
	 * True only when every screen's stats allow it; an empty world yields true.
	 */
	public boolean subeNivel() {
		boolean subeNivel = true;
		for(Screen screen : this.screens){
			if(!screen.getStats().subeNivel()){
				subeNivel = false;
				break;
			}
		}
		return subeNivel;
	}

	public int getTotalTaps() {
		int acumulado=0;
		for(int i=0; i< getPantallasCount(); i++){
			StatsPantalla screenStats = getPantalla(i).statsPantalla;
			acumulado += screenStats.getTotalTaps();
		}
		return acumulado;
	}

	/**
	 * left is three times the default taps. An unplayed screen (best 0) adds left; otherwise best
	 * is capped at left and adds best minus left, never positive. E.g. default 10: best 0 adds 30,
	 * best 25 adds -5, best 40 adds 0.
	 */
	public int getScore() {
		int acumulado = 0;
		for(int i=0; i< getPantallasCount(); i++){
			StatsPantalla ls = getPantalla(i).statsPantalla;
			int right = ls.getPlayerBest();
			int left = ls.getDefaultTaps() * 3;
			if(right == 0){
				acumulado += left;
			}else{
				if(right>left)
					right=left;
				acumulado += (right-left);
			}

		}
		return acumulado;
	}

	/**
	 * Single-ball screens use Skeleton and are not waited for; others use SkeletonV2 and the
	 * calling thread spins until its listener fires. A found solution's move count becomes the
	 * screen's default taps; with no winner the value is left as it was.
	 */
	public void solucionarworld(){
		for(final Screen screen : screens){
			final ScreenStructure struct = screen.getStructure();
			if(struct.getBalls().length==1){
				final Skeleton skeleton = new Skeleton(null);
				skeleton.setListener(new Skeleton.Listener(){
					@Override
					public void onFinish(boolean aborted) {
						ItinerarioV3 ret = skeleton.getWinner();
						if(ret!=null){
							screen.getStats().setDefautlTaps(skeleton.getWinner().moves.size());
						}
					}

					@Override
					public void cancel() {
					}
				});
				skeleton.setTimeLimit(30);
				skeleton.inicialize(struct);
				skeleton.start();
			}else{
				// Cleared before each run so the spin waits for this screen's solver, not a
				// previous one.
				v2Finished = false;
				final SkeletonV2 skeleton = new SkeletonV2(null);
				skeleton.setListener(new Skeleton.Listener(){
					@Override
					public void onFinish(boolean aborted) {
						ItinerarioV3 ret = skeleton.getWinner();
						if(ret!=null){
							screen.getStats().setDefautlTaps(skeleton.getWinner().moves.size());
						}
						v2Finished = true;
					}

					@Override
					public void cancel() {
					}
				});
				skeleton.setTimeLimit(30);
				skeleton.setInit(struct);
				skeleton.start();
				// busy-wait until the solver reports it has finished
				while(!v2Finished){
				}
			}

		}
	}

	//método que fija los niveles por dificultad
	public void asignarLevels(){
		// i advances by 5, so each screen adds (int)(i*0.8) = 4 more; world level 2 gives 100,
		// 104, 108 and so on.
		int i=0;
		int base = 50 * header.level;
		for(Screen screen : screens){
			screen.statsPantalla.setScreenLevel( (int)(i*0.8) + base );
			i+=5;
		}
	}
	
	private double getFSuelo(int x){
		return Math.sqrt(x)-0.5; // sqrt(x)-0.5
	}
	
	/**
	 * Screens are wrapped in Dificultad and sorted by its natural order, then the array is rebuilt
	 * in that order.
	 */
	public void ordenar(){
		ArrayList<Dificultad> porDificutad = new ArrayList<Dificultad>();
		for(Screen screen : screens){
			porDificutad.add(new Dificultad(screen));
		}
		Collections.sort(porDificutad);
		screens = new Screen[screens.length]; 
		for(int i=0; i<porDificutad.size(); i++)
			screens[i] = porDificutad.get(i).screen;
	}
	
	public void asignarUndos(int porcentaje){
		for(Screen screen : screens){
			screen.getStats().setRatioUndos(porcentaje);
		}
	}

	/**
	 * Layout: name, background and comment strings, fullVersion byte, level short, screen count
	 * short, scheme, then each screen; deserializeV3 and WorldHeader.createNew read this prefix in
	 * the same order.
	 */
	private void serializeV3(ByteBuffer byteBuffer) {
		byteBuffer.put(SystemMethods.serializeString8(header.name));
		byteBuffer.put(SystemMethods.serializeString8(header.fondoFilename));
		byteBuffer.put(SystemMethods.serializeString8(header.comentario));
		byteBuffer.put((byte)(header.fullVersion?1:0));
		byteBuffer.putShort(header.level);
		byteBuffer.putShort((short)screens.length);
		esqueme.serialize(byteBuffer);
		for(Screen screen: screens){
			screen.serialize(byteBuffer);
		}
	}
	
	private void deserializeV3(ByteBuffer byteBuffer) {
		header.name = SystemMethods.deserializeString8(byteBuffer);
		header.fondoFilename = SystemMethods.deserializeString8(byteBuffer);
		header.comentario = SystemMethods.deserializeString8(byteBuffer);
		header.fullVersion = byteBuffer.get() > 0;
		header.level = byteBuffer.getShort();
		screens = new Screen[byteBuffer.getShort()];
		esqueme = WorldEsqueme.deserialize(byteBuffer);
		for(int i=0; i < screens.length; i++){
			screens[i] = new Screen(byteBuffer);
			screens[i].esqueme = esqueme;
			// Stored names are replaced by the localized level label and a 1-based index, e.g. the
			// third screen gets the label plus " 3".
			screens[i].setName(SokoBall.context.getResources().getString(R.string.level) + " " + (i+1));
		}
		// Android getIdentifier returns 0 when no drawable has that name.
		header.imageId = SokoBall.context.getResources().getIdentifier(header.fondoFilename, "drawable", SokoBall.context.getPackageName());
	}
	
	public void serializeWorldProgress(ByteBuffer byteBuffer){
		// Totals are recomputed first so the saved header matches the current screens.
		actualizaStats();
		header.stats.serializeHeader(byteBuffer);
		
		byteBuffer.putShort((short) screens.length);
		for(Screen screen : screens)
			screen.serializeProgress(byteBuffer);
	}
	
	private void deserializeWorldProgress(ByteBuffer byteBuffer){
		// A null buffer means no saved progress and leaves the default totals.
		header.stats = new WorldHeader.WorldProgress();
		if(byteBuffer != null){
			header.stats.deserializeHeader(byteBuffer);
			short numPantallas = byteBuffer.getShort();
			// A count mismatch resets the whole progress store and skips reading per-screen
			// progress, although header totals were already read.
			if(screens.length != numPantallas)
				SokoBall.progreso.reset();
			else{
				for(Screen screen : screens)
					screen.deserializeProgress(byteBuffer);
			}
		}
	}

	public static class WorldHeader implements Comparable<WorldHeader>{
		public String name, filename, fondoFilename, comentario;
		public int imageId;
		public short level = -1;
		public boolean fullVersion = true;
		public WorldProgress stats = new WorldProgress();

		private WorldHeader(){}

		/**
		 * Bands use level times 50, e.g. level 3 gives 150, the easy band; the default level -1
		 * gives -50 and falls into the extreme branch.
		 */
		public String getDificultad(){
			int lvl = this.level * 50;
			if(lvl>=0 && lvl<=100)
				return SokoBall.context.getString(R.string.dificultad_iniciacion);
			else if(lvl>100 && lvl<=250)
				return SokoBall.context.getString(R.string.dificultad_facil);
			else if(lvl>250 && lvl<=400)
				return SokoBall.context.getString(R.string.dificultad_media);
			else if(lvl>400 && lvl<=550)
				return SokoBall.context.getString(R.string.dificultad_alta);
			else
				return SokoBall.context.getString(R.string.dificultad_extrema);
		}

		/**
		 * Reads only the file's header prefix and screen count, not the scheme or screens; totales
		 * is overwritten with the file's count after any saved progress is read.
		 */
		public static WorldHeader createNew(String filename){
			WorldHeader header = new WorldHeader();
			header.filename = filename;
			ByteBuffer byteBuffer = SystemMethods.readFile(header.filename);
			header.name = SystemMethods.deserializeString8(byteBuffer);
			header.fondoFilename = SystemMethods.deserializeString8(byteBuffer);
			header.comentario = SystemMethods.deserializeString8(byteBuffer);
			header.fullVersion = byteBuffer.get() > 0;
			header.level = byteBuffer.getShort();
			short numPantallas = byteBuffer.getShort();
			header.imageId = SokoBall.context.getResources().getIdentifier(header.fondoFilename, "drawable", SokoBall.context.getPackageName());
			header.stats = new WorldProgress();
			header.stats.deserializeHeader(SokoBall.progreso.getByteBuffer(header.name));
			header.stats.totales = numPantallas;
			
			return header;
		}

		@Override
		public int compareTo(WorldHeader another) {
			if(this.level > another.level)
				return 1;
			else if(this.level < another.level)
				return -1;
			else
				return 0;
		}

		public static class WorldProgress{
			public boolean cleared = false;
			public static short interrogacion = -1; 
			/**
			 * bloqueadas starts at interrogacion (-1), so a fresh progress object never satisfies
			 * checkCleared's zero test.
			 */
			public short totales = 0, bloqueadas = interrogacion, plata = 0, oro = 0, fails = 0;
			
			public void serializeHeader(ByteBuffer byteBuffer){
				byteBuffer.putShort(totales);
				byteBuffer.putShort(bloqueadas);
				byteBuffer.putShort(plata);
				byteBuffer.putShort(oro);
				byteBuffer.putShort(fails);
			}
			
			public void deserializeHeader(ByteBuffer byteBuffer){
				if(byteBuffer!=null){
					totales = byteBuffer.getShort();
					bloqueadas = byteBuffer.getShort();
					plata = byteBuffer.getShort();
					oro = byteBuffer.getShort();
					fails = byteBuffer.getShort();
					checkCleared();
				}
			}
			
			public void checkCleared(){
				// Cleared needs every screen gold with none locked or failed, e.g. totales 5, oro
				// 5, bloqueadas 0, fails 0.
				cleared = (oro == totales) && (bloqueadas == 0) && (fails == 0);
			}

			public void showHeaderStats(Activity activity) {
			}
		}
	}
}
