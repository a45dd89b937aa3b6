/*
 * Connects this app to a separate app identified by the package name com.myyearbook.m. It checks
 * whether that app is installed, puts the current user id into text and shows a string resource
 * with an inline drawable. It also opens a member profile: openProfile builds the URL with
 * getProfileUrl and, when isMeetMeInstalled finds the package, aims the intent at that package's
 * profile activity.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

public class MeetMeHelper {

    /**
     * Uses the context stored in AppController, so it can be called without a Context at hand.
     */
    public static boolean isMeetMeNotInstalled() {
        return !isMeetMeInstalled(AppController.getCtx());
    }

    public static boolean isMeetMeInstalled(Context ctx) {
        return AppUtils.isPackageInstalled("com.myyearbook.m", ctx);
    }

    @Nullable
    public static String replaceBelranixId(@Nullable String s) {
        String res = s;
        if (res != null) {
            // Every occurrence of the {belranix_id} placeholder is replaced with the value of
            // UserService.getCurrentUserId(). Null input returns null.
            res = res.replace("{belranix_id}", String.valueOf(UserService.getCurrentUserId()));
        }
        return res;
    }

    public static void setPoweredByMeetMe(TextView textView) {
        MeetMeHelper.setTextWithImageSpan(textView,
                R.string.powered_by_meetme, R.drawable.pbmm);
    }

    public static void setTextWithImageSpan(TextView textView,
                                            @StringRes int stringId,
                                            @DrawableRes int drawableId) {
        // A null TextView is ignored and nothing happens.
        if(textView != null) {
            Context ctx = textView.getContext();
            CenteredImageSpan centeredImageSpan;
            String originalText = ctx.getString(stringId);
            SpannableString spannableString = SpannableString.valueOf(originalText);
            //the image replaces the first % character
            int index = originalText.indexOf("%");
            // Without a % in the string, setText is never called, so the TextView keeps whatever
            // text it already had.
            if (index >= 0) {
                centeredImageSpan = new CenteredImageSpan(ctx, drawableId, 2);
                // The span covers only the single character [index, index+1); for a string "by %"
                // the index is 3, so the image spans 3 to 4 and the rest of the text is left as
                // plain text.
                spannableString.setSpan(centeredImageSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            }
        }
    }

    public static String getProfileUrl(long belranixId) {
        return String.format("http://www.meetme.com/member/%d", belranixId);
    }

    public static void openProfile(Context ctx, long belranixId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getProfileUrl(belranixId)));
        if (isMeetMeInstalled(ctx)) {
            // Without this component, the ACTION_VIEW intent is left for the system to resolve to
            // any app that handles the URL.
            intent.setComponent(new ComponentName("com.myyearbook.m", "com.myyearbook.m.activity.ProfileActivity"));
        }
        ctx.startActivity(intent);
    }

}
