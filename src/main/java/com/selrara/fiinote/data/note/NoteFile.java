package com.selrara.fiinote.data.note;

public class NoteFile {
}
