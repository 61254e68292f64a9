/*
 * Drives the measuring screen through a MeasureScreen helper that taps, drags, picks a mode and
 * returns the texts of each draw. The tests then check those texts, the toasts and the view's
 * point lists. Every expected figure follows from the scale of 0.5 mm per pixel, so a pixel
 * distance halves into millimetres and a pixel area quarters into square millimetres.
 */
package com.zaltevik.on2dcamerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13 to 17: length, angle, area, diameter and the zoom box. The reference line spans 300 px
 * for 150 mm, so one pixel is 0.5 mm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MeasuringJobsTest {

  @Test
  public void lengthLinesAreAddedSelectedDraggedAndDeleted() {
    MeasureScreen screen = new MeasureScreen();
    screen.tap("addRect");
    // The added line reads 100mm, that is 200 px, beside the starting 150mm line.
    assertTrue(screen.draw().containsAll(List.of("150mm", "100mm")));

    // (300, 360) lies on the added line; selecting it brings up the scaled delete button.
    screen.tap(300, 360);
    screen.draw();
    assertTrue(screen.drawing.contains("drawable/btn_delete scaled"));
    screen.tap("deleteRect");
    assertFalse(screen.draw().contains("100mm"));

    // The starting line runs from (200, 270) to (500, 270); dragging its right end to 560 makes it
    // 360 px, or 180 mm.
    screen.drag(500, 270, 560, 270);
    assertTrue(screen.draw().contains("180mm"));
  }

  @Test
  public void anglesShowTheirDegreesUpToFour() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(2);
    // The first ray from (200, 300) to (500, 120) rises 180 px over 300 px against a level second
    // ray: atan(180 / 300) is 30.96°.
    assertTrue(screen.draw().contains("θ: 30.96°"));
    // The first ray of the angle at (200, 300) is dragged upright.
    screen.drag(500, 120, 200, 0);
    assertTrue(screen.draw().contains("θ: 90°"));

    // One starting angle plus three added makes four; the next add only raises a toast.
    for (int i = 0; i < 3; i++) screen.tap("addRect");
    assertEquals(4, screen.draw().stream().filter(text -> text.startsWith("θ")).count());
    screen.tap("addRect");
    assertEquals("At most four angles can be measured", ShadowToast.getTextOfLatestToast());
    assertEquals(4, ((List<?>) screen.field("anglePointList_1")).size());

    // (350, 300) lies on the level ray from the vertex (200, 300), so the first angle, now 90°, is
    // selected and then deleted.
    screen.tap(350, 300);
    screen.tap("deleteRect");
    assertFalse(screen.draw().contains("θ: 90°"));
    assertEquals(3, ((List<?>) screen.field("anglePointList_1")).size());
  }

  @Test
  public void areaShowsAreaAndPerimeterAsPointsAreInsertedDraggedAndDeleted() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(3);
    // The starting triangle has a 400 px base at y 300 and its apex at (400, 120): 400 × 180 / 2 =
    // 36,000 px², or 9,000 mm². Its sides are 269.07 + 269.07 + 400 = 938.15 px, or 469.07 mm.
    assertTrue(screen.draw().containsAll(List.of("Area: 9,000mm²", "Perimeter: 469.07mm")));

    // The base from (200, 300) to (600, 300) is selected, and its middle point is pulled down.
    screen.tap(400, 300);
    screen.drag(400, 300, 400, 400);
    // The drag inserts a fourth point at (400, 400), adding a 400 × 100 / 2 = 20,000 px² triangle
    // below the base: 56,000 px² is 14,000 mm².
    assertEquals(4, ((List<?>) screen.field("areaPointList")).size());
    assertTrue(screen.draw().contains("Area: 14,000mm²"));

    // Deleting the selected new point brings the triangle back.
    screen.tap("deleteRect");
    assertTrue(screen.draw().contains("Area: 9,000mm²"));
  }

  @Test
  public void diametersShowUpToFourCircles() {
    MeasureScreen screen = new MeasureScreen();
    screen.chooseMode(4);
    // 113.33 mm is a diameter of 226.67 px; lifting the top point from y 120 to y 80 gives a 200
    // px circle, or 100 mm.
    assertTrue(screen.draw().contains("Diameter: 113.33mm"));
    screen.drag(400, 120, 400, 80);
    assertTrue(screen.draw().contains("Diameter: 100mm"));

    screen.tap("addRect");
    assertTrue(screen.draw().contains("Diameter: 50.83mm"));
    // The add above made the second circle; these two make the third and fourth, so the next add
    // is refused.
    screen.tap("addRect");
    screen.tap("addRect");
    screen.tap("addRect");
    assertEquals("At most four circles can be measured", ShadowToast.getTextOfLatestToast());
    assertEquals(4, ((List<?>) screen.field("diameterPointList_1")).size());

    // A tap on the outline of the first circle, centred at (400, 180), selects it.
    screen.tap(400, 280);
    screen.tap("deleteRect");
    assertFalse(screen.draw().contains("Diameter: 100mm"));
    assertEquals(3, ((List<?>) screen.field("diameterPointList_1")).size());
  }

  @Test
  public void zoomBoxMovesTheSelectedPointByAFifteenthOfTheFinger() throws Exception {
    MeasureScreen screen = new MeasureScreen();
    screen.capture();
    screen.draw();
    android.graphics.Rect zoom = screen.field("scrollRect");
    screen.drag(zoom.centerX(), zoom.centerY(), zoom.centerX() + 30, zoom.centerY() - 45);
    // The drag moves 30 px right and 45 px up; a fifteenth of that moves the first length point
    // from (200, 270) by (2, -3) to (202, 267).
    assertEquals(new PointF(202, 267), screen.point("lengthPointList_1", 0));
  }
}
