/*
 * Rebuilds a HeartRating from a Bundle for the Bundleable.Creator contract, and separately turns
 * the integers 1 and 2 into the names EXPONENTIAL and LINEAR.
 */
package androidx.work;

import android.os.Bundle;

import androidx.media3.common.Bundleable;
import androidx.media3.common.HeartRating;
import androidx.media3.common.Rating;
import androidx.media3.common.util.Assertions;

public final class BackoffPolicy$EnumUnboxingLocalUtility implements Bundleable.Creator {
  @Override
  public Bundleable fromBundle(Bundle bundle) {
    // A missing rating type reads as -1, and that or any value but 0 makes checkArgument throw.
    Assertions.checkArgument(bundle.getInt(Rating.FIELD_RATING_TYPE, -1) == 0);
    boolean isRated = bundle.getBoolean(HeartRating.FIELD_RATED, /* defaultValue= */ false);
    return isRated
        ? new HeartRating(bundle.getBoolean(HeartRating.FIELD_IS_HEART, /* defaultValue= */ false))
        : new HeartRating();
  }

  public static String stringValueOf(int i) {
    if (i == 1) {
      return "EXPONENTIAL";
    }
    if (i == 2) {
      return "LINEAR";
    }
    // Any other input, 0 included, gives the four-letter text "null", not a null reference.
    return "null";
  }
}
