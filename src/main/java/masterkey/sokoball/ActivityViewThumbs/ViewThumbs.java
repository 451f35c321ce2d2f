/*
 * Shows one World's screens as a grid of thumbnails. The constructor reads the thumb size into
 * statics and caps the adapter's row height by the tallest screen's aspect ratio. A tap starts
 * NewGame or refuses a locked screen, a long press shows stats, and thumbnails are then built on a
 * background thread. updateThumbs walks screens whose status changed, fading a highlight in,
 * regenerating the thumb, playing a sound and fading out. A handler carries position and alpha to
 * the thread that owns the view. Pending star counts in silverInc and goldenInc are sent to
 * achievements once the player is signed in.
 */
package masterkey.sokoball.ActivityViewThumbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.games.Games;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.NewGame;
import masterkey.sokoball.ActivityNewGame.PanelV2;
import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.ActivityNewGame.StatsPantalla;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.Common.GradientTextView;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

public class ViewThumbs extends LinearLayout {
	/**
	 * Overwritten by every constructor from the ANCHO_THUMB dimension, and read by the height
	 * calculation and the adapter.
	 */
	public static int ANCHO_THUMB;
	private static int ALTO_THUMB;
	private static final int FADING_EDGE_LENGHT = 15;
	public GridView gridview;
	public World world;
	ImageAdapter adapter;
	public static Bitmap waitPlease;
	/**
	 * True while the background thumbnail loop runs.
	 */
	public static boolean creatingThumbs = false;
	ActivityViewThumbs activity;
	/**
	 * Accumulated elsewhere and reset to zero only after checkAchievements submits them.
	 */
	public static int silverInc = 0, goldenInc = 0;

	public ViewThumbs(ActivityViewThumbs context, World _world) {
		super(context);
		this.world = _world;
		this.activity = context;
		ANCHO_THUMB = context.getResources().getDimensionPixelSize(
				R.dimen.ANCHO_THUMB);
		ALTO_THUMB = context.getResources().getDimensionPixelSize(
				R.dimen.ALTO_THUMB);

		context.getLayoutInflater().inflate(R.layout.ll_view_thumbs, this);

		gridview = (GridView) findViewById(R.id.gv_thumbs);
		waitPlease = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wait);
		adapter = new ImageAdapter(context);
		// An empty world yields 0 here, which setMaxHeight replaces with ALTO_THUMB.
		adapter.setMaxHeight(calculateMaxThumbHeight());
		gridview.setAdapter(adapter);
		gridview.setSoundEffectsEnabled(false);
		gridview.setFadingEdgeLength(FADING_EDGE_LENGHT);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Comprobar si la pantalla está bloqueada
				Screen screen = world.getPantalla(position);
				// A locked screen shows a warning and plays the horn instead of starting a game.
				if (screen.statsPantalla.getStatus() == StatsPantalla.Status.BLOQUEADA) {
					CustomDialog.showAlertDialog(context, R.string.not_enough_level);
					Sonidos.playSound(Sonidos.SONIDO_HORN);
				} else {
					Sonidos.botonPulsado();
					// Cargar la pantalla
					NewGame.panel = new PanelV2(ViewThumbs.this.activity);
					NewGame.panel.startPantalla(screen);

					// Iniciar el juego con la pantalla correspondiente si no está bloqueada
					Intent intent = new Intent(ViewThumbs.this.activity, NewGame.class);
					activity.startActivity(intent);
				}
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				ViewThumbs.this.showStats(position);
				// Returning true consumes the long press, so the grid does not also deliver a
				// click.
				return true;
			}
		});
		createThumbs();

	}
	
	private void showStats(final int position){
		Screen screen = world.getPantalla(position);
		LinearLayout view = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.ll_screen_stats, null);
		((GradientTextView) view.findViewById(R.id.gtvScreenTitle)).setText(screen.getName());
		((GradientTextView) view.findViewById(R.id.gtvScreenBest))
				.setText(String.valueOf(screen.statsPantalla.getDefaultTaps()));
		((GradientTextView) view.findViewById(R.id.gtvPlayerBest))
				.setText(String.valueOf(screen.statsPantalla.getPlayerBest()));
		((GradientTextView) view.findViewById(R.id.gtvtotalReplays))
				.setText(String.valueOf(screen.statsPantalla.getTotalReplays()));
		((GradientTextView) view.findViewById(R.id.gtvTotalTaps))
				.setText(String.valueOf(screen.statsPantalla.getTotalTaps()));
		((GradientTextView) view.findViewById(R.id.gtvScreenLevel))
				.setText(String.valueOf(screen.statsPantalla.getScreenLevel()));
		((GradientTextView) view.findViewById(R.id.gtvTotalUndos))
				.setText(String.valueOf(screen.statsPantalla.getTotalUndos()));
		CustomDialog.showCustomDialog(activity, view);
	}
	
	/** Calcula el alto máximo de los thumbnails según la proporción
	 * de cada pantalla para el ancho ANCHO_THUMB
	 */
	private int calculateMaxThumbHeight(){
		int coorY = 0;
		for (int i = 0; i < world.getPantallasCount(); i++) {
			Screen pantalla = world.getPantalla(i);
			
			Rect rect = pantalla.getBounds();
			// Multiplying before dividing keeps integer precision. With ANCHO_THUMB 100 and bounds
			// 300×450, the height is 100*450/300 = 150.
			int alto = ViewThumbs.ANCHO_THUMB * rect.height() / rect.width();
			if (alto > coorY) coorY = alto;
			
		}
		return coorY;
	}
	
	private void createThumbs(){
		// Bound to the looper of the thread running the constructor, so invalidateViews runs there
		// and not on the worker.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				gridview.invalidateViews();
			}
		};
		
		Thread thread = new Thread(new Runnable(){
			public void run(){
				creatingThumbs = true;
				synchronized (this) {
					int privateCounter = 0;

					for (int i = 0; i < world.getPantallasCount(); i++) {
						world.getPantalla(i).createThumb();
						world.getPantalla(i).getThumb();
						
						// Refrescamos visualmente las thumbs cada 4 Screens 
						if (++privateCounter == 4) {
							// With 10 screens, refreshes go out after the 4th and 8th, and the
							// message after the loop shows the last two.
							privateCounter = 0;
							handler.sendEmptyMessage(0);
						}
					}
					handler.sendEmptyMessage(0);
					creatingThumbs = false;
				}
			}
		});
		thread.start();
	}
	
	public void updateThumbs() {
		// A single drawable is shared by every highlight, and setAlpha changes it in place.
		final Drawable draw = SokoBall.context.getResources().getDrawable(
				R.drawable.focused_holo);

		final Handler handler = new Handler() {

			View actual;

			// arg1 is the grid position. arg2 in 1..255 draws the highlight at that alpha, and 0
			// clears it. -1 means the thumb was regenerated: the whole grid is invalidated, after
			// clearing the background on versions before ICE_CREAM_SANDWICH_MR1.
			public void handleMessage(Message msg) {
				if (gridview.isShown()) {
					// Turns the adapter position into a child index. getChildAt returns null for
					// off-screen rows, hence the null checks.
					final int pos = msg.arg1 - gridview.getFirstVisiblePosition();
					final View view = gridview.getChildAt(pos);
					actual = view;
					if (msg.arg2 == -1) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && actual != null)
							actual.setBackgroundDrawable(null);
						gridview.invalidateViews();
					} else if (msg.arg2 != 0) {
						draw.setAlpha(msg.arg2);
						if (view != null)
							view.setBackgroundDrawable(draw);
					} else if (view != null)
						view.setBackgroundDrawable(null);
					if (actual != null)
						actual.invalidate();
				} else if (actual != null)
					actual.setBackgroundDrawable(null);
			}
		};

		Thread thread = new Thread(new Runnable() {

			// Sends 10 steps of 25 alpha each, with period = time/10 (700 → 70 ms). Fading in
			// yields 25, 50, … 250. Fading out starts at 255 and yields 230, 205, … 5. The wait
			// busy-spins this worker thread.
			private void fade(int pos, int time, boolean in) {
				int count = 0, bucles = 10, step = 255 / bucles;
				long now;
				if (!in) {
					count = 255;
					step = -step;
				}
				int period = time / bucles;
				now = System.currentTimeMillis();
				for (int bucle = 0; bucle < bucles; bucle++) {
					while (System.currentTimeMillis() - now < period) {
					}
					count += step;
					Message msg = new Message();
					msg.arg1 = pos;
					msg.arg2 = count;
					handler.sendMessage(msg);
					now = System.currentTimeMillis();
				}
			}

			@Override
			public void run(){
				// Only the first changed screen fades at 700 ms; later ones use 500 ms.
				int time = 700;
				for (int pos = 0; pos < world.getPantallasCount(); pos++) {
					Screen screen = world.getPantalla(pos);
					// The flag is cleared only after the thumb is regenerated, so each change is
					// animated once.
					if (screen.statsPantalla.statusChangedFlag) {
						fade(pos, time, true);
						screen.createThumb();
						screen.statsPantalla.statusChangedFlag = false;
						// Sounds play only while the grid is visible. A fail outranks a gold star,
						// which outranks a silver star.
						if (gridview.isShown()) {
							if (screen.statsPantalla.isFail()) {
								Sonidos.playSound(Sonidos.SONIDO_FAIL);
							} else if (screen.statsPantalla.isGoldenStar()) {
								Sonidos.playSound(Sonidos.SONIDO_GOLD_STAR);
							} else if (screen.statsPantalla.isSilverStar()) {
								Sonidos.playSound(Sonidos.SONIDO_STAR);
							} else {
								Sonidos.playSound(Sonidos.SONIDO_BLOOP);
							}
						}
						// The -1 message shows the new bitmap, and the 0 sent after fading out
						// clears the highlight.
						Message msg = new Message();
						msg.arg1 = pos;
						msg.arg2 = -1;
						handler.sendMessage(msg);
						fade(pos, time, false);
						msg = new Message();
						msg.arg1 = pos;
						msg.arg2 = 0;
						handler.sendMessage(msg);
						time = 500;
					}
				}
			}
		});
		thread.start();
		
		// Runs right away on the calling thread, without waiting for the fade thread.
		checkAchievements();
		
	}
	
	//Comprobación de logros
		public void checkAchievements(){
			// When not signed in, or when achievements is null, the counters are kept for a later
			// call.
			if (ActivityMenuInicio.gameHelper.isSignedIn()){
				// Lets achievement popups appear over this view.
				Games.setViewForPopups(ActivityMenuInicio.gameHelper.getApiClient(), this);
				if (silverInc > 0 && ActivityMenuInicio.achievements != null){
					ActivityMenuInicio.achievements.silverInc(silverInc);
					silverInc = 0;
				}
				if (goldenInc > 0 && ActivityMenuInicio.achievements != null){
					ActivityMenuInicio.achievements.goldenInc(goldenInc);
					goldenInc = 0;
				}
			}
		}

	public class ImageAdapter extends BaseAdapter {
		Context context;

		private int maxHeight = ALTO_THUMB;

		public ImageAdapter(Context c) {
			context = c;
		}
		
		public void setMaxHeight(int max) {
			maxHeight = max;
			// Clamps the height to ALTO_THUMB. With ALTO_THUMB 120, a computed 150 becomes 120,
			// and 0 also becomes 120.
			if (maxHeight > ALTO_THUMB || maxHeight == 0)
				maxHeight = ALTO_THUMB;
		}

		@Override
		public int getCount() {
			return world.getPantallasCount();
		}

		@Override
		public Object getItem(int arg0) {
			// The item is the screen's thumbnail bitmap.
			return world.getPantalla(arg0).getThumb();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			ImageView imageView;
			// Only new views get layout params of ANCHO_THUMB by maxHeight; recycled ones keep
			// theirs.
			if (v == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(ANCHO_THUMB,
						maxHeight));
			} else {
				imageView = (ImageView) v;
			}
			// Enabled is set both ways because a recycled view carries the state of the screen it
			// last showed.
			if (world.getPantalla(position).statsPantalla.getStatus() == StatsPantalla.Status.BLOQUEADA)
				imageView.setEnabled(false);
			else
				imageView.setEnabled(true);

			imageView.setImageBitmap(world.getPantalla(position).getThumb());
			return imageView;
		}
	}
}
