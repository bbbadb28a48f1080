package app.util;

import android.animation.AnimatorListenerAdapter;

/**
 * The listener of the search tint's fade animations; subclasses act when a fade ends.
 */
public class FadeAnimatorListener extends AnimatorListenerAdapter {
}
