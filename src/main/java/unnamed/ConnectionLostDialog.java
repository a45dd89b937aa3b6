/*
 * Error dialog for a lost connection. It gives the base dialog its own layout and an OK button
 * label, and if the layout has a settings button, that button opens the system wireless settings
 * screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.branovan.android.R;

public class ConnectionLostDialog extends BaseErrorDialog {
    public ConnectionLostDialog(Context context, BaseErrorDialog.ConfirmListener listener) {
        super(context, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.connection_lost_dialog;
    }

    @Override
    protected int getButtonTextId() {
        return R.string.ok;
    }

    @Override
    protected void onViewsReady() {
        final Button settings = (Button)this.findViewById(R.id.btn_settings);
        // A layout without btn_settings simply gets no settings action.
        if(settings != null) {
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionLostDialog.this.getContext().startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                }
            });
        }

    }
}
