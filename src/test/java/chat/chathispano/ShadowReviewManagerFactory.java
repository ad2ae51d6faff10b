package chat.chathispano;

import android.content.Context;

import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Play Store's stand-in for the review tests: ReviewManagerFactory hands out the served review
 * library's FakeReviewManager, whose request succeeds with a ReviewInfo and whose flow completes.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    @Implementation
    protected static com.google.android.play.core.review.ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
