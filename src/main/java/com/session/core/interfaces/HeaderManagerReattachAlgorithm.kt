/*
 * Two header reattach modes: None or SetDefaultForTabMovement.
 */
package com.session.core.interfaces

enum class HeaderManagerReattachAlgorithm {
    None,
    SetDefaultForTabMovement
}
