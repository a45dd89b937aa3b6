/*
 * A tappable option tile whose image and text children are dimmed by rewriting their alpha: 120 of
 * 255 while pressed, 80 while disabled and 255 otherwise. It takes every touch for itself so
 * children never see one, and it ignores touches and press changes while disabled. Once marked
 * unchangeable, it refuses any further change to its enabled or pressed state. The enabled flag
 * starts false, so a new tile does nothing on touch until setEnabled(true) is called.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

public class FlirtOptionView extends FrameLayout {

    private boolean enabled;
    private boolean unchangeable;

    public void setText(String str){
        TextView view = (TextView) findViewById(R.id.flirt_option_text);
        if(view != null){
            view.setText(Html.fromHtml(str));
        }
    }

    public void setText(int resId){
        TextView view = (TextView) findViewById(R.id.flirt_option_text);
        if(view != null){
            view.setText(resId);
        }
    }

    public void setImage(int resId) {
        ImageView view = (ImageView) findViewById(R.id.flirt_option_image);
        if(view != null) {
            view.setImageResource(resId);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev){
        // Returning true sends every gesture to this view's onTouchEvent instead of to the
        // children.
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev){
        // A disabled view still consumes the event, so the event does not fall through to views
        // behind it.
        if (!enabled){
            return true;
        }
        final boolean res = super.onTouchEvent(ev);
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                setPressed(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                setPressed(false);
                break;
            }
        }
        return res;
    }

    @Override
    public void setPressed(boolean pressed){
        if (!enabled){
            return;
        }

        if (unchangeable) {
            return;
        }

        super.setPressed(pressed);
        int targetAlpha = pressed ? 120 : 255;
        for(int i = 0; i < getChildCount(); ++i){
            final View child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setAlpha(targetAlpha);
            } else if(child instanceof TextView) {
                TextView textView = (TextView) child;
                int color = textView.getCurrentTextColor();
                // Only the alpha byte of the text colour is replaced: with targetAlpha 120 (0x78),
                // 0xFF336699 becomes 0x78336699.
                textView.setTextColor((color&0x00ffffff) | (targetAlpha<<24));
            }
        }
    }

    @Override
    public void setEnabled(boolean isEnabled){
        if (unchangeable) {
            return;
        }

        // This is true only when the value actually differs, so repeated calls do not reapply the
        // alpha. The state is kept in this class's own field, and super.setEnabled is not called.
        boolean changed = (!enabled && isEnabled) || (enabled && !isEnabled);
        DebugLog.logVerbose("belranix", "set enabled: " + isEnabled);
        if(changed){
            enabled = isEnabled;
            for(int i = 0; i < getChildCount(); ++i){
                final View child = getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setAlpha(enabled ? 255 : 80);
                } else if(child instanceof TextView) {
                    TextView textView = (TextView) child;
                    int color = textView.getCurrentTextColor();
                    textView.setTextColor((color&0x00ffffff) | ((enabled?255:80)<<24));
                }
            }
        }
    }

    public void setUnchangeable(boolean value) {
        unchangeable = value;
    }

    protected FlirtOptionView() {
        super(null);
    }

    public FlirtOptionView(Context context) {
        super(context);
    }

    public FlirtOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
