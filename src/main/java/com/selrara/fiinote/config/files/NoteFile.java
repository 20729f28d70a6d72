package com.selrara.fiinote.config.files;

public class NoteFile {
}
