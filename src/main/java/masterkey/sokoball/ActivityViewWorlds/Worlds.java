/*
 * Keeps the in-memory list of world headers and the currently loaded World. The constructor, in
 * developer builds, first copies bundled world files from assets into internal storage without
 * overwriting. It then lists internal files (developer) or the asset world directory, making a
 * header for each name containing the world extension. Outside developer builds it drops level -1
 * headers, and finally it sorts by WorldHeader's natural order. The other methods look up, add and
 * remove headers and hold the selection; saveAll writes a count-plus-offset file.
 */
package masterkey.sokoball.ActivityViewWorlds;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivitySokoBall.SokoBall.Version;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ActivityViewThumbs.World.WorldHeader;
import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;

public class Worlds {
	private ArrayList<WorldHeader> worlds;
	private World selected;
	private Context context;

	public Worlds(Context context) {
		this.context = context;

		copyDataworld();
		loadAll();

		removeDeveloperWorlds();

		Collections.sort(worlds);
	}

	/**
	 * The index advances only when nothing is removed, because a removal shifts the next header
	 * into the current index.
	 */
	private void removeDeveloperWorlds() {
		if (SokoBall.version != Version.DEVELOPER) {
			int index = 0;
			while (index < worlds.size()) {
				if (worlds.get(index).level == -1) {
					worlds.remove(index);
				} else {
					index++;
				}
			}
		}
	}

	/**
	 * Linear scan by exact name match.
	 */
	public boolean existName(String name) {
		boolean resul = false;

		for (WorldHeader world : worlds) {
			if (world.name.equals(name)) {
				resul = true;
				break;
			}
		}

		return resul;
	}

	public WorldHeader[] getAll() {
		return worlds.toArray(new WorldHeader[worlds.size()]);
	}

	public World getSelected() {
		return selected;
	}

	/**
	 * Returns null for an out-of-range index, e.g. get(0) on an empty list.
	 */
	public WorldHeader get(int index) {
		if (index < 0 || index >= worlds.size()) {
			return null;
		}

		return worlds.get(index);
	}

	public boolean setSelected(World world) {
		selected = world;

		return true;
	}

	public void movePaste(World world) {

		if (world != selected) {
			worlds.remove(world);
			setSelected(world);
		}
	}

	/**
	 * Also deletes the header's file and clears the loaded world.
	 */
	public void remove(WorldHeader world) {
		worlds.remove(world);

		SokoBall.worlds.setSelected(null);

		SystemMethods.delFile(world.filename);
		selected = null;
	}

	public void add(WorldHeader world) {
		worlds.add(world);
	}

	private void loadAll() {
		worlds = new ArrayList<WorldHeader>();

		String[] files;

		if (SokoBall.version == Version.DEVELOPER) {

			File file = context.getFilesDir();
			files = file.list();
		} else {
			files = SystemMethods.listAssetFiles(Constantes.WORLDS_DIRECTORY, context);
		}

		// Uses contains, so the extension may appear anywhere in the file name.
		for (String fileName : files) {
			if (fileName.contains(Constantes.WORLD_EXTENSION)) {
				worlds.add(World.WorldHeader.createNew(fileName));
			}
		}

	}

	/**
	 * Reads a world count followed by that many int offsets, the layout saveAll writes; developer
	 * builds try the SD copy before the APK copy.
	 */
	private void load() {
		ByteBuffer bbWorlds;

		if (SokoBall.version == Version.DEVELOPER) {
			bbWorlds = SystemMethods.readSDFile(Constantes.WORLDS_FILENAME);

			if (bbWorlds == null) {
				bbWorlds = SystemMethods.readAPKFile(Constantes.WORLDS_FILENAME);
			}
		} else {
			bbWorlds = SystemMethods.readAPKFile(Constantes.WORLDS_FILENAME);
		}

		if (bbWorlds != null) {
			int numMundos = bbWorlds.getInt();
			Integer[] offsets = new Integer[numMundos];

			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = bbWorlds.getInt();
			}

			int index = 0;

			while (bbWorlds.position() < bbWorlds.capacity()) {
			    index++;
			}
		}
	}

	private void copyDataworld() {
		if (SokoBall.version == Version.DEVELOPER) {
			try {

				String[] filesNames = SystemMethods
						.listAssetFiles(Constantes.WORLDS_DIRECTORY, context);

				for (String fileName : filesNames) {
					InputStream origen = context.getAssets().open(
							Constantes.WORLDS_DIRECTORY + "/" + fileName);

					if (origen == null) {
						return;
					}

					File destino = context.getFileStreamPath(fileName);

					// Existing files are kept, so worlds edited in internal storage survive
					// restarts.
					if (destino.exists()) {
						origen.close();
						continue;
					}

					// The whole asset is read into a buffer sized by available().
					byte[] data = new byte[origen.available()];
					origen.read(data);
					origen.close();

					SystemMethods.writeFile(data, fileName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void saveAll() {
		// Layout: a 4-byte world count, then one 4-byte offset per world. Example: with 3 worlds
		// the count sits at 0, the offsets at 4 to 15, every recorded offset is 16 and the file is
		// 16 bytes long.
		ByteBuffer bbWorlds = ByteBuffer.allocate(1024 * 1000);


		bbWorlds.putInt(worlds.size());

		for (int i = 0; i < worlds.size(); i++) {
			bbWorlds.putInt(0);
		}

		Integer[] offsets = new Integer[worlds.size()];

		for (int i = 0; i < worlds.size(); i++) {
			offsets[i] = bbWorlds.position();
		}

		// flip then get copies only the bytes written so far, not the whole allocation.
		byte[] bytesWorlds = new byte[bbWorlds.position()];
		bbWorlds.flip();
		bbWorlds.get(bytesWorlds);


		// Four bytes per offset, in ByteBuffer's default big-endian order, matching the world
		// buffer.
		ByteBuffer bb = ByteBuffer.allocate(offsets.length * 4);

		for (int i = 0; i < offsets.length; i++) {
			bb.putInt(offsets[i]);
		}

		byte[] bytesOffsets = new byte[bb.position()];
		bb.flip();
		bb.get(bytesOffsets);

		// Write the offset table right after the leading world count
		for (int i = 0; i < bytesOffsets.length; i++) {
			bytesWorlds[i + 4] = bytesOffsets[i];
		}

		SystemMethods.writeFile(bytesWorlds, Constantes.WORLDS_FILENAME);
	}
}
