/*
 * Holds one main-menu row's data (label, optional icon, optional indicator background, badge,
 * enabled flag, click listener) and renders it with the view-holder pattern. getView inflates a
 * layout only when no recycled view is passed, stores the looked-up children in a ViewHolder set
 * as the view's tag, then binds the current field values onto them; subclasses override getView
 * with their own layouts and holder types.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

public class BaseMenuItem {

    protected String      label;
    protected Integer     iconRes;
    private   boolean     enabled = true;
    protected Integer     backgroundRes;
    protected Integer     badge;
    protected View.OnClickListener clickListener;

    public BaseMenuItem(String label, Integer iconRes, Integer backgroundRes,
                     View.OnClickListener clickListener) {
        this.label = label;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
        this.clickListener = clickListener;
    }

    public BaseMenuItem() {
        this(null, null, null, null);
    }

    public Integer getBackgroundRes() {
        return backgroundRes;
    }

    public String getLabel() {
        return this.label;
    }

    public Integer getIconRes() {
        return this.iconRes;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }


    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Expects convertView to be either null or a view built by this same method, because its tag
     * is cast to ViewHolder; views built by the subclasses carry other holder types and would fail
     * that cast.
     */
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen only at inflation, so a recycled view keeps the layout it was
            // first built with even if the config flag changes later.
            convertView = inflater.inflate(ServerConfigManager.getCurrentConfig().isNewMenuLayoutEnabled() ? R.layout.new_main_menu_item : R.layout.main_menu_item, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.menu_label);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            viewHolder.indicator = convertView.findViewById(R.id.menu_indicator);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each child is null-checked, so a layout without that id simply skips that part of the
        // binding.
        if (viewHolder.label != null) {
            viewHolder.label.setText(getLabel());
        }
        if (viewHolder.icon != null) {
            boolean hasIcon = getIconRes() != null;
            viewHolder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                viewHolder.icon.setImageResource(getIconRes());
            }
        }
        if (viewHolder.indicator != null) {
            boolean hasBackground = getBackgroundRes() != null;
            // INVISIBLE keeps the indicator's space, unlike the GONE used for a missing icon. The
            // row background is set in both branches, so a recycled row never keeps an earlier
            // highlight.
            viewHolder.indicator.setVisibility(hasBackground ? View.VISIBLE : View.INVISIBLE);
            if (hasBackground) {
                viewHolder.indicator.setBackgroundResource(getBackgroundRes());
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.menu_highlight));
            }
            else {
                convertView.setBackgroundResource(R.drawable.main_menu_item_bg);
            }
        }

        return convertView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getBadge() {
        return badge;
    }

    /**
     * The int is boxed into the Integer field, so getBadge returns null only until the first call
     * here.
     */
    public void setBadge(int badge) {
        this.badge = badge;
    }

    class ViewHolder {
        public TextView label;
        public View indicator;
        public ImageView icon;

        private ViewHolder() {}
    }

}
