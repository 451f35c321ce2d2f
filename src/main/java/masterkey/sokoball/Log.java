package masterkey.sokoball;

/**
 * Game log: writes to android.util.Log only while enabled.
 */
public final class Log {
	public static boolean enabled = false;

	public static void e(String tag, String msg) {
		if (enabled)
			android.util.Log.e(tag, msg);
	}
}
