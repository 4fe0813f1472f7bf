/*
 * Carries out the feedback screen's actions. The FAQ and about entries log a select_content
 * analytics event and open a fixed URL in a custom tab. The feedback entry fires a send intent
 * addressed to the feedback mailbox. Constructing the presenter registers it with its view, so the
 * view must exist first.
 */
package edu.duke.dukemobile3.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics

class FeedbackPresenter(view: FeedbackContract.View): FeedbackContract.FeedbackPresenter{

    var feedbackView: FeedbackContract.View? = view

    init {
        // Handing itself to the view here is what connects the fragment's click listeners to these
        // methods.
        view?.setPresenter(this)
    }

    override fun init() {
    }

    override fun showFaq(context: Context?) {
        // The non-null assertion throws if the fragment has no context, such as after it detaches.
        customTabNav(context!!, "https://support.campusapp.example/help/articles/app-setup-features", "Duke Mobile FAQ")
    }

    override fun showAbout(context: Context?) {
        customTabNav(context!!, "https://support.campusapp.example/applications/mobile-app", "About Duke Mobile")
    }

    override fun sendFeedbackEmail(context: Context?) {
        Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@campusapp.example"))
        }.also { email ->
            context?.let {
                // With a null context the intent is built but never started.
                ContextCompat.startActivity(it, email, null)
            }
        }
    }

    //GENERAL HELPERS
    fun customTabNav(context: Context, url: String, logString: String){

        //Set up the firebase bundle and analytics
        val bundle = Bundle()
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        //Set up the custom tab
        val customtab = CustomTabsIntent.Builder().run{
            // parseColor turns the #RRGGBB string into the toolbar's ARGB color.
            setToolbarColor(Color.parseColor("#001A57"))
            build()
        }
        bundle.run{
            putString("item_name", logString)
            putString("content_type", "Button")
        }

        //Log it and open the url
        firebaseAnalytics.logEvent("select_content", bundle)

        customtab.launchUrl(context,Uri.parse(url))
    }
}
