package com.ralsavo.sd3prj.security.item;

/**
 * One domain of the web protection whitelist (table ItemWhitelist); its subdomains pass too.
 */
public class ItemWhitelist {

    private String domain;

    public ItemWhitelist(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
