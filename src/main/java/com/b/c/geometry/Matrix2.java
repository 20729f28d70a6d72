/*
 * Stores a 2D affine transform as a 3x3 row-major float array. Slots 0, 1, 3 and 4 hold the linear
 * part and slots 6 and 7 hold the translation, so points are row vectors (x, y, 1) multiplied on
 * the left. Instances come from raw values, AffineValues, a ParamSet, or the scale and translate
 * factories. They are combined through multiplyInto, which multiply, applyTo and concat each call
 * with a different operand order. mapPoint, toAffine and toString read back only the six affine
 * slots.
 */
package com.b.c.geometry;

import android.graphics.PointF;

import com.render.base.geom.affine.AffineValues;
import com.render.core.model.FloatParam;
import com.render.core.model.ParamSet;

public final class Matrix2
  implements Cloneable
{
  /**
   * Template that the constructors copy into each new instance; this class never writes to it.
   */
  static final float[] IDENTITY = { 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F };
  private final float[] values;

  public Matrix2()
  {
    this.values = new float[IDENTITY.length];
    System.arraycopy(IDENTITY, 0, this.values, 0, IDENTITY.length);
  }

  public Matrix2(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY)
  {
    this.values = new float[IDENTITY.length];
    this.values[0] = scaleX;
    this.values[1] = skewY;
    this.values[3] = skewX;
    this.values[4] = scaleY;
    this.values[6] = translateX;
    this.values[7] = translateY;
    // Slots 2 and 5 stay 0 from array creation and slot 8 becomes 1, which keeps the matrix
    // affine.
    this.values[8] = 1.0F;
  }

  public Matrix2(AffineValues affine)
  {
    this.values = new float[IDENTITY.length];
    System.arraycopy(IDENTITY, 0, this.values, 0, IDENTITY.length);
    this.values[0] = (float)affine.getScaleX();
    this.values[1] = (float)affine.getSkewY();
    this.values[3] = (float)affine.getSkewX();
    this.values[4] = (float)affine.getScaleY();
    this.values[6] = (float)affine.getTranslateX();
    this.values[7] = (float)affine.getTranslateY();
  }

  /**
   * Parameters 0 to 5 map to scaleX, skewY, skewX, scaleY, translateX and translateY in that
   * order, and each must be a FloatParam or the cast fails.
   */
  public Matrix2(ParamSet paramSet)
  {
    this.values = new float[IDENTITY.length];
    this.values[0] = ((FloatParam)paramSet.get(0)).floatValue();
    this.values[1] = ((FloatParam)paramSet.get(1)).floatValue();
    this.values[3] = ((FloatParam)paramSet.get(2)).floatValue();
    this.values[4] = ((FloatParam)paramSet.get(3)).floatValue();
    this.values[6] = ((FloatParam)paramSet.get(4)).floatValue();
    this.values[7] = ((FloatParam)paramSet.get(5)).floatValue();
    this.values[8] = 1.0F;
  }

  public static Matrix2 scale(float x, float y)
  {
    Matrix2 m = new Matrix2();
    m.values[0] = x;
    m.values[4] = y;
    return m;
  }

  @Override
  public Object clone()
  {
    return copy();
  }

  public float getScaleX()
  {
    return values[0];
  }

  public float getSkewY()
  {
    return values[1];
  }

  public float getSkewX() {
    return values[3];
  }
  
  public float getScaleY()
  {
    return values[4];
  }

  /**
   * Copies all nine slots, including 2, 5 and 8, into the new instance's own array.
   */
  public Matrix2 copy()
  {
    Matrix2 m = new Matrix2();
    System.arraycopy(values, 0, m.values, 0, 9);
    return m;
  }

  public static Matrix2 translate(float x, float y)
  {
    Matrix2 translation = new Matrix2();
    translation.values[6] = x;
    translation.values[7] = y;
    return translation;
  }

  public final PointF mapPoint(double x, double y)
  {
    float a = this.values[0];
    float b = this.values[1];
    float c = this.values[3];
    float d = this.values[4];
    float e = this.values[6];
    float f = this.values[7];
    // Computes x' = a·x + c·y + e and y' = b·x + d·y + f; for example, scale(2, 3) maps (1, 1) to
    // (2, 3).
    return new PointF((float)(a * x + c * y + e), (float)(d * y + b * x + f));
  }
/**
 * 仿射矩阵（仿射值）
 */
  public final AffineValues toAffine()
  {
    return new AffineValues(this.values[0], this.values[1], this.values[3], this.values[4], this.values[6], this.values[7]);
  }

  public final Matrix2 multiply(Matrix2 other)
  {
    Matrix2 m = new Matrix2();
    return multiplyInto(other, m);
  }

  /**
   * Replaces this matrix in place with transform × this, so mapped points go through transform
   * first and then through the old value of this.
   */
  public final void applyTo(Matrix2 transform)
  {
    
    transform.multiplyInto(this, this);
  }

  private Matrix2 multiplyInto(Matrix2 other, Matrix2 result)
  {
    // A null result gets a fresh identity matrix, and a null other leaves result unchanged, so
    // multiply(null) returns the identity.
    if (result == null)
      result = new Matrix2();
    if ((other == null) || (other.values == null)) {
      return result;
    }
    float[] left = this.values;
    float[] right = other.values;
    // work on copies when an operand is also the result
    if (this == result) {
      left = new float[this.values.length];
      System.arraycopy(this.values, 0, left, 0, this.values.length);
    }
    if (other == result) {
      right = new float[other.values.length];
      System.arraycopy(other.values, 0, right, 0, other.values.length);
    }
    // Computes result = left × right. For example, with left translate(2, 3) and right scale(4,
    // 5), slot 6 = 2·4 + 3·0 + 1·0 = 8 and slot 7 = 2·0 + 3·5 + 1·0 = 15, so the origin maps to
    // (8, 15): translate first, then scale.
    result.values[0] = (left[0] * right[0] + left[1] * right[3] + left[2] * right[6]);
    result.values[1] = (left[0] * right[1] + left[1] * right[4] + left[2] * right[7]);
    result.values[2] = (left[0] * right[2] + left[1] * right[5] + left[2] * right[8]);
    result.values[3] = (left[3] * right[0] + left[4] * right[3] + left[5] * right[6]);
    result.values[4] = (left[3] * right[1] + left[4] * right[4] + left[5] * right[7]);
    result.values[5] = (left[3] * right[2] + left[4] * right[5] + left[5] * right[8]);
    result.values[6] = (left[6] * right[0] + left[7] * right[3] + left[8] * right[6]);
    result.values[7] = (left[6] * right[1] + left[7] * right[4] + left[8] * right[7]);
    result.values[8] = (left[6] * right[2] + left[7] * right[5] + left[8] * right[8]);
    return result;
  }

  /**
   * Returns b × a as a new matrix and leaves both inputs unchanged, so points go through b first
   * and then a.
   */
  public static Matrix2 concat(Matrix2 a, Matrix2 b)
  {
    Matrix2 m = a.copy();
    b.multiplyInto(m, m);
    return m;
  }

  @Override
  public final String toString()
  {
    // Prints only the six affine slots, in constructor order, and leaves out slots 2, 5 and 8.
    StringBuffer s = new StringBuffer("");
    s.append("[");
    s.append(values[0] + ",");
    s.append(values[1] + ",");
    s.append(values[3] + ",");
    s.append(values[4] + ",");
    s.append(values[6] + ",");
    s.append(values[7] + "]");
    return s.toString();
  }
}
