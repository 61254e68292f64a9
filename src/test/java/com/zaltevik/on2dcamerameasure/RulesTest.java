/*
 * Checks the view's arithmetic and input rules one at a time: unit conversion, polygon area and
 * perimeter, the circle through three points, the angle between two rays, line hit tests, the
 * order in which a touch is matched to a key, and delete limits. It also checks save and open
 * round trips. Several tests write point lists straight into the view's fields through place or
 * point and then draw, so the figure on screen comes from the points placed. The save tests
 * capture a photo before the menu's save and read the save back with the first entry of the open
 * list.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the jobs rest on. One pixel is 0.5 mm unless a test calibrates otherwise. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RulesTest {

  /**
   * Replaces the contents of a live list rather than the list itself, so the view keeps reading
   * the same object it holds.
   */
  private static void place(List<PointF> list, PointF... points) {
    list.clear();
    list.addAll(List.of(points));
  }

  @Test
  public void unitsConvertBothWaysAndReferenceObjectsFollowTheUnit() {
    MeasureScreen screen = new MeasureScreen();
    CustomView view = screen.view;
    // convertUnit takes the source unit, the target unit and the value: 1 in is 25.4 mm, 3 ft is 1
    // yd and 2.5 m is 250 cm.
    assertEquals(25.4f, view.convertUnit("in", "mm", 1), 1e-4f);
    assertEquals(1f, view.convertUnit("mm", "in", 25.4f), 1e-6f);
    assertEquals(1f, view.convertUnit("ft", "yd", 3), 1e-6f);
    assertEquals(250f, view.convertUnit("m", "cm", 2.5f), 1e-4f);

    view.setUnit("in");
    screen.chooseMode(0);
    // In calibrate mode the object calibration is picked and its reference object list opened; the
    // third entry, a CD/DVD, shows 120 mm / 25.4 = 4.72 in.
    screen.tap("calModeObjectRect");
    screen.tap("refObjectRect");
    MeasureScreen.choose(2);
    assertTrue(screen.draw().containsAll(List.of("Unit: in", "Reference object: CD/DVD", "4.72in")));
  }

  @Test
  public void areaAndPerimeterOfARectangleAndAreaOfAConcaveOutline() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(3);
    place(screen.field("areaPointList"), new PointF(200, 100), new PointF(400, 100), new PointF(400, 200), new PointF(200, 200));
    // A 200 × 100 px rectangle is 20,000 px², or 5,000 mm², with a 600 px, or 300 mm, perimeter.
    assertTrue(screen.draw().containsAll(List.of("Area: 5,000mm²", "Perimeter: 300mm")));
    // An arrowhead whose vertex average (300, 187.5) lies in its notch: 10,000 px².
    place(screen.field("areaPointList"), new PointF(100, 100), new PointF(300, 300), new PointF(500, 100), new PointF(300, 250));
    // The shoelace terms 0, −120,000, 95,000 and 5,000 sum to −20,000, and half its size gives the
    // area, which times 0.25 is 2,500 mm².
    assertTrue(screen.draw().contains("Area: 2,500mm²"));
  }

  @Test
  public void circleThroughThreePoints() {
    MeasureScreen screen = new MeasureScreen();
    CustomView view = screen.view;
    List<PointF> midPoints = screen.field("diameterMidPointList");

    screen.point("diameterPointList_1", 0).set(100, 200);
    screen.point("diameterPointList_2", 0).set(200, 100);
    screen.point("diameterPointList_3", 0).set(300, 200);
    // (100, 200), (200, 100) and (300, 200) are all 100 px from (200, 200).
    assertEquals(new PointF(200, 200), view.calculateCircleMidPoint(0));
    midPoints.set(0, view.calculateCircleMidPoint(0));
    // The centre is stored in diameterMidPointList before the diameter is asked for, and the
    // diameter comes back in pixels: 2 × 100.
    assertEquals(200f, view.calculateDiameter(0), 1e-3f);

    // The second and third points stand one above the other, so the second is nudged aside.
    screen.point("diameterPointList_1", 0).set(100, 200);
    screen.point("diameterPointList_2", 0).set(300, 100);
    screen.point("diameterPointList_3", 0).set(300, 300);
    midPoints.set(0, view.calculateCircleMidPoint(0));
    // The exact centre is equally far from (100, 200) and (300, 100) on y = 200: (x − 100)² = (x −
    // 300)² + 100² gives x = 225, radius 125 and diameter 250. The loose tolerances allow for the
    // nudge.
    assertEquals(225f, midPoints.get(0).x, 0.1f);
    assertEquals(250f, view.calculateDiameter(0), 0.2f);
  }

  @Test
  public void angleBetweenKnownRaysIsTheSmallerOne() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(2);
    PointF vertex = new PointF(400, 240);
    // Up and down-right straddle the start of the circle; both below; both above.
    float[][] rays = {{400, 140, 500, 340}, {300, 340, 500, 340}, {300, 140, 500, 140}};
    // From the vertex (400, 240), straight up against 45° down-right is 90° + 45° = 135°. (−100,
    // 100) and (100, 100) below, and their mirror above, are each 90°.
    String[] angles = {"θ: 135°", "θ: 90°", "θ: 90°"};
    for (int i = 0; i < rays.length; i++) {
      place(screen.field("anglePointList_1"), new PointF(rays[i][0], rays[i][1]));
      place(screen.field("anglePointList_2"), vertex);
      place(screen.field("anglePointList_3"), new PointF(rays[i][2], rays[i][3]));
      assertTrue(angles[i], screen.draw().contains(angles[i]));
    }
  }

  @Test
  public void aTapHitsALineOnlyNearItAndBetweenItsEnds() {
    CustomView view = new MeasureScreen().view;
    PointF a = new PointF(100, 100);
    // Against the diagonal y = x, (220, 180) is 40 / √2 ≈ 28.3 px off and hits, while (230, 170)
    // is ≈ 42.4 px off and misses.
    assertTrue(view.isLineClicked(a, new PointF(300, 300), 220, 180));
    assertFalse(view.isLineClicked(a, new PointF(300, 300), 230, 170));
    // (340, 340) sits on the line's extension past (300, 300), so it misses.
    assertFalse(view.isLineClicked(a, new PointF(300, 300), 340, 340));
    assertTrue(view.isLineClicked(a, new PointF(300, 100), 200, 125));
    assertFalse(view.isLineClicked(a, new PointF(300, 100), 200, 135));
    assertTrue(view.isLineClicked(a, new PointF(100, 300), 125, 200));
    // (100, 340) lies straight below the end (100, 300), beyond the segment.
    assertFalse(view.isLineClicked(a, new PointF(100, 300), 100, 340));
  }

  @Test
  public void pressKeysFollowTheirOrder() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.draw();
    CustomView view = screen.view;
    Rect unit = screen.field("unitRect");
    Rect capture = screen.field("captureRect");
    // (200, 270) is the length line's left end and (350, 270) its middle.
    assertEquals("Length Point Clicked", view.getPressKey(200, 270));
    assertEquals("Length Line Clicked", view.getPressKey(350, 270));
    assertEquals("Camera Capture", view.getPressKey(capture.centerX(), capture.centerY()));

    // While the mode list is open, the points no longer answer but the unit box still does.
    screen.activity.modeSelecting = true;
    assertEquals("Nothing", view.getPressKey(200, 270));
    assertEquals("Change Unit", view.getPressKey(unit.centerX(), unit.centerY()));
    screen.activity.modeSelecting = false;

    screen.capture();
    screen.draw();
    // After a capture the zoom box covers the capture key's centre, and the touch there is matched
    // to the box.
    assertEquals("Scroll Box", view.getPressKey(capture.centerX(), capture.centerY()));
  }

  @Test
  public void deleteKeepsOneLineAngleAndCircleAndThreeAreaPoints() {
    MeasureScreen screen = new MeasureScreen();
    // A line, a ray and a circle outline are selected, then delete is pressed.
    float[][] selections = {{350, 270}, {350, 300}, {400, 346.67f}};
    String[] lists = {"lengthPointList_1", "anglePointList_1", "diameterPointList_1"};
    for (int i = 0; i < 3; i++) {
      // i picks modes 1, 2 and 4: length, angle and diameter. The taps hit the starting line, the
      // level angle ray and the bottom of the starting circle, which is centred at (400, 233.33)
      // with radius 113.33.
      screen.chooseMode(i == 0 ? 1 : i * 2);
      screen.tap(selections[i][0], selections[i][1]);
      screen.tap("deleteRect");
      // Delete leaves the last figure of each kind in place.
      assertEquals(lists[i], 1, ((List<?>) screen.field(lists[i])).size());
    }
    screen.chooseMode(3);
    // (400, 120) is the triangle's apex; delete stops at three points.
    screen.tap(400, 120);
    screen.tap("deleteRect");
    assertEquals(3, ((List<?>) screen.field("areaPointList")).size());
  }

  @Test
  public void aSaveIsReadBackWhole() throws Exception {
    MeasureScreen saving = new MeasureScreen();
    saving.capture();
    saving.tap("addRect");
    saving.chooseMode(0);
    saving.tap("calModeDiameterRect");
    saving.drag(400, 120, 400, 80);
    saving.chooseMode(4);
    saving.tap("addRect");
    // The save holds a captured photo, an added length line, a diameter calibration and a second
    // circle.
    shadowOf(saving.activity).clickMenuItem(R.id.save_menu);

    MeasureScreen opened = new MeasureScreen();
    shadowOf(opened.activity).clickMenuItem(R.id.open_menu);
    MeasureScreen.choose(0);
    for (String field : new String[] {"calibrateTwoPointList", "calibrateThreePointList", "lengthPointList_1",
        "lengthPointList_2", "anglePointList_1", "anglePointList_2", "anglePointList_3", "areaPointList",
        "diameterPointList_1", "diameterPointList_2", "diameterPointList_3", "diameterMidPointList",
        "angleColorList", "diameterColorList", "mode", "unit", "title", "calMode", "lpp", "WHratio", "cal_length",
        "cal_pixel", "calTwoRefObject", "calOneLength", "calTwoWidth", "calTwoHeight", "calThreeDiameter",
        "calOnePoint_1", "calOnePoint_2", "calThreeMidPoint"}) {
      // Each field is compared with equals, so list fields must match element by element.
      assertEquals(field, (Object) saving.field(field), opened.field(field));
    }
  }

  @Test
  public void openingKeepsTheCustomObjectSizeInTheOpenedUnit() throws Exception {
    MeasureScreen saving = new MeasureScreen();
    saving.capture();
    shadowOf(saving.activity).clickMenuItem(R.id.save_menu);

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(saving.activity);
    // Custom sizes of 10 × 5 are stored under the unit cm after the save was made in mm.
    pref.edit().putFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 10).putFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 5)
        .putString(ON2DMeasureActivity.UNIT_PREF, "cm").commit();
    MeasureScreen opened = new MeasureScreen();
    shadowOf(opened.activity).clickMenuItem(R.id.open_menu);
    MeasureScreen.choose(0);
    // Opening brings back mm, and the custom sizes are converted with it: 10 cm is 100 mm and 5 cm
    // is 50 mm.
    assertEquals(100f, pref.getFloat(ON2DMeasureActivity.CUSTOM_WIDTH_PREF, 0), 1e-3f);
    assertEquals(50f, pref.getFloat(ON2DMeasureActivity.CUSTOM_HEIGHT_PREF, 0), 1e-3f);
  }
}
