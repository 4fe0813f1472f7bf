package edu.duke.giving_to_duke.ui.thanks

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import edu.duke.giving_to_duke.R
import edu.duke.giving_to_duke.databinding.ActivityThankYouBinding

class ThankYouActivity:AppCompatActivity() {
    private var garamondfont: Typeface? = null
    private var garamondfontStd: Typeface? = null
    private var taxInfo: TextView? = null
    private var thankYouTxt: TextView? = null
    private var activityThankYouBinding: ActivityThankYouBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the views are read below, because the binding and its views exist
        // only once the layout is inflated here.
        activityThankYouBinding = DataBindingUtil.setContentView<ActivityThankYouBinding>(
            this,
            R.layout.activity_thank_you
        )

        thankYouTxt = activityThankYouBinding?.thankYouTv
        taxInfo = activityThankYouBinding?.taxInfoBtn
        // Two faces are loaded from assets: the italic one for the thank-you text and the standard
        // one for the tax info view.
        garamondfont = Typeface.createFromAsset(assets, "fonts/Garamond3LTStd-Italic.otf")
        garamondfontStd = Typeface.createFromAsset(assets, "fonts/Garamond3LTStd.otf")
        // These checks guard against the binding reference being null, since the view fields are
        // read through a nullable binding.
        if (thankYouTxt != null) {
            thankYouTxt!!.setTypeface(garamondfont)
        }
        if (taxInfo != null) {
            taxInfo!!.setTypeface(garamondfontStd)
        }
    }
}
