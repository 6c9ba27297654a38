package org.obtebex.android.widgets;

import org.obtebex.android.activity.ObtebexActivity;

/**
 * The framework's base for a splash screen, the activity an app names in
 * ObtebexActivity.getSplashActivity().
 */
public abstract class AbstractSplashActivity extends ObtebexActivity {
}
