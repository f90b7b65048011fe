/*
 * A Task variant that carries one Article and compares equal by that article.
 */
package com.elsadex.commonapp.model

import com.elsadex.learn.data.Article

data class EducationTask(
    val article: Article
): Task()
