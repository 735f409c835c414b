/*
 * Resolves the title and link of a privacy policy and of an agreement from string resources,
 * choosing the resource keys by the running app type, and renders each pair as a clickable HTML
 * link. Keys are built by joining a prefix constant with the "title" or "link" postfix. They are
 * read through getStr once, in the constructor.
 */
package com.session.core

import android.text.Html
import android.text.Spanned
import com.session.core.extensions.getStr

class LegalDocs() {

    val policy: Document
    val agreement: Document

    init {
        val privacyPolicyTitle = getStr(privacyPolicyPrefix + titlePostfix)
        val userAgreementTitle = getStr(userAgreementPrefix + titlePostfix)
        val userAgreementLink = getStr(userAgreementPrefix + linkPostfix)
        // Policy and user agreement titles are the same in every branch, and only link keys vary:
        // KICKBACKS reads "kicksback_privacy_policy_link" and "kicksback_user_agreement_link". Any
        // type not listed uses the same keys as SESSIA.
        when (AppType.current) {
            AppType.SESSIA -> {
                policy = Document(privacyPolicyTitle,
                        getStr(privacyPolicyPrefix + linkPostfix))
                agreement = Document(userAgreementTitle, userAgreementLink)
            }
            AppType.KICKBACKS -> {
                policy = Document(privacyPolicyTitle,
                        getStr(kicksbackPrefix + privacyPolicyPrefix + linkPostfix))
                agreement = Document(userAgreementTitle,
                        getStr(kicksbackPrefix + userAgreementPrefix + linkPostfix))
            }
            AppType.BUSINESS -> {
                policy = Document(privacyPolicyTitle,
                        getStr(kicksbackPrefix + privacyPolicyPrefix + linkPostfix))
                // BUSINESS keeps the kicksback_ policy link but replaces the user agreement with
                // the business_agreement_title and business_agreement_link keys.
                val businessAgreementTitle = getStr(businessAgreementPrefix + titlePostfix)
                val businessAgreementLink = getStr(businessAgreementPrefix + linkPostfix)
                agreement = Document(businessAgreementTitle, businessAgreementLink)
            }
            else -> {
                policy = Document(privacyPolicyTitle,
                        getStr(privacyPolicyPrefix + linkPostfix))
                agreement = Document(userAgreementTitle, userAgreementLink)
            }
        }
    }

    class Document(val title: String, val link: String) {
        fun fromHtml(): Spanned = Html.fromHtml("<a href=\"$link\">$title</a>")

        /**
         * Same anchor as fromHtml, wrapped in <u> so the link text renders underlined.
         */
        fun fromHtmlUnderscored(): Spanned = Html.fromHtml("<u><a href=\"$link\">$title</a></u>")

    }

    companion object {
        const val linkPostfix = "link"
        const val titlePostfix = "title"

        const val privacyPolicyPrefix = "privacy_policy_"
        const val userAgreementPrefix = "user_agreement_"
        const val businessAgreementPrefix = "business_agreement_"

        const val kicksbackPrefix = "kicksback_"

    }
}
