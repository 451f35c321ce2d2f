/*
 * A LinearLayout built from an ActivityViewWorlds context, whose setWorld accepts a world header
 * and does nothing with it.
 */
package masterkey.sokoball;

import android.widget.LinearLayout;

import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ActivityViewWorlds.ActivityViewWorlds;

public class ParametrosWorld extends LinearLayout {

	public ParametrosWorld(ActivityViewWorlds context) {
		super(context);
	}

	public void setWorld(World.WorldHeader m_world) {}
}
