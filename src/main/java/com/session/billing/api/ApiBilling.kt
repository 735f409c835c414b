/*
 * Holds one budget history request, created lazily on first access.
 */
package com.session.billing.api

import com.session.api.budget.RequestBudgetHistory

object ApiBilling {
    val budgetHistory by lazy { RequestBudgetHistory() }
}
