/*
 * Declares an editor activity whose onCreate only calls the superclass and sets no content, and
 * whose mostrarBocadilloCreator does nothing.
 */
package masterkey.sokoball.ActivityStartEditor;

import android.app.Activity;
import android.os.Bundle;

import masterkey.sokoball.ActivityNewGame.Screen;

public class ActivityEditorV2 extends Activity {
	ActivityEditorV2 context;
	public static Screen screen;
	EditorV2 editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
		
	protected void mostrarBocadilloCreator(int x, int y) {
	}

}
