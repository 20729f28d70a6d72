package com.selrara.fiinote.config.model;

public class CategoryItem {
}
