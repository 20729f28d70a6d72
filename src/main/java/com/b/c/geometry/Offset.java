/*
 * Immutable x/y pair whose negateScaled flips both signs and divides by a thousand.
 */
package com.b.c.geometry;

public final class Offset
{
  private final float x;
  private final float y;

  public Offset(float x,float y)
  {
    this.x = x;
    this.y = y;
  }

  public final float getX()
  {
    return this.x;
  }

  public final float getY()
  {
    return this.y;
  }

  public final Offset negateScaled()
  {
    // For example, (500, -2) becomes (-0.5, 0.002).
    return new Offset(this.x * -0.001F, this.y * -0.001F);
  }

  @Override
  public final String toString()
  {
    return "(" + this.x + ", " + this.y + ")";
  }
}
