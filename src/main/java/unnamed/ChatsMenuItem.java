/*
 * Builds the chats row from its own pair of layouts, picked by the same server config flag as the
 * base row, and binds label, icon, indicator and row background by the same rules before binding
 * the counter. The counter's text, visibility and optional background come from fields set through
 * the constructor and setters; changing them takes effect only on the next getView call for that
 * row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

/**
 * Main menu row for chats. It handles the label, icon and indicator as BaseMenuItem does, and adds a
 * counter badge that can have its own background.
 */
public class ChatsMenuItem extends BaseMenuItem {

    protected String counterText;
    /**
     * Defaults to false and the constructor never sets it, so the counter stays hidden until
     * setCounterVisible(true) is called.
     */
    protected boolean counterVisible;
    /**
     * Drawable resource for the counter; null leaves whatever background the layout gives it.
     */
    protected Integer counterBackground;

    public ChatsMenuItem(String label, Integer iconRes, Integer backgroundRes,
                         View.OnClickListener clickListener, String counterText,
                         Integer counterBackground) {
        super(label, iconRes, backgroundRes, clickListener);
        this.counterText = counterText;
        this.counterBackground = counterBackground;
    }

    public String getCounterText() {
        return counterText;
    }

    public void setCounterText(String counterText) {
        this.counterText = counterText;
    }

    public void setCounterVisible(boolean visible) {
        this.counterVisible = visible;
    }

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ChatsViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChatsViewHolder();
            convertView = inflater.inflate(ServerConfigManager.getCurrentConfig().isNewMenuLayoutEnabled() ? R.layout.new_main_menu_chats : R.layout.main_menu_chats, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.menu_label);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            viewHolder.indicator = convertView.findViewById(R.id.menu_indicator);
            viewHolder.counter = (TextView) convertView.findViewById(R.id.menu_counter);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChatsViewHolder)convertView.getTag();
        }

        // Unlike the icon and indicator, the label is not null-checked, so both chats layouts must
        // contain menu_label.
        viewHolder.label.setText(getLabel());
        if (viewHolder.icon != null) {
            boolean hasIcon = getIconRes() != null;
            viewHolder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                viewHolder.icon.setImageResource(getIconRes());
            }
        }
        if (viewHolder.indicator != null) {
            boolean hasBackground = getBackgroundRes() != null;
            viewHolder.indicator.setVisibility(hasBackground ? View.VISIBLE : View.INVISIBLE);
            if (hasBackground) {
                viewHolder.indicator.setBackgroundResource(getBackgroundRes());
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.menu_highlight));
            }
            else {
                convertView.setBackgroundResource(R.drawable.main_menu_item_bg);
            }
        }

        if (viewHolder.counter != null) {
            if (counterBackground != null) {
                viewHolder.counter.setBackgroundResource(counterBackground);
            }
            // A horizontal padding of 6 dp is converted to pixels and reapplied on every bind,
            // with vertical padding forced to zero.
            int pad = AppUtils.dpToPx(6.0F);
            viewHolder.counter.setPadding(pad, 0, pad, 0);
            viewHolder.counter.setText(getCounterText());
            viewHolder.counter.setVisibility(counterVisible ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    class ChatsViewHolder {
        public TextView label;
        public View indicator;
        public ImageView icon;
        public TextView counter;

        private ChatsViewHolder() {}
    }

}
