/*
 * A Task variant with no data, so every use shares the same instance.
 */
package com.elsadex.commonapp.model

data object ActivationTask : Task()
