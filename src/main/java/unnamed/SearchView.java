/*
 * Contract for a search screen: it receives result users, a loading state, and show/hide calls for
 * its empty state, and hands back the users it holds.
 */
package unnamed;

import com.belranix.android.connector.User;

import java.util.List;

public interface SearchView {
    public void setUsers(List<User> users);
    public void setLoading(boolean loading);
    public List<User> getUsers();
    public void showEmpty();
    public void hideEmpty();

}
