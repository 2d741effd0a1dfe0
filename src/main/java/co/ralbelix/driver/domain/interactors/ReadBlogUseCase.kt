/*
 * Implements the common UseCase by handing execute straight to ReadBlogRepository.readBlog, with
 * no subscriber or bus of its own.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.common.domain.interactors.UseCase
import co.ralbelix.driver.data.repository.ReadBlogRepository

class ReadBlogUseCase(private val repository: ReadBlogRepository) : UseCase {
    override fun execute() = repository.readBlog()
}
