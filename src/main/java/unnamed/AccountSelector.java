/*
 * Picks an account name to use as an email address: the first account, in the order AccountManager
 * returned them at construction, that is of type com.google or whose name passes
 * AppUtils.isValidEmail; null if none.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountSelector {

    private Account[] accounts;

    public AccountSelector(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        accounts = accountManager.getAccounts();
    }

    public String getAccountName() {
        String emailAddress = null;
        for (Account account : accounts) {
            if (account.type.equalsIgnoreCase("com.google")) {
                emailAddress = account.name;
                break;
            }

            if (AppUtils.isValidEmail(account.name)) {
                emailAddress = account.name;
                break;
            }
        }
        return emailAddress;
    }
}
