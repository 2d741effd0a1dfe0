/*
 * Reads the answer's pictures object into accountPictures. The field starts as an empty Pictures,
 * so it is never null unless the JSON holds null.
 */
package co.ralbelix.driver.domain.models.Account

import com.google.gson.annotations.SerializedName

class UploadAvatarResponse {
    @SerializedName("pictures")
    var accountPictures: Pictures = Pictures()
}
