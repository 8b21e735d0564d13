/*
 * Holds the common fields of a stored credential (identifier, token, profile data and validity
 * times) and decides expiry with a safety margin. issueDate is stamped at construction, while
 * subclasses pass their own expiry time.
 */
package com.ralsavo.sd3prj.security.credential;

public class BaseCredential {

    private String uid;
    private String token;
    private String name;
    private String email;
    private String photoUrl;
    private long issueDate;
    private long expireDate;

    /**
     * Package-private, so only credential types in this package create instances.
     */
    BaseCredential(String uid, String token, String name, String email, String photoUrl, long expireDate) {
        this.uid = uid;
        this.token = token;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.issueDate = System.currentTimeMillis();
        this.expireDate = expireDate;
    }

    public String getEmail() {
        return email;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Treats the credential as expired six hours early: factor is 21,600,000 ms, so with
     * expireDate five hours ahead the sum already exceeds it and the method returns true.
     */
    public boolean isExpired() {
        long factor = (1000 * 60 * 60 * 6);
        return (System.currentTimeMillis() + factor) > expireDate;
    }

    @Override
    public String toString() {
        return "Credential{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", issueDate=" + issueDate +
                ", expireDate=" + expireDate +
                '\'' +
                '}';
    }

}
