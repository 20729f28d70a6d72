/*
 * An abstract layer over DotStroke that adds no members; StrokePath extends it.
 */
package com.selrara.fiinote.g.c.c.path;

public abstract class BasePath extends DotStroke {

}
