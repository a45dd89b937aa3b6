/*
 * Shows a full-width popup of smileys with a menu row of camera, gallery and gift buttons. Smiley
 * events go to an EmojiCallback and menu clicks go to a MediaBarListener. The constructor inflates
 * the layout and sets up a window that neither takes focus nor needs the soft keyboard. It then
 * builds the PhotoGridController and wires the menu views. A touch outside the popup dismisses it
 * and reports the dismissal through the callback 100 ms later.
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

public class ChatSmileysPopup extends BasePopupWindow {

    private Context context;
    private EmojiCallback callback;
    private CustomMeasurableLinearLayout contentView;
    private PhotoGridController emojiPanel;
	private LayoutInflater inflater;
	private View cameraButton;
	private View giftButton;
	private View previousButton;
	private MediaBarListener listener;

	/**
	 * Installed as the touch interceptor; only ACTION_OUTSIDE is handled and consumed, and every
	 * other event returns false so the popup handles it as usual.
	 */
	class OutsideTouchListener implements View.OnTouchListener {
        private OutsideTouchListener() {}

        public boolean onTouch(View view, MotionEvent event) {
            boolean retVal = false;
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            	Log.d("appkeyboard", "onTouch, calling dismiss");
            	ChatSmileysPopup.this.dismiss();
            	retVal = true;
            	// onPanelDismissed is posted 100 ms after dismiss() rather than called inline;
            	// when the callback is null nothing is reported.
            	new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.d("appkeyboard", "onTouch, postDelayed, setSmileysEnabled = true");
			    		if (ChatSmileysPopup.this.callback != null) {
			    			ChatSmileysPopup.this.callback.onPanelDismissed();
			    		}
					}
		    	}, 100);
            }

            return retVal;
        }
    }

    public ChatSmileysPopup(Context context, final EmojiCallback callback, MediaBarListener m) {
    	super(context);
        Log.d("appkeyboard", "in constructor");
    	this.callback = callback;
    	this.listener = m;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated root is not kept; the popup content is the inner layout found by id, which
        // must be a CustomMeasurableLinearLayout or the cast throws.
        contentView = (CustomMeasurableLinearLayout) inflater.inflate(
                (R2.Layouts.chat_smileys_dialog), null).findViewById(
                (R2.Ids.chat_smileys_dialog_layout));
        this.setContentView(contentView);

        setAnimationStyle(R2.Style.SmileysMenuAnimations);

        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setTouchInterceptor(new OutsideTouchListener());
        setBackgroundDrawable(new BitmapDrawable());

        // Each size change reported by the content layout calls the photo grid's refresh().
        contentView.setListener(new CustomMeasurableLinearLayout.SizeChangeListener() {
			public void onSizeChanged(int w, int h) {
				emojiPanel.refresh();
			}
        });

        emojiPanel = new PhotoGridController(contentView, callback, R2.Ids.chat_emot_icons);

		findMenuViews();
    }

	private void findMenuViews() {
		cameraButton = contentView.findViewById(R2.Ids.chat_menu_camera_layout);

		giftButton = contentView.findViewById(R2.Ids.chat_menu_gift_layout);
		previousButton = contentView.findViewById(R2.Ids.chat_menu_previous_layout);

		setMenuListeners();
	}

	private void setMenuListeners() {
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onPickImageRequested();
			}

		});

		// The camera entry stays in the menu row only when PlatformSupport.checkDeviceSupport
		// accepts this context.
		if (!PlatformSupport.checkDeviceSupport(context)) {
			cameraButton.setVisibility(View.GONE);
		}

		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onGalleryClicked();
			}
		});
		giftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onGiftsClicked();
			}
		});
	}

	/**
	 * May be called from outside after construction; the null check covers a layout without the
	 * camera view, since findViewById returns null then.
	 */
	public void hideCameraButton() {
		if (cameraButton != null) {
			cameraButton.setVisibility(View.GONE);
		}
	}

}
