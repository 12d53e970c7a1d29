package account.api;

import comparison.ComparisonUtils;

import java.util.Comparator;

/**
 * Orders TariffPlan values by durationHours. Any other type throws ClassCastException.
 */
public final class TariffPlanComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonUtils.compare(((TariffPlan) obj).durationHours, ((TariffPlan) obj2).durationHours);
    }
}
