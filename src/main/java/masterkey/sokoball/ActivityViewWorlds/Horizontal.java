/*
 * Horizontal strip of world images, one Slide per header, that snaps to the slide nearest the
 * scroll position and reports selection, clicks and long clicks to a SlideListener. setHeaders
 * builds the slides, each of which measures itself; measureSlides then sizes the scroll view to
 * one slide plus a margin and gives each slide the scroll offset that centres it. While scrolling,
 * onScrollChanged makes the slide whose range contains scrollX current and snaps to it once
 * movement slows. onTouchEvent tracks whether a finger is down, so snapping does not fight a drag.
 */
package masterkey.sokoball.ActivityViewWorlds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivitySokoBall.SokoBall.Version;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

public class Horizontal extends HorizontalScrollView {
	/**
	 * Fraction of the slide width added on each side of the visible area.
	 */
	private static final double PORCENTAJE_VISION_SCROLL_VIEW = 0.10;
	private LinearLayout contenido;
	private Slide[] slides;
	private Context context;
	private Slide selected;
	private SlideListener slideListener;

	public Horizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Horizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Horizontal(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		contenido = new LinearLayout(context);
		contenido.setOrientation(LinearLayout.HORIZONTAL);
		contenido.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(contenido);

		setSmoothScrollingEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setScrollbarFadingEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * One Slide per header in the same order, so slides[i] shows headers[i].
	 */
	public void setHeaders(World.WorldHeader[] headers) {
		this.slides = new Slide[headers.length];

		for (int index = 0; index < headers.length; index++) {
			slides[index] = new Slide(context, headers[index]);
			contenido.addView(slides[index]);
		}

		measureSlides();

	}

	/**
	 * setHeaders must have run first, because slides is null until then.
	 */
	public void updateSlidesView() {
		for (Slide slide : slides) {
			slide.setImageView();
		}
	}

	private void measureSlides() {
		if (slides != null && slides.length > 0) {

			// All sizing comes from the first slide; with no headers there is nothing to size.
			// Widths are already known because each Slide measures itself when built.
			int anchoIma = slides[0].getMeasuredWidth();

			// Leave a margin on each side so the neighbouring slides peek in
			int anchoScroll = (int) (anchoIma + (anchoIma * 2 * PORCENTAJE_VISION_SCROLL_VIEW));

			this.setLayoutParams(new LinearLayout.LayoutParams(
					anchoScroll, slides[0].getMeasuredHeight()));

			int posicionActual = 0;
			for (Slide slide : slides) {
				// Offset that centres the slide in the view. With width 200 and view 240: slide 0
				// gives 0 - 20 = -20, slide 1 gives 200 - 20 = 180, slide 2 gives 380.
				slide.scrollPosition = (posicionActual - (anchoScroll - slide.getMeasuredWidth()) / 2);

				// A scroll position cannot be negative, so the first slide is clamped to 0.
				if (slide.scrollPosition < 0) {
					slide.scrollPosition = 0;
				}

				posicionActual += slide.getMeasuredWidth();
			}

			setSmoothScrollingEnabled(true);

			// selected is still null here, so no sound plays; the listener hears this only if it
			// was set before setHeaders.
			changeCurrent(slides[0]);
		}
	}

	/**
	 * Null until a slide has been made current, which never happens when there are no headers.
	 */
	public World.WorldHeader getSelected() {
		return selected != null ? selected.world : null;
	}

	/**
	 * Overloads View.setOnClickListener with a different parameter type; it stores the slide
	 * listener and registers nothing on the strip itself.
	 */
	public void setOnClickListener(SlideListener _slideListener) {
		slideListener = _slideListener;
	}


	private void onSlideClick(World.WorldHeader header) {
		if (slideListener != null) {
			slideListener.onSlideClick(header);
		}
	}

	/**
	 * Always returns true, so the long press is consumed and no click follows it.
	 */
	private boolean onSlideLongClick(World.WorldHeader header) {
		if (slideListener != null) {
			slideListener.onLongClick(header);
		}

		return true;
	}

	/**
	 * No-op if imo is already current. The sound plays only on a change from an existing
	 * selection, so the first selection is silent.
	 */
	public void changeCurrent(Slide imo) {
		if (selected == null || selected != imo) {

			if (selected != null) {
				Sonidos.playSound(Sonidos.SONIDO_PLANET_SLIDE);
			}

			selected = imo;

			if (slideListener != null) {
				slideListener.onSlideSelected(selected.world);
			}

			smoothScrollTo(selected.scrollPosition, 0);

		}
	}

	public interface SlideListener {
		void onSlideClick(World.WorldHeader header);

		void onLongClick(World.WorldHeader header);

		void onSlideSelected(World.WorldHeader header);
	}

	/**
	 * Redraws the current slide with the cleared overlay; a slide must already be current.
	 */
	public void setBitmapCleared() {
		selected.setBitmapCleared();
	}

	/**
	 * Horizontal distance of the last scroll step in pixels, used as the scroll speed.
	 */
	int velocityScroll;
	boolean touching = false;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Example: l = 180 and oldl = 183 give 3, so the strip is still moving and will not snap
		// yet.
		velocityScroll = Math.abs(oldl - l);


		for (Slide slide : slides) {
			// Picks the first slide whose range holds scrollX. The bounds are strict, so exactly
			// on a boundary no slide matches and the current one stays.
			if (slide.isSelected(getScrollX())) {
				changeCurrent(slide);

				// Snap only once a fling has slowed to at most 1 pixel per step and no finger is
				// down.
				if (velocityScroll <= 1 && !touching) {
					smoothScrollTo(slide.scrollPosition, 0);
				}

				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touching = true;

		// On release, a nearly stopped strip jumps at once to the current slide. Otherwise the
		// fling continues and onScrollChanged snaps when it slows.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touching = false;

			if (velocityScroll <= 1) {
				scrollTo(selected.scrollPosition, 0);
			}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * One world image in a layout, plus the scroll offset that centres it.
	 */
	private class Slide extends LinearLayout {
		private World.WorldHeader world;
		private ImageView view;
		private int scrollPosition = 0;


		public Slide(Context context, World.WorldHeader _world) {
			super(context);
			world = _world;

			setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			view = new ImageView(context);

			setGravity(Gravity.CENTER_HORIZONTAL);
			setSoundEffectsEnabled(false);

			view.setScaleType(ScaleType.FIT_CENTER);

			setImageView();

			addView(view);

			// Measured unconstrained at construction, so measureSlides can read its size before
			// any layout pass.
			measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Sonidos.playSound(Sonidos.SONIDO_CLICK);
					onSlideClick(world);
				}
			});

			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return onSlideLongClick(world);
				}
			});

		}

		protected void setImageView() {
			// Falls back to the tutorial image when the header's image id decodes to null.
			Bitmap originalBmp = BitmapFactory.decodeResource(context.getResources(), world.imageId);

			if (originalBmp == null) {
				originalBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.world_tutorial);
			}

			// In LITE builds, worlds needing the full version get the upgrade overlay drawn at the
			// top-left of a mutable copy. That overlay takes precedence over the cleared overlay;
			// other worlds show the plain image.
			if (SokoBall.version == Version.LITE && world.fullVersion) {
				Bitmap mutable = originalBmp.copy(Constantes.config, true);

				Canvas canvas = new Canvas(mutable);

				canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.w_upgrade), 0, 0, null);
				view.setImageBitmap(mutable);
			} else if (world.stats.cleared) {
				setBitmapCleared();
			} else {
				view.setImageBitmap(originalBmp);
			}
		}

		public void setBitmapCleared() {
			Bitmap originalBmp = BitmapFactory
					.decodeResource(context.getResources(), world.imageId);

			// The same fallback as setImageView.
			if (originalBmp == null) {
				originalBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.world_tutorial);
			}

			Bitmap mutable = originalBmp.copy(Constantes.config, true);

			Canvas canvas = new Canvas(mutable);

			canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.w_cleared), 0, 0, null);

			view.setImageBitmap(mutable);
		}

		/**
		 * Example: scrollPosition 180 and width 200 accept scroll values strictly between 80 and
		 * 280.
		 */
		public boolean isSelected(int scroll) {
			return scroll > (scrollPosition - getMeasuredWidth() / 2)
					&& scroll < (scrollPosition + getMeasuredWidth() / 2);
		}
	}
}
