/*
 * A mutable bean for one post: six strings, each with a getter and setter that store and return
 * the value as given, with no parsing of the date or checking of the link. Unlike Place and
 * DirectoryProfile it is not Serializable, so it cannot travel in an Intent as a Serializable
 * extra.
 */
package edu.duke.dukemobile.utilities;

/**
 * One social media post as shown by SocialMediaRecyclerAdapter.
 */
public class SocialMediaObj {

    private String socTitle;
    private String socDateTime;
    private String socTxt;
    private String socLinkTxt;
    private String socSource;
    private String socUrl;

    public String getSocTitle() {
        return socTitle;
    }

    public void setSocTitle(String socTitle) {
        this.socTitle = socTitle;
    }

    public String getSocDateTime() {
        return socDateTime;
    }

    public void setSocDateTime(String socDateTime) {
        this.socDateTime = socDateTime;
    }

    public String getSocTxt() {
        return socTxt;
    }

    public void setSocTxt(String socTxt) {
        this.socTxt = socTxt;
    }

    public String getSocLinkTxt() {
        return socLinkTxt;
    }

    public void setSocLinkTxt(String socLinkTxt) {
        this.socLinkTxt = socLinkTxt;
    }

    public String getSocSource() {
        return socSource;
    }

    public void setSocSource(String socSource) {
        this.socSource = socSource;
    }

    public String getSocUrl() {
        return socUrl;
    }

    public void setSocUrl(String socUrl) {
        this.socUrl = socUrl;
    }
}
