/*
 * Shows a full-width emoji keyboard popup whose pages and tabs are run by an EmojiPanelController,
 * with picks and delete presses going to the supplied EmojiCallback. The constructor inflates the
 * keyboard layout and sets up a non-focusable window that needs no input method. It builds the
 * controller and calls its setupView before installing the outside-touch interceptor. A touch
 * outside dismisses the popup and reports onPanelDismissed 100 ms later.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.chatinput.CustomMeasurableLinearLayout;

public class EmojiKeyboardPopup extends BasePopupWindow {

    private Context context;
    private EmojiCallback callback;
    private CustomMeasurableLinearLayout contentView;
    private EmojiPanelController emojiPanel;
	private LayoutInflater inflater;

    class OutsideTouchListener implements View.OnTouchListener {
        private OutsideTouchListener() {}

        public boolean onTouch(View view, MotionEvent event) {
            boolean retVal = false;
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            	Log.d("appkeyboard", "onTouch, calling dismiss");
            	// Only ACTION_OUTSIDE is consumed; after dismissing, the dismissal report is
            	// posted with a 100 ms delay and skipped when no callback was given.
            	EmojiKeyboardPopup.this.dismiss();
            	retVal = true;
            	new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.d("appkeyboard", "onTouch, postDelayed, setSmileysEnabled = true");
			    		if (EmojiKeyboardPopup.this.callback != null) {
			    			EmojiKeyboardPopup.this.callback.onPanelDismissed();
			    		}
					}
		    	}, 100);
            }

            return retVal;
        }
    }

    public EmojiKeyboardPopup(Context context, final EmojiCallback callback) {
    	super(context);
        this.callback = callback;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = (CustomMeasurableLinearLayout) inflater.inflate(
                (R2.Layouts.emoji_keyboard), null).findViewById(
                (R2.Ids.emoji_keyboard_main_holder));
        this.setContentView(contentView);

        setAnimationStyle(R2.Style.SmileysMenuAnimations);

        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setBackgroundDrawable(new BitmapDrawable());
        
        // setupView loads the categories, measures the emojis and fills the pager, all inside this
        // constructor, before the popup is ever shown.
        emojiPanel = new EmojiPanelController(contentView, this.context, callback);
        emojiPanel.setupView(contentView);
        
        setTouchInterceptor(new OutsideTouchListener());
    }
}
