package masterkey.sokoball.ActivityMenuInicio;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import masterkey.sokoball.Common.GradientTextView;
import masterkey.sokoball.R;

/**
 * Credits screen showing the app name and version. Any touch goes back to the start menu.
 */
public class MenuCredits extends LinearLayout {
    ActivityMenuInicio context;

    public MenuCredits(ActivityMenuInicio context) {
        super(context);
        this.context = context;
        // inflamos la vista
        context.getLayoutInflater().inflate(R.layout.ll_menu_credits, this);

        final GradientTextView gtvVersionCode = (GradientTextView) findViewById(R.id.gtvVersionCode);

        String appname = context.getString(R.string.app_name);

        // Stays "unknown" if the package lookup fails.
        String versionName = "unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        gtvVersionCode.setText(appname + " ver. " + versionName);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shows again the start menu the activity holds, as back does. Once the credits are gone,
        // later events of the same touch do nothing.
        if (isShown())
            context.onBackPressed();
        return super.onTouchEvent(event);
    }
}
