/*
 * Describes one storage volume through its URI, UUID, mount state string and the primary and
 * removable flags. isMounted derives mount status from the state string. All fields are fixed
 * after construction.
 */
package com.ralsavo.sd3prj.security.item;

import android.net.Uri;
import android.os.Environment;

public class ItemStorageVolume {

    private Uri uri;
    private String uuid;
    private String state;
    private boolean primary;
    private boolean removable;

    public ItemStorageVolume(Uri uri, String uuid, String state, boolean primary, boolean removable) {
        this.uri = uri;
        this.uuid = uuid;
        this.state = state;
        this.primary = primary;
        this.removable = removable;
    }

    public String getPath() {
        return null;
    }

    public String getState() {
        return state;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * True only when state equals Environment.MEDIA_MOUNTED exactly, so other states such as
     * read-only mounted return false. state must be non-null, since equals is called on it.
     */
    public boolean isMounted() {
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isRemovable() {
        return removable;
    }

    @Override
    public String toString() {
        return "ItemStorageVolume{" +
                "uri=" + uri +
                ", uuid='" + uuid + '\'' +
                ", state='" + state + '\'' +
                ", primary=" + primary +
                ", removable=" + removable +
                '}';
    }
}
