/*
 * Request body for the logout call, carrying user ID, device token, app code and user type.
 */
package com.jaldevo.zqtparkcompany.ui.setting.system.bean

import com.jaldevo.lib.base.BaseBean

        class LogOutBody(
            val userid: String,
            val devicetoken: String,
            val appcode: String,
            val usertype: Int
) : BaseBean() {

}
