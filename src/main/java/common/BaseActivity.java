package common;

import android.support.v4.app.FragmentActivity;

/** The support FragmentActivity that the theme screen extends. */
public class BaseActivity extends FragmentActivity {
}
