package com.selrara.fiinote.data;

/** The settings under the name the widget service uses; see config.AppSettings. */
public class AppSettings extends com.selrara.fiinote.config.AppSettings {
}
