/*
 * Fits a straight segment to a run of points using the moments in RegressionStats, and intersects
 * two such fitted lines. fitTo must run on both lines before intersectLine reads their center and
 * angle.
 */
package com.selrara.fiinote.shape;

public final class FittedLine {
   public float angle;
   public float centerX;
   public float centerY;
   public boolean closed;
   public float endX;
   public float endY;
   public boolean filled;
   public float length;
   public boolean reversed;
   public float startX;
   public float startY;

   public final void fitTo(float[] points, int start, int end, RegressionStats stats, int stride) {
      this.reversed = false;
      this.centerX = stats.meanX();
      this.centerY = stats.meanY();
      float varX = stats.varianceX();
      float cov = stats.covariance();
      float varY = stats.varianceY();
      // The angle of the principal axis is half of atan2(2·cov, varX − varY). cov 0 with varX
      // above varY gives 0, a horizontal line.
      this.angle = (float)(Math.atan2((double)(cov * 2.0F), (double)(varX - varY)) / 2.0D);
      // For points spread evenly along a segment of length L, the variance is L²/12, so this gives
      // L/2. A length-10 horizontal segment has varX ≈ 8.33 and varY 0, which gives length 5.
      this.length = (float)Math.sqrt((double)((varX + varY) * 3.0F));
      float minProjection = 0.0F;
      float maxProjection = 0.0F;

      // end is inclusive, and stride is the number of floats per point, with x and y first. Both
      // extremes start at 0, so the two endpoints never lie on the same side of the center.
      for(; start <= end; ++start) {
         float projection = (float)((double)(points[start * stride] - this.centerX) * Math.cos((double)this.angle) + (double)(points[start * stride + 1] - this.centerY) * Math.sin((double)this.angle));
         if (projection < minProjection) {
            minProjection = projection;
         }

         if (projection > maxProjection) {
            maxProjection = projection;
         }
      }

      // The endpoints are the center moved along the axis by the smallest and the largest
      // projection.
      this.startX = (float)((double)this.centerX + (double)minProjection * Math.cos((double)this.angle));
      this.startY = (float)((double)this.centerY + (double)minProjection * Math.sin((double)this.angle));
      this.endX = (float)((double)this.centerX + (double)maxProjection * Math.cos((double)this.angle));
      this.endY = (float)((double)this.centerY + (double)maxProjection * Math.sin((double)this.angle));
   }

   // Writes the intersection point of this line and the other one into out[index * 2], out[index * 2 + 1].
   public final void intersectLine(float[] out, int index, FittedLine other) {
      // Signed distance along this line from its center to the crossing. Equal angles make the
      // sine zero, so parallel lines give an infinite or NaN result.
      float distance = (float)((float)((other.centerX - this.centerX) * Math.sin((double)other.angle) - (other.centerY - this.centerY) * Math.cos((double)other.angle)) / Math.sin((double)(other.angle - this.angle)));
      out[index * 2] = (float)((double)this.centerX + (double)distance * Math.cos((double)this.angle));
      out[index * 2 + 1] = (float)((double)this.centerY + (double)distance * Math.sin((double)this.angle));
   }
}
