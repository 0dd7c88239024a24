package com.talvalia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void sandboxAccountsComeBackUnderTheirOwnNameAndType() {
        Account stored = new Account(AccountUtils.encodeAccountName("ann@mail.com", "com.mail"), "com.talvalia.sandbox.auth");
        assertEquals(new Account("ann@mail.com", "com.mail"), AccountUtils.decodeAccount(stored));
        assertTrue(AccountUtils.matchesAccountType(stored.name, "com.mail"));
        assertFalse(AccountUtils.matchesAccountType(stored.name, "com.other"));
        Account plain = new Account("ann", "com.mail");
        assertEquals(plain, AccountUtils.restoreAccount(plain));

        // addAccount folds the account type into a token type that may be null.
        String folded = AccountUtils.encodeAccountName(null, "com.mail");
        assertEquals("com.mail", AccountUtils.parseAccountType(folded));
        assertNull(AccountUtils.parseAuthTokenType(folded));

        Bundle options = new Bundle();
        options.putString("androidPackageName", "com.talvalia.appclonemultiaccount");
        options.putString("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME", "com.example.notes");
        AccountUtils.restoreBundle(options);
        assertEquals("com.example.notes", options.getString("androidPackageName"));
        assertFalse(options.containsKey("AUTH_OLD_KEY_ANDROID_PACKAGE_NAME"));
    }
}
