package com.selrara.fiinote.data;

public class ServiceHelper {
}
