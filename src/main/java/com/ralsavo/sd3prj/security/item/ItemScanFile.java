/*
 * Describes one item found by a scan, whether an app package, a file or a document file. It
 * carries identity data (names, version, path, source), three SHA-1 strings, size and
 * last-modified time. Equality uses only the path. Only the two content hashes can be changed
 * after construction.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemScanFile {

    public enum FileType {
        TYPE_PACKAGE,
        TYPE_FILE,
        TYPE_DOCUMENT_FILE
    }

    private FileType fileType;
    private String fileName;
    private String packageName;
    private String appName;
    private String version;
    private String path;
    private String source;
    private String sha1;
    private String dexSha1;
    private String sigSha1;
    private long size;
    private long lastModified;

    /**
     * All twelve values are stored as given. Fields that do not apply to a given file type are
     * simply whatever the caller passes, since no field is required or checked.
     */
    public ItemScanFile(FileType fileType, String fileName, String packageName,
                        String appName, String version, String path, String source,
                        String sha1, String dexSha1,
                        String sigSha1,
                        long size, long lastModified) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.packageName = packageName;
        this.appName = appName;
        this.version = version;
        this.path = path;
        this.source = source;
        this.sha1 = sha1;
        this.dexSha1 = dexSha1;
        this.sigSha1 = sigSha1;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * Two scan files are equal when their paths match exactly, whatever their hashes or type. The
     * other object's path must be non-null, or equals throws.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ItemScanFile) && ((ItemScanFile) obj).getPath().equals(path);
    }

    public String getAppName() {
        return appName;
    }

    public String getDexSha1() {
        return dexSha1;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getSha1() {
        return sha1;
    }

    public String getSigSha1() {
        return sigSha1;
    }

    public long getSize() {
        return size;
    }

    public String getSource() {
        return source;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The dex hash and the plain SHA-1 can be filled in after construction. The signature hash,
     * identity fields and size have no setters.
     */
    public void setDexSha1(String dexSha1) {
        this.dexSha1 = dexSha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    @Override
    public String toString() {
        return "ItemScanFile{" +
                "fileType=" + fileType +
                ", fileName='" + fileName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", source='" + source + '\'' +
                ", sha1='" + sha1 + '\'' +
                ", dexSha1='" + dexSha1 + '\'' +
                ", sigSha1='" + sigSha1 + '\'' +
                ", size=" + size +
                ", lastModified=" + lastModified +
                '}';
    }
}
