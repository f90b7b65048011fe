/*
 * Contact row for the pinned assignee. Two rows are equal when their AssigneeInfo values are
 * equal.
 */
package com.elsadex.cadence.viewmodel

import com.elsadex.connect.model.AssigneeInfo

class PinnedContact(val info: AssigneeInfo) : ContactListItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PinnedContact) return false

        if (info != other.info) return false

        return true
    }

    /**
     * The hash comes from info alone, matching the single field that equals checks.
     */
    override fun hashCode(): Int {
        return info.hashCode()
    }

    override fun toString(): String {
        return "PinnedContact(info=$info)"
    }
}
