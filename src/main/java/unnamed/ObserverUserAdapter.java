/*
 * Displays users in reused list_item_user rows with the delete button, icons and second line
 * hidden, and keeps a list of observers. Any message posted to refreshHandler calls each observer
 * in the order it was registered.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.ArrayList;

/**
 * Shows plain user rows and calls onRefreshRequested on every registered observer when refreshHandler
 * receives a message.
 */
public class ObserverUserAdapter extends BaseListAdapter<User> {

    private ArrayList<UserAdapterObserver> observers = new ArrayList<UserAdapterObserver>();
    private Context context;
    private LayoutInflater inflater;
    private Handler refreshHandler;

    public ObserverUserAdapter(Context context, UserAdapterObserver observer) {
        super(context, -1);

        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // observers are called on that thread. Every message triggers the same refresh, whatever
        // its what value.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyObservers();
            }
        };

        this.context = context;
        addObserver(observer);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addObserver(UserAdapterObserver observer) {
        // Null and duplicate observers are ignored, so each observer is notified at most once per
        // message.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private void notifyObservers() {
        for (UserAdapterObserver observer : observers) {
            observer.onRefreshRequested();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);

        if (convertView == null) {
            UserListItemHolder holder = new UserListItemHolder();
            convertView = inflater.inflate(R.layout.list_item_user, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        UserListItemHolder holder = (UserListItemHolder) convertView.getTag();
        holder.bind(user, this);

        // These parts are hidden after holder.bind on every row, so they stay hidden whatever bind
        // sets.
        holder.deleteButton.setVisibility(View.GONE);
        holder.iconsView.setVisibility(View.GONE);
        holder.secondLineText.setVisibility(View.GONE);

        return convertView;
    }
}
