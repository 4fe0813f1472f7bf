/*
 * A bean for one directory entry: each field is written by its setter and handed back unchanged by
 * its getter, and implementing Serializable lets an Intent carry the whole object from the results
 * list to the details screen.
 */
package edu.duke.dukemobile.utilities;

import java.io.Serializable;

/**
 * One person from the directory; passed to ProfileDetailsActivity as the "dirProfile" extra.
 */
public class DirectoryProfile implements Serializable {

    /**
     * Every field stays null until its setter runs; nothing here trims, checks or defaults a
     * value.
     */
    private String displayName;
    private String ldapKey;
    private String email;
    /** Newline-joined phone numbers. */
    private String phones;
    private String faxes;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLdapKey() {
        return ldapKey;
    }

    public void setLdapKey(String ldapKey) {
        this.ldapKey = ldapKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public void setFaxes(String faxes) {
        this.faxes = faxes;
    }
}
