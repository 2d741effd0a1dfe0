/*
 * Sends the blog-read request through StatusRepository's shared client, then posts the response
 * unchanged, or a filled plain Error, on the rest bus.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.domain.models.errors.Error

/**
 * Marks the blog as read; nothing waits for the answer.
 */
object ReadBlogRepository {
    @JvmStatic
    fun getInstance() = this

    fun readBlog() = StatusRepository.client.readBlog(callback({ it }) { Error() })
}
