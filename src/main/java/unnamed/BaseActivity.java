package unnamed;

import android.app.Activity;

/**
 * The base of every screen: a framework Activity, whose loader manager and dialogs the screens use.
 */
public class BaseActivity extends Activity {
}
