/*
 * Reads the text of an XML node's VideoToken child into a mutable access token.
 */
package com.belravel.integrations.anvato.model

import com.belravel.common.android.xml.Node

class AuthTokenData(node: Node) {
    var accessToken: String = node.getTextForChild("VideoToken")
}
