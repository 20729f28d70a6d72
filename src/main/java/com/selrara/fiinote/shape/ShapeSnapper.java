/*
 * Tests whether a stroke, stored as interleaved x,y floats, is close enough to a circle. If so, it
 * becomes a type-4 shape whose two points are the corners of the square bounding that circle.
 * recognizeRectangle fills a new shape from ShapeRecognizer.allocShape and leaves the source
 * untouched. snapToRectangle rewrites the given shape in place after recording it for undo. Both
 * require linearity above 0.95, a fit error below 0.1 and a radius above half of minSize.
 */
package com.selrara.fiinote.shape;

import android.content.Context;

import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.util.CommonUtils;

public final class ShapeSnapper {
   // Length-weighted mean distance of the stroke points from the fitted circle, relative to its radius.
   private static float measureFitError(PathShape shape, RegressionStats stats) {
      float error = 0.0F;
      if (!(stats.weight() == 0.0D)) {
         float centerX = stats.meanX();
         float centerY = stats.meanY();
         float radius = stats.totalDeviation();
         // Needs more than 4 floats, that is, at least three points; otherwise error stays 0.
         if (shape.pointCount > 4) {
            float prevX = shape.points[0];
            float prevY = shape.points[1];
            int index = 2;

            float x;
            float y;
            float errorSum;
            for(errorSum = 0.0F; index < shape.pointCount; index += 2) {
               x = shape.points[index];
               y = shape.points[index + 1];
               float segmentLength = CommonUtils.hypotenuse(x - prevX, y - prevY);
               // Each segment weighs its start point's distance from the circle by the segment's
               // length. Radius 50 with an average deviation of 3 gives 3/50 = 0.06, which passes
               // the 0.1 threshold.
               errorSum += Math.abs(CommonUtils.hypotenuse(prevX - centerX, prevY - centerY) - radius) * segmentLength;
               prevY = y;
               prevX = x;
            }

            error = errorSum / (stats.weight() * radius);
         }
      }

      return error;
   }

   public static PathShape recognizeRectangle(PathShape source, float minSize) {
      RegressionStats stats = new RegressionStats();
      // pointCount counts floats, so half of it is the number of points.
      stats.addSegments(source.points, 0, source.pointCount / 2, 2);
      if (stats.linearity() > 0.95F && measureFitError(source, stats) < 0.1F) {
         float radius = stats.totalDeviation();
         // The radius is the spread of the points, so minSize acts as a minimum diameter.
         if (radius > minSize / 2.0F) {
            PathShape result = ShapeRecognizer.allocShape(source, 4);
            result.type = 4;
            result.points[0] = stats.meanX() - radius;
            result.points[1] = stats.meanY() - radius;
            result.points[2] = stats.meanX() + radius;
            result.points[3] = stats.meanY() + radius;
            // With transparentFill on, arrowType keeps the low 24 bits of color and sets bit 28 in
            // place of the top byte.
            if (AppSettings.getInstance((Context)null).transparentFill) {
               result.arrowType = result.color & 16777215 | 268435456;
            }

            result.sourceId = 1;
            return result;
         }
      }

      return null;
   }

   public static boolean snapToRectangle(FiiNoteBase base, PathShape shape, float minSize) {
      RegressionStats stats = new RegressionStats();
      stats.addSegments(shape.points, 0, shape.pointCount / 2, 2);
      if (stats.linearity() > 0.95F && measureFitError(shape, stats) < 0.1F) {
         float radius = stats.totalDeviation();
         if (radius > minSize / 2.0F) {
            // The undo record is taken before any field changes, so it holds the original stroke.
            base.undoManager.recordPenStyle(shape, null);
            shape.type = 4;
            shape.points[0] = stats.meanX() - radius;
            shape.points[1] = stats.meanY() - radius;
            shape.points[2] = stats.meanX() + radius;
            shape.points[3] = stats.meanY() + radius;
            // Only the two corners remain, so pointCount drops to 4 floats.
            shape.pointCount = 4;
            if (AppSettings.getInstance((Context)null).transparentFill) {
               shape.arrowType = shape.color & 16777215 | 268435456;
            }

            shape.sourceId = 1;
            return true;
         }
      }

      return false;
   }
}
