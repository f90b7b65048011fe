/*
 * Contact kinds; who gives the lowercase name with underscores turned into spaces.
 */
package com.elsadex.connect.model

enum class ConnectContact() {
    PRIMARY,
    PATIENT_EDUCATION,
    PATIENT_CARE,
    TERRITORY_TEAM,
    ;

    val who: String
        get() = name.replace(oldValue = "_", newValue = " ").lowercase()
}
