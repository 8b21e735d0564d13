/*
 * The storage a scan or a setting is about: the primary external storage or the SD card.
 */
package unnamed;

public enum StorageType {
    DEFAULT,
    SDCARD
}
