package com.selrara.fiinote.global.storage.importer;

public class PageImporter {
}
