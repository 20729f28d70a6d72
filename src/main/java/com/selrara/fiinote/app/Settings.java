package com.selrara.fiinote.app;

import com.selrara.fiinote.config.AppSettings;

/** The settings under the name the shape code uses; see config.AppSettings. */
public class Settings extends AppSettings {
}
