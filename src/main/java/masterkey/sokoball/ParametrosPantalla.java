/*
 * An empty LinearLayout whose constructor takes a Screen but passes only the context on.
 */
package masterkey.sokoball;

import android.content.Context;
import android.widget.LinearLayout;

import masterkey.sokoball.ActivityNewGame.Screen;

public class ParametrosPantalla extends LinearLayout {
	
	public ParametrosPantalla(final Context context, final Screen pant) {
		super(context);
		
	}
}
