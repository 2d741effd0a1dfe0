/*
 * Runs the repository's skip of the avatar dialog directly, with no bus or subscriber involved.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.common.domain.interactors.UseCase
import co.ralbelix.driver.data.repository.AvatarDialogSkipRepository

class AddAvatarDialogSkipUseCase(private val repository: AvatarDialogSkipRepository) : UseCase {
    override fun execute() = repository.skipAvatarDialog()
}
