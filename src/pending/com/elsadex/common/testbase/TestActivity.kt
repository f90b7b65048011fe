/*
 * Declares an internal activity that adds nothing to BaseActivity beyond passing it 0.
 */
package com.elsadex.common.testbase

import base.BaseActivity

internal class TestActivity : BaseActivity(0)
