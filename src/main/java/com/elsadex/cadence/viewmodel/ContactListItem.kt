/*
 * Sealed root type for contact-list rows, such as PinnedContact and RegularContact.
 */
package com.elsadex.cadence.viewmodel

sealed class ContactListItem
