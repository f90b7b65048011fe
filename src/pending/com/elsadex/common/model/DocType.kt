/*
 * Names the two legal document kinds: the privacy policy and the terms of use.
 */
package com.elsadex.common.model

enum class DocType { PRIVACY_POLICY, TERMS_OF_USE }
