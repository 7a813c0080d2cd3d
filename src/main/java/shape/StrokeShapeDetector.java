/*
 * Recognises a hand-drawn stroke as a straight line, an ellipse, or a closed triangle or
 * quadrilateral, returning a ShapeResult with a Path and bounds, or null. detectShape drives the
 * whole analysis: it removes duplicate points, trims stray tails at both ends, finds sharp turns
 * with findCorners, which calls findPeak to pin down each corner, and rates the turn where the
 * stroke closes with closureScore. All of these rate a turn with angleScore, the cosine of the
 * angle at a middle point, so -1 is straight and values near 1 are sharp. Every distance limit is
 * a fraction of the bounding-box area, compared against squared distances.
 */
package shape;

import android.graphics.Path;
import android.graphics.RectF;

import ixtafen.drawboard.TouchPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class for detecting shapes (polygons, ellipses and lines) in a list of {@link TouchPoint}s
 *
 * Upon a positively recognised shape, a {@link ShapeResult} is returned containing the {@link Path}
 * and bounds of the shape
 *
 */
public class StrokeShapeDetector {

	/*********************************************************************************************
	 *                                      PUBLIC API                                           *
	 ********************************************************************************************/

	/**
	 * Class containing the result of a shape detection analysis
	 *
	 */
	public static class ShapeResult {
		/**
		 * Set only by the ellipse branch: the angle of the stroke's longest chord from vertical,
		 * in degrees; the oval in path itself is axis-aligned.
		 */
		public float angle = 0;
		public RectF bounds = new RectF();
		public Path path = new Path();
		/**
		 * Only the ellipse branch replaces this; line and polygon results keep the origin.
		 */
		public TouchPoint center = new TouchPoint(0.0f, 0.0f);
	}

	/**
	 * Function to analyse a stroke for containing a shape, such as a polygon, an ellipse or a line
	 * @param points The points making the stroke itself
	 * @return Returns a {@link ShapeResult} if a shape was detected, otherwise null
	 */
	public static ShapeResult detectShape(List<TouchPoint> points) {
		double dd;
		int i, j, m;
		RectF bounds;
		ShapeResult result;
		float closure;
		List<Candidate> candidates;
		int numCorners;
		Integer side;
		TouchPoint center;

		List<TouchPoint> a, b;

		// The loop below changes the caller's list: it removes each point equal to its successor,
		// which would give angleScore a zero-length arm, and takes the bounding box of the points
		// that remain.
		if(points == null || points.size() < 4) return null;

		int minX = points.get(points.size() - 1).getPointX();
		int maxX = minX;
		int minY = points.get(points.size() - 1).getPointY();
		int maxY = minY;
		// Walking backwards keeps removals from shifting indices that have not been visited yet.
		for(int i2 = points.size() - 2; i2 >= 0; i2--) {
			if (points.get(i2).getPointX() == points.get(i2 + 1).getPointX() && points.get(i2).getPointY() == points.get(i2 + 1).getPointY()) {
				points.remove(i2);
				continue;
			}
			if(minX >= points.get(i2).getPointX()) minX = points.get(i2).getPointX();
			if(minY >= points.get(i2).getPointY()) minY = points.get(i2).getPointY();
			if(maxX <= points.get(i2).getPointX()) maxX = points.get(i2).getPointX();
			if(maxY <= points.get(i2).getPointY()) maxY = points.get(i2).getPointY();
		}
		int w = maxX - minX;
		int h2 = maxY - minY;

		//find 2 points with largest distance
		i = 0;
		j = 1;
		int dx = 0;
		// Compares all pairs by squared distance, so the cost grows with the square of the point
		// count.
		for (int i2 = 0; i2 < points.size(); i2++) {
			for (int j2 = i2 + 1; j2 < points.size(); j2++) {
				int distance = distanceSquared(points.get(i2), points.get(j2));
				if (distance > dx) {
					dx = distance;
					i = i2;
					j = j2;
				}
			}
		}
		//if the pair touches an end of the stroke, fall back to its thirds
		if (i == 0 || j == points.size() - 1)
		{
			// With 30 points this gives i = 10 and j = 20, splitting the stroke into a start third
			// and an end third.
			i = points.size() / 3;
			j = points.size() * 2 / 3;
		}

		//find the closest pair between the start part and the end part
		int endIndex = points.size() - 1;
		int len = Integer.MAX_VALUE;
		int startIndex = 0;
		// The nearest pair between the start part and the end part marks where the stroke closes
		// on itself; len keeps its squared distance.
		for (int i2 = 0; i2 <= i; i2++) {
			for (int j2 = j; j2 < points.size(); j2++) {
				int clearance = distanceSquared(points.get(i2), points.get(j2));
				if (clearance < len) {
					len = clearance;
					startIndex = i2;
					endIndex = j2;
				}
			}
		}
		a = new ArrayList<>();
		b = new ArrayList<>();
		// b is emptied first so endIndex still refers to the same point; add(0, ...) keeps both
		// tails in stroke order, leaving points holding only the loop.
		for (int i2 = points.size() - 1; i2 > endIndex; i2--) {
			b.add(0, points.remove(i2));
		}
		for (int i2 = startIndex - 1; i2 >= 0; i2--) {
			a.add(0, points.remove(i2));
		}

		//find 2 points with largest distance in the remaining part
		dd = 0;
		// i and j are reused below as the longest chord of the loop, which becomes the ellipse's
		// long axis.
		for(int i2 = 0; i2 < points.size(); i2++) {
			for (int j2 = i2 + 1; j2 < points.size(); j2++) {
				double distance = distanceSquared(points.get(i2), points.get(j2));
				if (distance > dd) {
					dd = distance;
					i = i2;
					j = j2;
				}
			}
		}

		// With a 300 by 200 box, area is 60000, so the stroke counts as closed when its ends come
		// within a squared distance of 6666, about 82 pixels.
		int area = w * h2;
		boolean cl = len < area / 9;
		// A tail longer than four points that contains its own corner rejects the whole stroke.
		if (a.size() > 4 && findCorners(a, area, -0.9f, 1f, null).size() > 0) {
			return null;
		}
		if (b.size() > 4) {
			if (findCorners(b, area, -0.9f, 1f, null).size() > 0) {
				return null;
			}
		}
		// findCorners reassigns only its own copy of side, so this value stays 0 here.
		side = new Integer(0);
		if (!cl) {
			//open stroke: put the ends back and test for a straight line
			points.addAll(0, a);
			points.addAll(b);
			// An open stroke with no turn sharper than the -0.9 cosine limit becomes a segment
			// from its first to its last point.
			if (findCorners(points, area, -0.9f, 1f, null).size() == 0) {
				TouchPoint first = points.get(0);
				TouchPoint last = points.get(points.size() - 1);
				result = new ShapeResult();
				result.path.moveTo(first.getPointX(), first.getPointY());
				result.path.lineTo(last.getPointX(), last.getPointY());
				result.bounds.set(Math.min(first.getPointX(), last.getPointX()), Math.min(first.getPointY(), last.getPointY()),
						Math.max(first.getPointX(), last.getPointX()), Math.max(first.getPointY(), last.getPointY()));
				return result;
			}
			return null;
		}
		// Within the loop a corner needs a cosine above -0.707, an angle under 135 degrees;
		// findCorners returns null when the corners turn in opposite directions.
		candidates = findCorners(points, area, -0.707f, 1f, side);
		closure = closureScore(points, area, side);
		if (closure != -2f && candidates != null) {
			// A sharp turn where the stroke closes is counted as one more corner, placed at index
			// 0.
			if (closure > -0.707f) {
				Candidate c = new Candidate();
				c.startIndex = 0;
				c.score = closure;
				candidates.add(c);
			}
			// Only neighbouring entries are compared, which catches the appended closure corner
			// repeating the last one found.
			for(int i2 = candidates.size() - 2; i2 >= 0; i2--) {
				if (candidates.get(i2).startIndex == candidates.get(i2 + 1).startIndex) {
					candidates.remove(i2);
				}
			}

			// After sorting by descending score, the count decides the shape: none gives an
			// ellipse, three a triangle, four a quadrilateral and five or more no result; a single
			// corner with score 0.4 still gives an ellipse.
			Collections.sort(candidates, new ScoreComparator());
			switch (candidates.size()) {
				case 0: m = 0; break;
				case 1:
					if (candidates.get(0).score < .5f) {
						m = 0;
					} else {
						m = 3;
					}
					break;
				case 2:
					if (closure < 0.707f) m = 0;
					else m = 3;
					break;
				case 3: m = 1; break;
				case 4: m = 2; break;
				default: m = 3; break;
			}

			// Index order makes the polygon path visit the corners in drawing order.
			Collections.sort(candidates, new StartIndexComparator());

			switch (m) {
				case 0: {
					int cx = (points.get(i).getPointX() + points.get(j).getPointX()) / 2;
					int cy = (points.get(i).getPointY() + points.get(j).getPointY()) / 2;
					center = new TouchPoint(cx, cy);

					double d1 = Integer.MAX_VALUE;
					double d2 = Integer.MAX_VALUE;
					int m1 = 0;
					int m2 = 0;
					// m1 is the point closest to the center between i and j, m2 the closest on the
					// other side; their two distances add up to the width across the chord.
					for(int i2 = 0; i2 < points.size(); i2++) {
						int distance = distanceSquared(center, points.get(i2));
						if (i2 >= i && i2 <= j) {
							if (distance < d1) {
								d1 = distance;
								m1 = i2;
							}
						}
						else if (distance < d2) {
							d2 = distance;
							m2 = i2;
						}
					}
					double radius = (Math.sqrt(distanceSquared(points.get(m2), center))
							+ Math.sqrt(distanceSquared(points.get(m1), center)));
					double stretch = Math.sqrt(distanceSquared(points.get(i), points.get(j)));
					result = new ShapeResult();
					result.center = center;
					// The chord from (0,0) to (0,100) gives acos(100/100), 0 degrees; a chord from
					// (0,0) to (100,0) gives acos(0), 90 degrees.
					result.angle = (float)((Math.acos(Math.abs(points.get(i).getPointY() - points.get(j).getPointY()) / stretch) * 180.) / Math.PI);
					RectF ellipse = new RectF();
					ellipse.set(center.getPointX() - (float)radius / 2, center.getPointY() - (float)stretch / 2,
							center.getPointX() + (float)radius / 2, center.getPointY() + (float)stretch / 2);
					result.path.addOval(ellipse, Path.Direction.CW);
					// For a horizontal chord the float division yields -Infinity, which is not
					// positive, so the 90 degrees stays.
					float grad = (float)(points.get(i).getPointX() - points.get(j).getPointX()) / (points.get(i).getPointY() - points.get(j).getPointY());
					if (grad > 0) {
						result.angle *= -1;
					}
					// The bounds are a square whose side is the chord length, centered on the
					// chord's midpoint.
					result.bounds.set(center.getPointX() - (float)stretch / 2, center.getPointY() - (float)stretch / 2,
							center.getPointX() + (float)stretch / 2, center.getPointY() + (float)stretch / 2);

					return result;
				}
				case 1:
					// numCorners holds a sum of corner angles in degrees: three scores of 0.5 give
					// 60 each, 180 in total, and 360 - 180 > 45 triggers the re-detection below.
					numCorners = 0;
					for(int i2 = 0; i2 < candidates.size(); i2++) {
						double offsetAngle = Math.acos(candidates.get(i2).score);
						offsetAngle = (offsetAngle * 180.) / Math.PI;
						numCorners = (int) (numCorners + offsetAngle);
					}
					if(360 - numCorners > 45) {
						// Re-detects with the looser -0.9 limit and no direction check, adds the
						// closure corner, then keeps the four best scores.
						candidates = findCorners(points, area, -0.9f, 1f, null);
						Candidate c = new Candidate();
						c.startIndex = 0;
						c.score = closure;
						candidates.add(c);
						for(int i2 = candidates.size() - 2; i2 >= 0; i2--) {
							if (candidates.get(i2).startIndex == candidates.get(i2 + 1).startIndex) {
								candidates.remove(i2);
							}
						}
						Collections.sort(candidates, new ScoreComparator());
						for(int i2 = candidates.size() - 1; i2 > 3; i2--) {
							candidates.remove(i2);
						}
						Collections.sort(candidates, new StartIndexComparator());
					}
					break;
				case 2:
					break;
				default: return null;
			}

			// Polygon bounds are the full box from the first loop, trimmed tails included.
			result = new ShapeResult();
			bounds = new RectF();
			bounds.set(minX, minY, maxX, maxY);
			result.bounds = bounds;

			result.path.moveTo(points.get(candidates.get(0).startIndex).getPointX(), points.get(candidates.get(0).startIndex).getPointY());
			for(int i2 = 1; i2 < candidates.size(); i2++) {
				result.path.lineTo(points.get(candidates.get(i2).startIndex).getPointX(), points.get(candidates.get(i2).startIndex).getPointY());
			}
			result.path.close();

			return result;

		} else return null;
	}

	/*********************************************************************************************
	 *                                      INTERNALS                                            *
	 ********************************************************************************************/

	/**
	 * Internal class for storing results in during shape analysis
	 */
	private static class Candidate {
		/**
		 * Index of the sharpest point of this corner.
		 */
		public int startIndex;
		/**
		 * Index of the point ending the forward arm; findCorners resumes its scan after it.
		 */
		public int endIndex;
		/**
		 * Cosine of the corner angle, from -1 for straight to 1 for a full turn back.
		 */
		public float score;
	}

	// Squared distance between two points.
	private static int distanceSquared(TouchPoint a, TouchPoint b) {
		// Plain int arithmetic; squared values spare a square root in every comparison.
		return (a.getPointX() - b.getPointX()) * (a.getPointX() - b.getPointX()) +
				(a.getPointY() - b.getPointY()) * (a.getPointY() - b.getPointY());
	}

	private static float angleScore(TouchPoint b, TouchPoint bv, TouchPoint bn) {
		long xx = distanceSquared(b, bv);
		long yy = distanceSquared(bv, bn);
		long zz = distanceSquared(bn, b);
		// By the law of cosines hh equals 2·|b bv|·|bv bn|·cos of the angle at bv, so the result
		// is that cosine; (0,0), (10,0), (20,0) give hh = -200 and return -1.
		long hh = xx + yy - zz;

		return (hh > 0 ? 1f : -1f) * (float)Math.sqrt((double)(hh * hh) / (4L * xx * yy));
	}

	private static double angleDegrees(double dx, double dy) {
		// atan2 takes dx first, so 0 degrees points along +y and 90 along +x; (-1, 0) gives -90,
		// which is shifted to 270.
		double angle = 180. * Math.atan2(dx, dy) / Math.PI;
		if (angle < 0) angle += 360;
		return angle;
	}

	/**
	 * Returns 2 when theta1 lies less than 180 degrees above theta2 modulo 360, 1 when it lies
	 * below, and 0 when the two are equal or exactly opposite; 10 against 350 returns 2.
	 */
	private static int compareAngles(double theta1, double theta2)
	{
		if (theta1 > theta2) {
			if (theta1 - theta2 < 180) return 2;
			else if(theta1 - theta2 > 180) return 1;
			else return 0;
		} else if (theta2 > theta1) {
			if(theta2 - theta1 < 180) return 1;
			else if(theta2 - theta1 > 180) return 2;
			else return 0;
		} else return 0;
	}

	/**
	 * Rates the turn at the point where a closed stroke meets itself, returning -2 when an arm
	 * can't be found or the direction conflicts with a nonzero side.
	 */
	private static float closureScore(List<TouchPoint> b, int area, Integer side) {
		TouchPoint r = null;
		for(int i = 1; i < b.size(); i++)
		{
			// r is the first point at least a sixteenth of the area, in squared units, away from
			// the start.
			if(distanceSquared(b.get(0), b.get(i)) >=  area / 16) {
				r = b.get(i);
				break;
			}
		}
		TouchPoint rv = null;
		if(r != null)
		{
			for(int i = b.size() - 2; i > 0; i--)
			{
				// The point near the end is shifted by the start-minus-end offset, so the closing
				// arm begins at point 0 as well.
				if (distanceSquared(b.get(b.size() - 1), b.get(i)) >= area / 16) {
					rv = new TouchPoint();
					rv.setPointX(b.get(i).getPointX() - b.get(b.size() - 1).getPointX()
							+ b.get(0).getPointX());
					rv.setPointY(b.get(i).getPointY() - b.get(b.size() - 1).getPointY()
							+ b.get(0).getPointY());
					break;
				}
			}
			if (rv == null) return -2f;
			else
			{
				if (side != null)
				{
					double dx1 = b.get(0).getPointX() - rv.getPointX();
					double dy1 = b.get(0).getPointY() - rv.getPointY();
					double theta1 = angleDegrees(dx1, dy1);

					dx1 = r.getPointX() - rv.getPointX();
					dy1 = r.getPointY() - rv.getPointY();
					double theta2 = angleDegrees(dx1, dy1);

					if (side == 0) compareAngles(theta1, theta2);
					else
					{
						if (side != compareAngles(theta1, theta2)) return -2f;
					}
				}
				// Cosine of the angle at the start point between the shifted closing arm and the
				// opening arm.
				return angleScore(rv, b.get(0), r);
			}
		} else return -2f;
	}

	/**
	 * Sorts by descending score; it never returns 0, so a tie puts o1 after o2.
	 */
	private static class ScoreComparator implements Comparator<Candidate> {
		public int compare(Candidate o1, Candidate o2) {
			if(o1.score > o2.score) return -1;
			else return 1;
		}
	}

	private static class StartIndexComparator implements Comparator<Candidate> {
		public int compare(Candidate o1, Candidate o2) {
			if(o1.startIndex < o2.startIndex) return -1;
			else return 1;
		}
	}

	/**
	 * Refines a rough corner: within startIndex to endIndex it finds the point whose turn,
	 * measured with longer arms of a ninth of the area, is sharpest.
	 */
	private static Candidate findPeak(List<TouchPoint> corner, int startIndex, int endIndex, int area) {
		Candidate c = new Candidate();

		float score = -1f;
		float angle;
		TouchPoint ep;
		TouchPoint bf = corner.get(0);
		TouchPoint av = null;
		for (int i2 = startIndex; i2 < endIndex; i2++) {
			// Points within area/10000 of the last point examined are skipped; with area 60000
			// that is a squared distance of 6.
			if (distanceSquared(bf, corner.get(i2)) < area / 10000) continue;
			av = null;
			for (int j = i2 - 1; j > 0; --j) {
				if (distanceSquared(corner.get(j), corner.get(i2)) >= area / 9) {
					av = corner.get(j);
					break;
				}
			}
			ep = null;
			int endIndex2;
			for (endIndex2 = i2 + 1; endIndex2 < corner.size(); ++endIndex2) {
				if (distanceSquared(corner.get(endIndex2), corner.get(i2)) >= area / 9) {
					ep = corner.get(endIndex2);
					break;
				}
			}
			if (av == null) {
				continue;
			}
			// Without a forward arm no later point can have one either, so the scan stops.
			if (ep == null) {
				break;
			}
			angle = angleScore(av, corner.get(i2), ep);
			if (angle > score) {
				score = angle;
				c.startIndex = i2;
				c.score = score;
				c.endIndex = endIndex2;
			}
			bf = corner.get(i2);
			av = null;
		}
		// A startIndex of 0 means no point scored above -1; the search starts at index 1 or later,
		// so 0 can't be a real peak.
		if(c.startIndex == 0) return null;
		else return c;
	}
	/**
	 * Walks the stroke testing the cosine at each point against arms of a hundredth of the area; a
	 * value between upper and lower marks a rough corner that findPeak then sharpens.
	 */
	private static List<Candidate> findCorners(List<TouchPoint> corner, int area, float upper, float lower, Integer side) {
		TouchPoint bf = corner.get(0);
		TouchPoint ep;
		TouchPoint av = null;
		List<Candidate> c = new ArrayList<Candidate>();


		 ep = null;
		 for (int i = 1; i < corner.size(); i++) {
			// bf is never reassigned here, so this skips only the points next to the first point.
			if (distanceSquared(bf, corner.get(i)) < area / 10000) continue;
			// av and ep keep their previous values when no point is found
			for (int j = i - 1; j > 0; --j) {
				if (distanceSquared(corner.get(j), corner.get(i)) >= area / 100) {
					av = corner.get(j);
					break;
				}
			}
			int endIndex;
			for (endIndex = i + 1; endIndex < corner.size(); ++endIndex) {
				if (distanceSquared(corner.get(endIndex), corner.get(i)) >= area / 100) {
					ep = corner.get(endIndex);
					break;
				}
			}
			if(av == null) {
				ep = null;
				continue;
			}
			// Once no point ahead is far enough for an arm, the corners collected so far are
			// returned.
			if(ep == null) {
				return c;
			}
			float anglevalue = angleScore(av, corner.get(i), ep);
			 if (anglevalue > upper && anglevalue < lower) {
				Candidate ks = findPeak(corner, i, endIndex, area);
				if(ks == null) {
					continue;
				}
				// The first corner fixes the turn direction; a later corner turning the other way
				// rejects the whole list with null.
				if(side != null)
				{
					double dx1 = corner.get(i).getPointX() - av.getPointX();
					double dy1 = corner.get(i).getPointY() - av.getPointY();
					double theta1 = angleDegrees(dx1, dy1);

					dx1 = ep.getPointX() - av.getPointX();
					dy1 = ep.getPointY() - av.getPointY();
					double theta2 = angleDegrees(dx1, dy1);

					if (side == 0)
					{
						side = compareAngles(theta1, theta2);
					}
					else
					{
						if (side != compareAngles(theta1, theta2)) return null;
					}
				}
				 c.add(ks);
				 int next = ks.endIndex;
				 // Jumping past the forward arm stops the same corner from being found twice; the
				 // loop's own increment then moves one point further.
				 if (next != 0) {
					 next++;
					 if (next == corner.size()) {
						 return c;
					 }
					 i = next;
				 }
			}
			av = null;
			ep = null;
		}
		return c;
	}
}
