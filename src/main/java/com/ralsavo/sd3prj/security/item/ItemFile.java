/*
 * Represents one file-browser entry: path, name, kind and an encrypted flag. Sorting lists folders
 * ahead of files and documents, and orders by name within each group. The kind is fixed at
 * construction, since it has no setter, while path, name and the flag can change.
 */
package com.ralsavo.sd3prj.security.item;

public class ItemFile implements Comparable<ItemFile> {

    /**
     * Only TYPE_FOLDER gets special treatment in compareTo. TYPE_FILE and TYPE_DOCUMENT_FILE sort
     * together by name.
     */
    public enum FileType {
        TYPE_FILE, TYPE_DOCUMENT_FILE, TYPE_FOLDER
    }

    private String path;
    private String name;
    private FileType fileType;
    private boolean isEncrypted;

    public ItemFile(String path, String name, FileType fileType, boolean isEncrypted) {
        this.path = path;
        this.name = name;
        this.fileType = fileType;
        this.isEncrypted = isEncrypted;
    }

    public FileType getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "ItemFile{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", fileType=" + fileType +
                ", isEncrypted=" + isEncrypted +
                '}';
    }

    /**
     * A folder compared with a non-folder returns -1, and the reverse returns 1. Two folders, or
     * two non-folders, compare by case-sensitive name. For example, folder "b" comes before file
     * "a", and file "B" comes before file "a".
     */
    @Override
    public int compareTo(ItemFile obj) {
        if (fileType == FileType.TYPE_FOLDER && (obj.getFileType() != FileType.TYPE_FOLDER)) {
            return -1;
        } else {
            if (fileType != FileType.TYPE_FOLDER && (obj.getFileType() == FileType.TYPE_FOLDER)) {
                return 1;
            } else {
                return name.compareTo(obj.getName());
            }
        }
    }
}
