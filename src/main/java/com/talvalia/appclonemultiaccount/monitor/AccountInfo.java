package com.talvalia.appclonemultiaccount.monitor;

/**
 * An account used with an app: type 1 is the major account (the app itself), type 2 the minor one
 * (its clone).
 */
public class AccountInfo {
    private final String accountId;
    private final int accountType;

    /**
     * The type is not checked. SecondaryAccountService looks accounts up by type 1 or 2.
     */
    public AccountInfo(String accountId, int accountType) {
        this.accountId = accountId;
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }
}
