/*
 * Holds an editor whose constructor ignores its arguments.
 */
package masterkey.sokoball.ActivityStartEditor;

import android.content.Context;

import masterkey.sokoball.ActivityNewGame.Screen;

public class EditorV2 {

	public EditorV2(Context context, Screen draws) {

	}

}
