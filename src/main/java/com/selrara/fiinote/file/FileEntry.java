/*
 * Row record for FileAdapter: whether the entry is a directory, plus its display name and its
 * path.
 */
package com.selrara.fiinote.file;

final class FileEntry {

    public boolean directory;
    public String name;
    public String path;
    
    public FileEntry(boolean directory, String name, String path) {
        this.directory = directory;
        this.name = name;
        this.path = path;
    }

}
