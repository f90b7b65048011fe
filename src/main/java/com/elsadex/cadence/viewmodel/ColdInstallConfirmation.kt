/*
 * Event carrying a name and a cold-install flag, compared by value rather than identity.
 */
package com.elsadex.cadence.viewmodel

class ColdInstallConfirmation(private val name: String, private val isColdInstall: Boolean) : PhoneActivationViewEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColdInstallConfirmation) return false

        // Two events are equal only when both the name and the flag match, so the same name with a
        // different flag is a different event.
        if (name != other.name) return false
        if (isColdInstall != other.isColdInstall) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // The flag is folded in as 1 or 0 on top of the name hash, using the same fields that
        // equals compares.
        result = 31 * result + if (isColdInstall) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Confirmation(name=$name, isColdInstall=$isColdInstall)"
    }
}
