/*
 * Shows a list of SocialMediaObj posts in a RecyclerView, one inflated social_media_item row per
 * entry. The constructor keeps the caller's list by reference and loads two Open Sans typefaces
 * once. onCreateViewHolder inflates a row and caches its child views in SocialMediaItemViewHolder.
 * onBindViewHolder then fills those views, hides fields with no value, attaches a click that opens
 * the post URL in a Custom Tab, and picks an icon from the post's source string.
 */
package edu.duke.dukemobile.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import edu.duke.dukemobile.R;

import java.util.List;

public class SocialMediaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and not copied, so getItemCount and onBindViewHolder always read the
     * caller's current list.
     */
    private List<SocialMediaObj> socMediaObjList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Both typefaces are created once here and reused on every bind, so asset files are not reread
     * for each row.
     */
    private Typeface open_sans;
    private Typeface open_sans_bold;

    public SocialMediaRecyclerAdapter(Context context, List<SocialMediaObj> socMediaObjList){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.socMediaObjList = socMediaObjList;
        this.open_sans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        this.open_sans_bold = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Bold.ttf");
    }


    @Override
    public int getItemCount() {
        return socMediaObjList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes a position in the range 0 to getItemCount() - 1, which indexes
        // straight into the list.
        final SocialMediaObj socialMediaObj = socMediaObjList.get(position);

        // The cast holds because onCreateViewHolder only ever returns a SocialMediaItemViewHolder.
        final SocialMediaItemViewHolder socialMediaItemViewHolder = (SocialMediaItemViewHolder) holder;
        socialMediaItemViewHolder.socLinkTitle.setTypeface(open_sans);


        String title = socialMediaObj.getSocTitle();
        String dateTime = socialMediaObj.getSocDateTime();
        String text = socialMediaObj.getSocTxt();
        String linkText = socialMediaObj.getSocLinkTxt();
        String social_source = socialMediaObj.getSocSource();


        // A field shows only when it is non-null and is not the four-letter text "null", which
        // counts as missing. Otherwise the view is set GONE, so a recycled row does not keep the
        // last item's text on screen.
        if(title!=null && !title.equals("null")) {
            socialMediaItemViewHolder.socTitle.setText(title);
            socialMediaItemViewHolder.socTitle.setTypeface(open_sans_bold);
            socialMediaItemViewHolder.socTitle.setVisibility(View.VISIBLE);
        }else {socialMediaItemViewHolder.socTitle.setVisibility(View.GONE);}

        if(dateTime!=null && !dateTime.equals("null")){
            socialMediaItemViewHolder.socDateTime.setText(dateTime);
            socialMediaItemViewHolder.socDateTime.setVisibility(View.VISIBLE);
        }else{
            socialMediaItemViewHolder.socDateTime.setVisibility(View.GONE);
        }

        if(text!=null && !text.equals("null")){
            socialMediaItemViewHolder.socPost.setText(text);
            socialMediaItemViewHolder.socPost.setVisibility(View.VISIBLE);
        }else{socialMediaItemViewHolder.socPost.setVisibility(View.GONE);}

        // The row becomes clickable only when link text exists. The listener captures this bind's
        // final socialMediaObj, so a tap opens that item's URL even after the holder is later
        // rebound.
        if(linkText!=null && !linkText.equals("null")){
            socialMediaItemViewHolder.socLinkTitle.setText(linkText);
            socialMediaItemViewHolder.socLinkTitle.setVisibility(View.VISIBLE);
            socialMediaItemViewHolder.socMediaRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // The hex string is parsed on each click to give the Custom Tab toolbar its
                    // colour.
                    builder.setToolbarColor(Color.parseColor("#001A57"));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // The row view's own context launches the tab.
                    customTabsIntent.launchUrl(socialMediaItemViewHolder.socMediaRow.getContext(), Uri.parse(socialMediaObj.getSocUrl()));
                }
            });
        }else{
            socialMediaItemViewHolder.socLinkTitle.setVisibility(View.GONE);
            // recycled rows must not keep the click handler of a previous item
            socialMediaItemViewHolder.socMediaRow.setOnClickListener(null);
        }

        socialMediaItemViewHolder.setSocialMediaObj(socialMediaObj);

        int domainIcon;
        // Matching is exact and case-sensitive: "twitter" in lower case falls to the default and
        // gets R.drawable.unknown.
        switch (social_source) {
            case "Twitter":
                domainIcon = R.drawable.duke_i_twitter;
                break;
            case "Facebook":
                domainIcon = R.drawable.duke_i_facebook;
                break;
            case "Instagram":
                domainIcon = R.drawable.duke_i_google;
                break;
            case "Google+":
                domainIcon = R.drawable.duke_i_google;
                break;
            default:
                domainIcon = R.drawable.unknown;
        }
        // The icon is set on every bind, so a recycled row never shows the previous item's icon.
        socialMediaItemViewHolder.socIcon.setImageResource(domainIcon);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View view = inflater.inflate(R.layout.social_media_item, parent, false);
        return new SocialMediaItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the same type, so all rows share one layout and one holder class.
        return 1;
    }


    /**
     * As an inner, non-static class, each holder keeps a reference to its adapter instance.
     */
    public class SocialMediaItemViewHolder extends RecyclerView.ViewHolder {

        ImageView socIcon;
        TextView socTitle;
        TextView socDateTime;
        TextView socPost;
        TextView socLinkTitle;
        LinearLayout socMediaRow;
        public SocialMediaObj socialMediaObj;


        /**
         * The child views are looked up once per inflated row, so onBindViewHolder only sets
         * values on them.
         */
        public SocialMediaItemViewHolder(View view) {
            super(view);
            socIcon = view.findViewById(R.id.soc_img);
            socTitle = view.findViewById(R.id.soc_title);
            socDateTime = view.findViewById(R.id.soc_date_time);
            socPost = view.findViewById(R.id.soc_txt);
            socLinkTitle = view.findViewById(R.id.soc_link);
            socMediaRow = view.findViewById(R.id.soc_media_row);
            socialMediaObj = null;
        }

        public void setSocialMediaObj(SocialMediaObj socialMediaObj) {
            this.socialMediaObj = socialMediaObj;
        }

    }
}
