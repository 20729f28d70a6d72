package com.selrara.fiinote.config.notes;

public class NoteEntry {
}
