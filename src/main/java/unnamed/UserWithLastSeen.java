package unnamed;

import com.belranix.android.connector.User;

/**
 * Pairs a User with a LastSeen time.
 */
public class UserWithLastSeen {

  private User user;
  private long lastSeen;

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public long getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(long lastSeen) {
    this.lastSeen = lastSeen;
  }

  /**
   * Returns a terse string representation of the time since last online.
   *
   * Returns '?' if no last seen time is set.
   */
  public String formatLastSeen() {
    // A lastSeen of 0 means unset and prints "?". Otherwise lastSeen is epoch ms; for example, a
    // value 90000 ms before now passes 90000 to formatElapsed.
    StringBuffer buffer = new StringBuffer();
    return (this.lastSeen == 0)?
      "?" :
      buffer.append(DisplayFormatter.formatElapsed(System.currentTimeMillis() - this.lastSeen, true)).toString();
  }

}
