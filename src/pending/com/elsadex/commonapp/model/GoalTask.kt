/*
 * A Task variant that carries one Goal and compares equal by that goal.
 */
package com.elsadex.commonapp.model

import s7.Goal

data class GoalTask(
    val goal: Goal
): Task()
