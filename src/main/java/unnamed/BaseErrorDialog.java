/*
 * Base for title-less error dialogs. onCreate inflates the layout from getLayoutId, binds the
 * title, description and OK button, and labels the button from getButtonTextId. It then calls
 * onViewsReady so a subclass can fill in the texts. The OK button and the Back key both dismiss
 * the dialog and then notify the listener, if one is set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.branovan.android.R;

public abstract class BaseErrorDialog extends Dialog {

	public interface ConfirmListener {
		public void onConfirmed();
	}

	protected TextView titleText;
	protected TextView descriptionText;
	protected Button okButton;
	protected ConfirmListener listener;

	protected int getLayoutId() {
		return R.layout.error_dialog;
	}

    protected int getButtonTextId() {
        return R.string.ok;
    }

	public BaseErrorDialog(Context context, ConfirmListener listener) {
		super(context);
		
		this.listener = listener;
	}
	
	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(getLayoutId());

		titleText = (TextView) findViewById(R.id.txt_title);
		descriptionText = (TextView) findViewById(R.id.txt_description);
		okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setText(getButtonTextId());
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (this) {
					dismiss();
				}
				if (listener != null) {
					listener.onConfirmed();
				}
			}
		});
		
		// Called last, so a subclass sees all three view fields already bound.
		onViewsReady();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (listener != null) {
                listener.onConfirmed();
            }
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract void onViewsReady();
}
