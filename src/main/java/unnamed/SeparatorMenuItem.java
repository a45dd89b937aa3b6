/*
 * Menu header row showing a label and optional icon, with no indicator or click listener, inflated
 * from either a separator layout or a category layout depending on the separator flag.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.android.R;

public class SeparatorMenuItem extends BaseMenuItem {

    public boolean separator;

    public SeparatorMenuItem(String label) {
        // null fits only the Integer overload, since a boolean parameter can't take null.
        this(label, null);
    }

    public SeparatorMenuItem(String label, boolean separator) {
        this(label, null);
        this.separator = separator;
    }

    public SeparatorMenuItem(String label, Integer iconRes) {
        super(label, iconRes, null, null);
    }

    @Override
    public View getView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        SeparatorViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SeparatorViewHolder();
            // separator is read only when a new view is inflated, so a recycled convertView keeps
            // its original layout; the label is not null-checked, so both layouts must contain
            // menu_label.
            convertView = inflater.inflate(separator ? R.layout.main_menu_separator : R.layout.main_menu_category, null);
            viewHolder.label = (TextView) convertView.findViewById(R.id.menu_label);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (SeparatorViewHolder)convertView.getTag();
        }

        viewHolder.label.setText(getLabel());
        if (viewHolder.icon != null) {
            boolean hasIcon = getIconRes() != null;
            viewHolder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                viewHolder.icon.setImageResource(getIconRes());
            }
        }

        return convertView;
    }

    class SeparatorViewHolder {
        public TextView label;
        public ImageView icon;
    }
}
