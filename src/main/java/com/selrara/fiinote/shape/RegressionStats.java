/*
 * Accumulates length-weighted sums of x, y, x², y² and xy over the segments of a polyline, and
 * derives the weighted means, variances, covariance and spread measures from them. addSegments
 * resets the sums, so one instance describes one point run at a time, and copy snapshots the
 * current sums.
 */
package com.selrara.fiinote.shape;

import com.selrara.fiinote.util.CommonUtils;

public final class RegressionStats {
   private float weightSum = 0.0F;
   private float sumX = 0.0F;
   private float sumXX = 0.0F;
   private float sumXY = 0.0F;
   private float sumY = 0.0F;
   private float sumYY = 0.0F;

   public final float meanX() {
      // Unlike the variances, the means have no zero-weight guard, so an empty sum divides by
      // zero.
      return this.sumX / this.weightSum;
   }

   public final void addWeightedSegment(float x0, float y0, float x1, float y1, int multiplier) {
      // Only the segment's start point is added, weighted by segment length times multiplier.
      // (0,0) to (3,4) adds weight 5, and a zero-length segment adds nothing.
      float weight = (float)multiplier * CommonUtils.hypotenuse(x1 - x0, y1 - y0);
      this.weightSum += weight;
      this.sumX += weight * x0;
      this.sumY += weight * y0;
      this.sumXX += weight * x0 * x0;
      this.sumYY += weight * y0 * y0;
      this.sumXY += weight * x0 * y0;
   }

   public final void addSegments(float[] points, int start, int count, int stride) {
      // Every sum is reset first, so earlier data is discarded.
      this.sumYY = 0.0F;
      this.sumXY = 0.0F;
      this.sumXX = 0.0F;
      this.sumY = 0.0F;
      this.sumX = 0.0F;
      this.weightSum = 0.0F;

      // count is a point count, so it yields count − 1 segments starting at start, and the last
      // point enters only as an end.
      for(; start < count - 1; ++start) {
         this.addWeightedSegment(points[start * stride], points[start * stride + 1], points[(start + 1) * stride], points[(start + 1) * stride + 1], 1);
      }

   }

   public final float meanY() {
      return this.sumY / this.weightSum;
   }

   public final float varianceX() {
      float result;
      if ((double)this.weightSum <= 0.0D) {
         result = 0.0F;
      } else {
         // Weighted E[x²] − E[x]², or 0 when no weight has been added.
         result = (this.sumXX - this.sumX * this.sumX / this.weightSum) / this.weightSum;
      }

      return result;
   }

   public final float covariance() {
      float result;
      if ((double)this.weightSum <= 0.0D) {
         result = 0.0F;
      } else {
         result = (this.sumXY - this.sumX * this.sumY / this.weightSum) / this.weightSum;
      }

      return result;
   }

   public final float varianceY() {
      float result;
      if ((double)this.weightSum <= 0.0D) {
         result = 0.0F;
      } else {
         result = (this.sumYY - this.sumY * this.sumY / this.weightSum) / this.weightSum;
      }

      return result;
   }

   public final float totalDeviation() {
      float varX = this.varianceX();
      float varY = this.varianceY();
      float result;
      if ((double)(varX + varY) <= 0.0D) {
         result = 0.0F;
      } else {
         // For points spread evenly on a circle of radius r, varX = varY = r²/2, so this returns
         // r. ShapeSnapper uses it as the radius.
         result = (float)Math.sqrt((double)(varX + varY));
      }

      return result;
   }

   // 1 for an evenly spread point cloud, 0 for points on a straight line.
   public final float linearity() {
      float varX = this.varianceX();
      float varY = this.varianceY();
      float cov = this.covariance();
      // Four times the determinant over the squared trace. varX = varY = 4 with cov 0 gives
      // 4·16/64 = 1. Zero weight or zero spread returns 0.
      return !((double)this.weightSum <= 0.0D) && !((double)(varX + varY) <= 0.0D) ? 4.0F * (varX * varY - cov * cov) / (varX + varY) / (varX + varY) : 0.0F;
   }

   public final float weight() {
      return this.weightSum;
   }

   public final RegressionStats copy() {
      RegressionStats copy = new RegressionStats();
      copy.weightSum = this.weightSum;
      copy.sumX = this.sumX;
      copy.sumY = this.sumY;
      copy.sumXX = this.sumXX;
      copy.sumYY = this.sumYY;
      copy.sumXY = this.sumXY;
      return copy;
   }
}
