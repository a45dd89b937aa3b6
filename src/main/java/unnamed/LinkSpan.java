/*
 * Clickable text span that opens its URL in the in-app Browser activity, passing the title and
 * flags that keep the page in-app and skip deep linking. It draws itself as bold, coloured text
 * without an underline.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belranix.android.activities.Browser;
import com.branovan.android.R;

public class LinkSpan extends ClickableSpan {
    private BaseActivity activity;
    private String url;
    private String title;
    
    public LinkSpan(BaseActivity activity, String url, String title) {
        this.activity = activity;
        this.url = url;
        this.title = title;
    }
    
    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(url);
        // An explicit intent targets the Browser class directly, rather than any app that handles
        // the URI.
        Intent i = new Intent(activity, Browser.class);
        i.setData(uri);
        i.putExtra("title", title);
        i.putExtra("open_in_external", false);
        i.putExtra("skip_deep_link", true);
        activity.startActivity(i);
    }
            
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Replaces the default link look set by super: bold, belranix_blue, no underline.
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
        // The colour is read from the activity's resources on each redraw.
        ds.setColor(activity.getResources().getColor(R.color.belranix_blue));
    }
}
