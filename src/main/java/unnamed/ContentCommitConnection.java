/*
 * Wraps an InputConnection so that committed rich content such as images goes first to a
 * ContentCommitCallback. Every other call passes through to the wrapped connection unchanged.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ContentCommitCallback commitHandler;

    public ContentCommitConnection(InputConnection inputConnection, ContentCommitCallback contentCommitCallback) {
        // false makes the wrapper immutable, so its target connection cannot be swapped later.
        super(inputConnection, false);
        this.commitHandler = contentCommitCallback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        TaggedHolder taggedHolder = null;
        // The info is only wrapped on API 25 and above; otherwise the handler receives null.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            taggedHolder = new TaggedHolder(new ContentInfoWrapper(inputContentInfo), 13);
        }
        // The wrapped connection is asked only when the handler returns false, so a handler that
        // accepts the content stops the default commit.
        return this.commitHandler.onCommitContent(taggedHolder, i, bundle) || super.commitContent(inputContentInfo, i, bundle);
    }
}
