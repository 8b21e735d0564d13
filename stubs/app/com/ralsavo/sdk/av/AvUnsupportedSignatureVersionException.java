/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app and impl/ call. A signature file of a version the engine cannot read.
 */
package com.ralsavo.sdk.av;

public class AvUnsupportedSignatureVersionException extends AvException {

    public AvUnsupportedSignatureVersionException(int version, int supported) {
        super(AvErrorType.AV_SIGNATURE_LOAD_FAILURE,
                new IllegalStateException("signature version " + version + ", supported " + supported));
    }
}
