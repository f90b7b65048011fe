/*
 * Two-constant enum naming a profile source, MENU then NOTIFICATION.
 */
package com.elsadex.menu.model

enum class ProfileSource { MENU, NOTIFICATION }
