package masterkey.sokoball.Common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;

import masterkey.sokoball.ActivitySokoBall.SokoBall;

/**
 * Static-only holder for timing statistics and the debug overlay.
 */
public final class Performance {
	/** Maximo de frames por segundo */
	static int MAX_FPS = 60;

	/** Frame period */
	public static final int FRAME_PERIOD = 1000 / MAX_FPS;

	/** Max frame skips */
	public static final int MAX_FRAME_SKIPS = 5;

	/**
	 * The FPS history is a ring buffer of this many stat cycles.
	 */
	private static final int FPS_HISTORY_NR = 10;

	/** Milliseconds between stat calculations * */
	private static final int STAT_INTERVAL = 1000;

	/** * Performance values * */
	static String fps; /* Frames per Second */
	private static double[] fpsStore;
	/**
	 * Example: 5.3 is shown as "05.3".
	 */
	private static DecimalFormat df = new DecimalFormat("00.0"); // 1
																	// decimal
																	// place
	private static long lastStatusStore = 0; /*
											 * The last time the status was
											 * stored
											 */
	private static long statusIntervalTimer = 0l; /*
											 * The status time counter
											 */
	private static long totalFramesSkipped = 0l; /*
											 * Number of frames being skipped
											 */
	public static long framesSkippedPerStatCycle = 0; /*
													 * Number of frames skipped in
													 * a store cycle. (Store-average)
													 */
	public static long timeDiff = 0l;
	private static int frameCountPerStatCycle = 0; /*
												 * Number of frames in one
												 * stat cycle
												 */
	protected static long statsCount = 0; /*
									 * Number of times the stat has been
									 * calculated 
									 */
	private static double averageFps = 0;
	private static int color = Color.WHITE;

	/* MEDICION */
	static long last = 0;
	public static long totalFrameCount = 0;
	public static long totalPerformance = 0;
	public static long totalRealLoop = 0;
	private static String texto = "";
	private static String texto1 = "";

	public static void setWatcher(String texto) {
		Performance.texto = texto;
	}

	public static void setWatcher1(String texto) {
		Performance.texto1 = texto;
	}

	/** Gets the average Time for perform the desired code */
	private static String getPerformanceTimeAverage() {
		// add up the time difference which is supplied by the game-loop to the total sum
		totalPerformance += timeDiff;

		String myTimeDiff = String.valueOf(timeDiff) + "ms PT";
		double timeAverage = 0.0;

		// Calculate the average
		timeAverage = (double) totalPerformance / (double) totalFrameCount;
		// totalFrameCount counts storeStats calls since initTimingElements. With zero frames the
		// double division gives NaN or infinity and does not throw.
		String myAverage = df.format(timeAverage) + " ms PTAvg";

		myAverage += " " + myTimeDiff;

		return myAverage;
	}

	private static String getRealLoopAverage() {
		String output = "";

		// The first frame only records the timestamp to measure from.
		if (totalFrameCount == 1) {
			last = System.currentTimeMillis();
			return output;
		}

		long number = (System.currentTimeMillis() - last);

		// add up the time difference which is supplied by the game-loop to the total sum
		totalRealLoop += (number);

		double timeAverage = 0.0;

		timeAverage = (double) totalRealLoop / (double) (totalFrameCount - 1);

		output = df.format(timeAverage) + " ms RLAvg" + String.valueOf(number)+" ms RL";
		last = System.currentTimeMillis();
		return output;
	}

	/* FPS Storer methods */

	/**
	 * Stores the average FPS if the statsInterval was completed by calculating the
	 * number of fps passed in this period
	 * Call this method each frame. It will calculate if the cycle has finished and sets
	 * the fps value for get
	 */
	public static void storeStats() {
		// Statistics are gathered only in the developer version.
		if (SokoBall.version != SokoBall.Version.DEVELOPER)
			return;

		// fpsStore is created by initTimingElements, which must run before this point.
		frameCountPerStatCycle++;
		totalFrameCount++;

		// Update the status timer with the current time
		statusIntervalTimer += (System.currentTimeMillis() - statusIntervalTimer);

		/*
		 * Check if one cycle ( constant is passed, if it did, store all the values
		 * for presentation
		 */

		if ((statusIntervalTimer) >= lastStatusStore + STAT_INTERVAL) {
			// Calculate the actual frames pers status check interval
			double actualFps = (double) (frameCountPerStatCycle / (STAT_INTERVAL / 1000));

			// Store the latest fps in our array, which FPS_HISTORY_NR is in size
			fpsStore[(int) statsCount % FPS_HISTORY_NR] = actualFps;

			// Increase the number of times statistics was calculated
			statsCount++;

			double totalFps = 0.0d;

			// Sum up all stored fps values
			for (int i = 0; i < FPS_HISTORY_NR; i++) {
				// Unfilled slots are zero, which is why the sum is divided by statsCount until the
				// history is full.
				totalFps += fpsStore[i];
			}

			// Get the average FPS over the complete interval
			if (statsCount < FPS_HISTORY_NR) {
				// Messure average not over the history size, else this
				// would not be the average since the intervall history ain't complete yet.
				averageFps = totalFps / statsCount;
			} else {
				// History is completed, so the measure will be over the full history size
				averageFps = totalFps / FPS_HISTORY_NR;
			}

			// Accumulate the skipped frames of this cycle
			totalFramesSkipped += framesSkippedPerStatCycle;
			// Reset the amount of skipped frames
			framesSkippedPerStatCycle = 0;

			// Restart counter Resets the frame counter which is used to count the fps
			statusIntervalTimer = 0;
			frameCountPerStatCycle = 0;
			statusIntervalTimer = System.currentTimeMillis();
			// The next cycle is measured from now.
			lastStatusStore = statusIntervalTimer;
			// Format to (00.0)
			fps = String.valueOf(df.format(averageFps) + " fps");
		}
	}

	/**
	 * Inits the storing of the fps and the time
	 */
	public static void initTimingElements() {
		// Initialise the array to store FPS history
		fpsStore = new double[FPS_HISTORY_NR];
		for (int i = 0; i < FPS_HISTORY_NR; i++) {
			fpsStore[i] = 0.0D;
		}
		totalPerformance = 0;
		totalRealLoop = 0;
		totalFrameCount = 0;
		// The first stats cycle is measured from now.
		lastStatusStore = System.currentTimeMillis();
	}

	/* Methods for production of strings */

	/**
	 * @return String which represents the free memory of the VM
	 */
	public static String getFreeMem() {
		// Integer division rounds down to whole kilobytes.
		return (String.valueOf(Runtime.getRuntime().freeMemory() / 1024) + "Kb free");
	}

	public static String getUsedMem() {
		return (String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
				.freeMemory()) / 1024) + "Kb used");
	}

	/**
	 * Produces the debug information, including the FPS, displayed on the screen. Only
	 * drawn in the DEVELOPER version.
	 */
	public static void displayStats(Canvas canvas) {
		if (SokoBall.version != SokoBall.Version.DEVELOPER)
			return;

		if (canvas != null) {
			if (fps != null) {

				// Text starts at (10, 20) and each line is placed 10px below the previous one.
				int x = 10;
				int y = 20;

				Paint paint = new Paint();
				paint.setTextSize(12);

				// ... calculate average time diff

				double rendimiento = ((double) Performance.timeDiff * Performance.MAX_FPS / 1000L);
				// rendimiento is the frame time as a fraction of the frame budget. 12 ms * 60 /
				// 1000 = 0.72 shows yellow; 16 ms gives 0.96 and shows red.
				if (rendimiento >= Performance.PORCENTAJE_DANGER)
					paint.setColor(Performance.COLOR_DANGER);
				else if (rendimiento >= Performance.PORCENTAJE_WARNING)
					paint.setColor(Performance.COLOR_WARNING);
				else
					paint.setColor(Performance.COLOR_OK);

				// Each call adds timeDiff to the running total, so the averages advance once per
				// displayStats call.
				canvas.drawText(Performance.getPerformanceTimeAverage(), x, y, paint);
				y += 10;
				// Measures the time between consecutive displayStats calls.
				canvas.drawText(Performance.getRealLoopAverage(), x, y, paint);

				y += 10;
				canvas.drawText(fps, x, y, paint);
				y += 10;

				canvas.drawText(getFreeMem(), x, y, paint);
				y += 10;
				canvas.drawText(getUsedMem(), x, y, paint);
				y += 10;

				if (totalFramesSkipped > 0) {
					canvas.drawText(String.valueOf(totalFramesSkipped) + "skipped", x,
							y, paint);
				}
				// The row advances even when nothing is drawn, so the lines below keep fixed
				// positions.
				y += 10;
				if (texto != "") {
					canvas.drawText(texto, x, y, paint);
				}
				y += 10;
				if (texto1 != "")
					canvas.drawText(texto1, x, y, paint);

			} // End if
		}
	}

	static final double PORCENTAJE_WARNING = 0.70; // Optimo hasta el 70%
	static final double PORCENTAJE_DANGER = 0.95;
	static final int COLOR_WARNING = Color.YELLOW;
	static final int COLOR_OK = Color.GREEN;
	static final int COLOR_DANGER = Color.RED;
}
