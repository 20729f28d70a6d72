package com.selrara.fiinote.config.template;

import android.content.Context;

/** A template or notebook style by id and name; an empty name shows as the id. */
public class TemplateInfo {
	public String id;
	public String name;

	public final String getDisplayName(Context context) {
		return name == null || name.length() == 0 ? (id == null ? "" : id) : name;
	}
}
