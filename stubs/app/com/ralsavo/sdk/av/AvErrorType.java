/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.av (not the real SDK): a small working replacement,
 * only the members the app and impl/ call. What failed in an AvException.
 */
package com.ralsavo.sdk.av;

public enum AvErrorType {
    AV_SIGNATURE_LOAD_FAILURE,
    AV_SIGNATURE_UPDATE_FAILURE,
    AV_SCAN_FAILURE
}
