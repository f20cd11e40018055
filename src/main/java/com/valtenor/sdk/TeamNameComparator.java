/*
 * Orders BCTeam objects by name using a collator for the default locale, negating the result for
 * descending order.
 */
package com.valtenor.sdk;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sort teams by name
 */
final class TeamNameComparator implements Comparator {
    private final boolean ascending;

    TeamNameComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        BCTeam leftTeam = (BCTeam)lhs;
        BCTeam rightTeam = (BCTeam)rhs;

        Collator collator = Collator.getInstance(Locale.getDefault());
        // Tertiary strength makes case and accent differences count, so "team" and "Team" do not
        // compare equal.
        collator.setStrength(Collator.TERTIARY);

        return (this.ascending) ? collator.compare(leftTeam.getName(), rightTeam.getName()) : -(collator.compare(leftTeam.getName(), rightTeam.getName()));
    }
}
