/*
 * Runs an action behind a permission check. If every permission in the list is already granted,
 * method runs at once. Otherwise PermissionDialog shows msg, and only on confirm are the
 * permissions requested while a PermissionPopDialog shows the same message. cancelMethod runs when
 * the user declines the first dialog or when the request is denied.
 */
package com.lorvetro.permission

import android.content.Context

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lorvetro.base.ForegroundObserver

object PermissionUtils {
    fun askPermission(
        context: Context,
        msg: String,
        permission: List<String>,
        method: () -> Unit,
        cancelMethod: () -> Unit
    ) {

        if (XXPermissions.isGranted(context, permission)) {
            method.invoke()
        } else {
            PermissionDialog(context,{
                // isShowAd is cleared before the system permission prompt appears and is not set
                // back here.
                ForegroundObserver.isShowAd = false

                val dialog=PermissionPopDialog(context)
                 dialog.setMsg(msg).show()

                XXPermissions.with(context)
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // The pop dialog is dismissed only if it is still showing, whichever
                            // result arrives.
                            if(dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // With a partial grant (all is false), onGranted calls neither method
                            // nor cancelMethod.
                            if (all) {
                                method.invoke()
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            if(dialog.isShowing) {
                                dialog.dismiss()
                            }
                            // When never is true the denial is permanent, so the permission
                            // settings page opens; cancelMethod runs in both cases.
                            if (never) {

                                XXPermissions.startPermissionActivity(context, permission)

                            }
                            cancelMethod()
                        }
                    })
            },{
                cancelMethod()
            }).setMsg(msg).show()

        }


    }
}
