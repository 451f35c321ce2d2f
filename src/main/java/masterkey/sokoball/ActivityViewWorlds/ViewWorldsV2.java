/*
 * Content of the world screen: inflates the viewworlds layout, fills the Horizontal carousel with
 * the headers from SokoBall.worlds and acts as its SlideListener. Selecting a slide puts the
 * world's name and four medal counts on screen. A click opens the thumbs activity, first loading
 * the world behind a wait dialog unless it is already loaded; in LITE builds, worlds needing the
 * full version start a purchase check instead. A long click loads the world and shows its summed
 * per-screen totals in a dialog.
 */
package masterkey.sokoball.ActivityViewWorlds;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivityNewGame.StatsPantalla;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivitySokoBall.SokoBall.Version;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ActivityViewThumbs.World.WorldHeader;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.Common.GradientTextView;
import masterkey.sokoball.R;

public class ViewWorldsV2 extends LinearLayout
  implements Horizontal.SlideListener {

	/**
	 * Static, so each new instance replaces it, and every instance then works on the latest
	 * carousel.
	 */
	public static Horizontal scrollView;

	ActivityViewWorlds context;

	GradientTextView nombre;
	GradientTextView titulo;

	Medalla prohibido;
	Medalla fail;
	Medalla plata;
	Medalla oro;

	public ViewWorldsV2(ActivityViewWorlds context) {
		super(context);
		this.context = context;

		if (SokoBall.version == Version.DEVELOPER) {
			context.registerForContextMenu(this);
		}

		LayoutInflater.from(context).inflate(R.layout.viewworlds, this, true);

		scrollView = (Horizontal) findViewById(R.id.horizontal);

		// Headers are set before the listener is registered, so the initial selection made inside
		// setHeaders is not reported; onAttachedToWindow fills the labels instead.
		scrollView.setHeaders(SokoBall.worlds.getAll());
		scrollView.setOnClickListener(this);



		nombre = (GradientTextView)findViewById(R.id.world_name);

		prohibido = (Medalla) findViewById(R.id.medalla_prohibido);
		prohibido.setImageId(R.drawable.prohibido);

		fail = (Medalla) findViewById(R.id.medalla_fail);
		fail.setImageId(R.drawable.exclamacion);

		plata = (Medalla) findViewById(R.id.medalla_silver);
		plata.setImageId(R.drawable.silverstar_32);

		oro = (Medalla) findViewById(R.id.medalla_gold);
		oro.setImageId(R.drawable.goldenstar_32);
	}

	public WorldHeader getSelected() {
		return scrollView.getSelected();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Refreshes the loaded world's stats before its header is read for the labels.
		if (SokoBall.worlds.getSelected() != null) {
			SokoBall.worlds.getSelected().actualizaStats();
		}

		WorldHeader selected = scrollView.getSelected();

		// With no slide selected, the first header is shown. It is null when the list is empty,
		// and then nothing is shown.
		if (selected == null) {
			selected = SokoBall.worlds.get(0);
		}

		if (selected != null)
			onSlideSelected(selected);
	}

	@Override
	public void onSlideClick(final WorldHeader header) {

		if (SokoBall.version == Version.LITE && header.fullVersion) {
			ActivityInAppBilling.checkPurchases(context);
			return;
		}

		// If the clicked world is the one already loaded and thumbnails are not being created, the
		// thumbs screen opens at once; otherwise the world is loaded first.
		if (SokoBall.worlds.getSelected() != null
		   && SokoBall.worlds.getSelected().getHeader().name
		      .equals(header.name) && !ViewThumbs.creatingThumbs) {
			Intent intent = new Intent(context, ActivityViewThumbs.class);
			context.startActivity(intent);

		} else {

			Runnable loadWorld = new Runnable() {
				public void run() {
					World nuevo = World.loadWorld(header);
					SokoBall.worlds.setSelected(nuevo);
				}
			};

			Runnable changeActivity = new Runnable() {
				public void run() {

					Intent intent = new Intent(context, ActivityViewThumbs.class);
					context.startActivity(intent);

				}
			};

			// The load runnable stores the world in SokoBall.worlds, and the activity runnable
			// opens the thumbs screen; both go to the wait dialog in that order.
			CustomDialog.showWait(context, loadWorld, changeActivity);

		}
	}

	@Override
	public void onSlideSelected(WorldHeader world) {
		nombre.setText(world.name);

		// checkCleared runs only for worlds not yet marked cleared; when it flips the flag, the
		// current slide gets the cleared overlay.
		if (!world.stats.cleared) {
			world.stats.checkCleared();

			if (world.stats.cleared) {
				scrollView.setBitmapCleared();
			}
		}

		String bloqueadas = ""+world.stats.bloqueadas;

		// The interrogacion sentinel is shown as 0 rather than its raw value.
		if (world.stats.bloqueadas == World.WorldHeader.WorldProgress.interrogacion) {
			bloqueadas = "0";
		}

		// Silver is shown out of three per screen, e.g. 4 of 10 screens gives "   4 - 30"; the
		// other medals are shown out of the screen count.
		plata.setText("   "+ world.stats.plata +" - "+ world.stats.totales*3);
		oro.setText("   "+ world.stats.oro +" - "+ world.stats.totales);
		prohibido.setText("   "+bloqueadas +" - "+ world.stats.totales);
		fail.setText("  "+ world.stats.fails+" - "+ world.stats.totales);

	}

	/**
	 * Loads the full world from its header on each call and sums taps, replays and undos over
	 * every screen.
	 */
	private void showWorldStats(WorldHeader header) {
		LinearLayout customView = (LinearLayout) context.getLayoutInflater()
				.inflate(R.layout.ll_world_stats, null);

		int totalTaps = 0;
		int totalReplays = 0;
		int totalUndos = 0;

		World world = World.loadWorld(header);

		for (int i = 0; i < world.getPantallasCount(); i++) {
			StatsPantalla screen = world.getPantalla(i).statsPantalla;

			totalTaps += screen.getTotalTaps();
			totalReplays += screen.getTotalReplays();
			totalUndos += screen.getTotalUndos();
		}

		GradientTextView gtvTemp = (GradientTextView) customView
				.findViewById(R.id.gtvWorldName);
		gtvTemp.setText(header.name);

		gtvTemp = (GradientTextView) customView
				.findViewById(R.id.gtvWorldTotalReplays);
		gtvTemp.setText(String.valueOf(totalReplays));

		gtvTemp = (GradientTextView) customView
				.findViewById(R.id.gtvWorldTotalTaps);
		gtvTemp.setText(String.valueOf(totalTaps));

		gtvTemp = (GradientTextView) customView
				.findViewById(R.id.gtvWorldLevel);
		gtvTemp.setText(String.valueOf(header.level));

		gtvTemp = (GradientTextView) customView
				.findViewById(R.id.gtvWorldTotalUndos);
		gtvTemp.setText(String.valueOf(totalUndos));


		CustomDialog.showCustomDialog(context, customView);

	}

	@Override
	public void onLongClick(WorldHeader header) {
		showWorldStats(header);
	}
}
