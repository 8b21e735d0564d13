/*
 * Callback for file encryption progress, where the state tells whether the number is a running
 * percent, a success value or a failure value.
 */
package com.ralsavo.sd3prj.security.g;

import com.ralsavo.sd3prj.security.item.ItemFile;

public abstract class CryptProgressListener {

  public abstract void onCryptProgress(int progress, ItemFile file, CryptState cryptState);

  public enum CryptState {
    STATE_ONGOING,
    STATE_SUCCESS,
    STATE_FAILED;
  }
}
