/*
 * The sealed root of the task variants, so a when over Task can be exhaustive within this module.
 */
package com.elsadex.commonapp.model

sealed class Task
