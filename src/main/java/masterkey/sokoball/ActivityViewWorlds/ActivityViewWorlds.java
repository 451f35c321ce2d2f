/*
 * Full-screen activity that shows the world carousel (a ViewWorldsV2) and, in developer builds
 * only, a context menu for creating, editing, removing and moving worlds. Every action that
 * changes SokoBall.worlds builds a new ViewWorldsV2 and sets it as the content view, so the
 * carousel is rebuilt from the current list. Moving takes two menu picks: the first stores the
 * loaded world in selectedWorld, and the second pastes it.
 */
package masterkey.sokoball.ActivityViewWorlds;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivitySokoBall.SokoBall.Version;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ParametrosWorld;

public class ActivityViewWorlds extends Activity {

	final int MENU_PARAMETROS_WORLD = 8;
	final int MENU_NEW_WORLD = 0;
	final int MENU_REMOVE_WORLD = 1;
	final int MENU_MOVE_WORLD = 2;
	private World selectedWorld = null;
	private Activity context;
	public ViewWorldsV2 viewWorlds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		context = this;
		viewWorlds = new ViewWorldsV2(this);
		setContentView(viewWorlds);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling this directly refreshes the loaded world's stats and the medal labels each time
		// the activity comes back to the foreground, because the view is not re-attached then.
		viewWorlds.onAttachedToWindow();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Cleared first so the menu holds only the items added below; outside developer builds it
		// stays empty.
		menu.clear();

		if (SokoBall.version == Version.DEVELOPER) {

			menu.add(0, MENU_NEW_WORLD, 0, "New World");
			menu.add(0, MENU_PARAMETROS_WORLD, 0, "Edit World");
			menu.add(0, MENU_REMOVE_WORLD, 0, "Remove World");

			// The label shows the step of a move: "Paste" while a world is held from an earlier
			// "Move" pick.
			if (selectedWorld != null) {
				menu.add(0, MENU_MOVE_WORLD, 0, "Paste World");
			} else {
				menu.add(0, MENU_MOVE_WORLD, 0, "Move World");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// True for every item handled below; unknown ids fall through to false.
		boolean resul = true;

		switch (item.getItemId()) {
		case MENU_PARAMETROS_WORLD:
			mostrarParametros();
			break;

		case MENU_NEW_WORLD:

			// The header goes into the in-memory list and the world is written out, then the
			// carousel is rebuilt so the new slide appears.
			World world = World.createNew();
			SokoBall.worlds.add(world.getHeader());
			world.save();

			viewWorlds = new ViewWorldsV2(this);
			setContentView(viewWorlds);
			break;

		case MENU_REMOVE_WORLD:
			SokoBall.worlds.remove(viewWorlds.getSelected());
			viewWorlds = new ViewWorldsV2(this);
			setContentView(viewWorlds);
			break;

		case MENU_MOVE_WORLD:
			// Second pick: paste the held world, rebuild the carousel and save the world now
			// selected. First pick: remember the world loaded in SokoBall.worlds, which is not
			// necessarily the slide shown in the carousel.
			if (selectedWorld != null) {
				SokoBall.worlds.movePaste(selectedWorld);
				selectedWorld = null;

				viewWorlds = new ViewWorldsV2(this);
				setContentView(viewWorlds);

				SokoBall.worlds.getSelected().save();
			} else {
				selectedWorld = SokoBall.worlds.getSelected();
			}
			break;

		default:
			resul = false;
			break;
		}

		return resul;
	}

	/**
	 * Replaces the carousel with a ParametrosWorld editor for the carousel's current header; the
	 * carousel returns only when the content view is set again.
	 */
	protected void mostrarParametros() {

		ParametrosWorld nuevo = new ParametrosWorld(this);
		nuevo.setWorld(viewWorlds.getSelected());
		setContentView(nuevo);
	}
}
