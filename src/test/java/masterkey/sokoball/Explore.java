package masterkey.sokoball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;

@RunWith(RobolectricTestRunner.class)
public class Explore {
	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<SokoBall> c = Robolectric.buildActivity(SokoBall.class).setup();
		SokoBall s = c.get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(s).getNextStartedActivity();
		}
		System.out.println("NEXT " + next + " version " + SokoBall.version + " worlds " + SokoBall.worlds.getAll().length);
		ActivityMenuInicio m = Robolectric.buildActivity(ActivityMenuInicio.class, next).setup().get();
		System.out.println("MENU " + m.getWindow().getDecorView());
	}
}
