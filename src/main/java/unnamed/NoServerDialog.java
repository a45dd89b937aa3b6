/*
 * Error dialog for an unreachable server; it reuses the base dialog and only fills in its title
 * and description text.
 */
package unnamed;

import android.content.Context;

import com.branovan.android.R;

public class NoServerDialog extends BaseErrorDialog {
	
	public NoServerDialog(Context context, BaseErrorDialog.ConfirmListener listener){
		super(context, listener);
	}

	@Override
	protected void onViewsReady() {
	    
		titleText.setText(R.string.no_server_title);
        descriptionText.setText(R.string.no_server);
	}
}
