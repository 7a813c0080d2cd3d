/*
 * Builds two policy pages as HTML text and checks their content. The default page is the privacy
 * policy in the account's name, with the chosen fore color written as a CSS hex color and the 0xFF
 * alpha byte dropped. Content type 2 with a custom account marked Chinese gives the Chinese terms
 * page, with the custom name HTML-escaped.
 */
package com.ixtafen.policy

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PolicyContentBuilderTest {

    @Test
    fun buildsPrivacyAndTermsPagesForTheAccount() {
        val context = RuntimeEnvironment.getApplication()
        val privacy = EwPolicySDK.createPolicyContentBuilder(context).setForeColor(0xFF112233.toInt()).build()
        assertTrue(privacy, privacy.contains("Privacy Policy") && privacy.contains("Northgate") && privacy.contains("color:#112233"))
        // a custom account replaces the account's name; marked Chinese, it takes the Chinese page
        val terms = EwPolicySDK.createPolicyContentBuilder(context).setContentType(2)
            .setAccount(EwPolicySDK.PolicyAccount.GP_IXTAFEN).setCustomAccount("A&B", "a@b.example", true).build()
        assertTrue(terms, terms.contains("用户协议") && terms.contains("A&amp;B") && terms.contains("a@b.example"))
    }
}
