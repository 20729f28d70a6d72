package com.render.core.model;

import java.util.ArrayList;

/**
 * Stand-in for the PDF code's array of operands: an ordered list read by index.
 */
public final class ParamSet extends ArrayList<Object> {
}
