/*
 * Maps subtype keys to the list item views that render them, with ListVisualizer holding the
 * mapping. The Register calls run in the object's init, so they take effect only once
 * PrivilegeItemSubtypes is first accessed, for example by reading one of its constants.
 */
package com.session.mlm_privilege

import com.session.mlm_privilege.ui.UIItemPrivilegeBanner
import com.session.mlm_privilege.ui.UIItemPrivilegeBlock
import com.session.mlm_privilege.ui.UIItemPrivilegeTypeSumHistory
import com.session.mlm_privilege.ui.UIItemPrivilegeTypeSumHistoryBig
import com.garraria.updater.ListVisualizer

object PrivilegeItemSubtypes {
    /**
     * These constants repeat the literals registered below, so a renamed key must change in both
     * places; the Big variant has no constant.
     */
    val subtypePrivilegeBanner = "subtype_mlm_privilege_UIItemPrivilegeBanner"
    val subtypePrivilegeTypeSumHistory = "subtype_mlm_privilege_UIItemPrivilegeTypeSumHistory"
    val subtypePrivilegeBlock = "subtype_mlm_privilege_UIItemPrivilegeBlock"

    // Registers the list item views for each privilege subtype
    init {
        ListVisualizer.Register("subtype_mlm_privilege_UIItemPrivilegeTypeSumHistoryBig") {
            UIItemPrivilegeTypeSumHistoryBig(it)
        }
        ListVisualizer.Register("subtype_mlm_privilege_UIItemPrivilegeBanner") {
            UIItemPrivilegeBanner(it)
        }
        ListVisualizer.Register("subtype_mlm_privilege_UIItemPrivilegeTypeSumHistory") {
            UIItemPrivilegeTypeSumHistory(it)
        }
        ListVisualizer.Register("subtype_mlm_privilege_UIItemPrivilegeBlock") {
            UIItemPrivilegeBlock(it)
        }
    }
}
