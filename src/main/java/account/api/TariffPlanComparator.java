/*
 * Orders TariffPlan objects by getDurationHours, shortest first; elements of any other type throw
 * ClassCastException.
 */
package account.api;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class TariffPlanComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((TariffPlan) obj).getDurationHours(), ((TariffPlan) obj2).getDurationHours());
    }
}
