/*
 * Holds one Account in a static singleton that callers set, read and clear. Nothing here persists
 * it, so it is empty again after the process restarts.
 */
package co.ralbelix.driver.data.repository_cached.account;

import co.ralbelix.driver.domain.models.Account.Account;

/**
 * The account held in memory for the app's run.
 */
public final class AccountDataStatic {
    private static final AccountDataStatic INSTANCE = new AccountDataStatic();
    private Account account;

    private AccountDataStatic() {
    }

    public static AccountDataStatic getInstance() {
        return INSTANCE;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * False before the first set, after clear, and after setting null.
     */
    public boolean hasAccount() {
        return account != null;
    }

    public void clear() {
        account = null;
    }
}
