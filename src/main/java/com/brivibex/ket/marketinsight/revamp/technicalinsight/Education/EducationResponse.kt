/*
 * Wraps the list of Education entries in a single education field.
 */
package com.brivibex.ket.marketinsight.revamp.technicalinsight.Education

import androidx.annotation.Keep

@Keep
data class EducationResponse(
    val education: List<Education>
)
