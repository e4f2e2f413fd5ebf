package android.support.v7.app;

import android.app.Activity;

/** Stand-in for appcompat-v7's ActionBarActivity, which is not served here: a plain Activity; the theme gives the action bar. */
public class ActionBarActivity extends Activity {
}
