package android.support.v4.app;

import android.app.Activity;

/**
 * Stands for the Android Support Library's FragmentActivity, which Glide 3 is compiled against: Glide.with(Context)
 * asks whether the context is one before it picks how to follow the activity's lifecycle. On a device the app's
 * build rewrites that reference to androidx (Jetifier); here the type only has to exist. No activity of this app
 * is one, so Glide follows each activity through its plain Activity path.
 */
public class FragmentActivity extends Activity {
}
