/*
 * Keeps the extra login fields listed in the C.api.projection.apiLoginExtras projection as text
 * and copies them between a login reply (MultiMap), the AccountManager user data of an account,
 * and a Bundle. Either generateExtras factory reads the fields, and a packExtras overload writes
 * them back out. Fields absent from the source are never stored, so packing writes only the fields
 * that were found.
 */
package com.zalvavik.whitelabel.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;

import java.util.Map;
import java.util.TreeMap;

/**
 * The extra login fields named by C.api.projection.apiLoginExtras, kept as text under their
 * names. Missing fields are left out.
 */
public class AppSessionExtras implements Comparable<AppSessionExtras> {

    private static final ProjectionList FIELDS = new ProjectionList(C.api.projection.apiLoginExtras);

    /**
     * A TreeMap keeps the keys sorted, so toString and compareTo see the entries in the same order
     * whatever order they were read in.
     */
    private final Map<String, String> values = new TreeMap<>();

    /**
     * Each field present in data is stored through toString(), so numbers and booleans become
     * text; a field whose value is null is skipped.
     */
    public static AppSessionExtras generateExtras(MultiMap data) {
        AppSessionExtras extras = new AppSessionExtras();
        for (int i = 0; i < FIELDS.size(); i++) {
            Object value = data.get(FIELDS.get(i));
            if (value != null) {
                extras.values.put(FIELDS.get(i), value.toString());
            }
        }
        return extras;
    }

    /**
     * AccountManager user data is already text, so values are stored unchanged.
     */
    public static AppSessionExtras generateExtras(AccountManager accountManager, Account account) {
        AppSessionExtras extras = new AppSessionExtras();
        for (int i = 0; i < FIELDS.size(); i++) {
            String value = accountManager.getUserData(account, FIELDS.get(i));
            if (value != null) {
                extras.values.put(FIELDS.get(i), value);
            }
        }
        return extras;
    }

    public void packExtras(MultiMap data) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
    }

    public void packExtras(Bundle data) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only stored keys are written, so user data for a field missing here is left as it was on the
     * account.
     */
    public void packExtras(AccountManager accountManager, Account account) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            accountManager.setUserData(account, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public int compareTo(AppSessionExtras other) {
        // Compares the sorted string forms, so two extras holding the same entries give 0; for
        // example {a=1} against {a=2} is negative, and any extras against null is 1.
        return (other == null) ? 1 : values.toString().compareTo(other.values.toString());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
