package com.selrara.fiinote.data;

public class PageInfo {
}
