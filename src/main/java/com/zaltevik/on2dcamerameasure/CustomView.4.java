package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

/*
 * Touch handling of the CustomView: reads a press on the view, runs the matching
 * button or point action, and moves the selected point, line or shape while the
 * finger drags.
 */
public class CustomView extends View implements Serializable {

	public String title,calMode;
	public int mode;
	
	private float cal_length,calOneLength,calTwoWidth,calThreeDiameter;
	private int screenWidth,screenHeight,tempx,tempy,angleSelectedLine, 
	areaSelectedLine, lengthSelectedLine, diameterSelectedLine;
	private String calibrateOneClicked,calibrateTwoClicked,calibrateThreeClicked,
			lengthClicked,angleClicked,areaClicked,diameterClicked;
	private boolean pointerScrolling, pointerMoving, lineMoving;
	private Context context;
	private Rect scrollRect;
	private ArrayList<PointF> calibrateTwoPointList,calibrateThreePointList;
	private ArrayList<PointF> lengthPointList_1, lengthPointList_2;
	private ArrayList<PointF> anglePointList_1, anglePointList_2, anglePointList_3;
	private ArrayList<PointF> areaPointList;
	private ArrayList<PointF> diameterPointList_1, diameterPointList_2,
			diameterPointList_3, diameterMidPointList;
	private ArrayList<Integer> angleColorList, diameterColorList;
	private PointF calOnePoint_1, calOnePoint_2,calibrateOneSelectedPoint,
		calibrateTwoSelectedPoint,calThreeMidPoint,calibrateThreeSelectedPoint,
		lengthSelectedPoint, angleSelectedPoint, areaSelectedPoint, 
		diameterSelectedPoint;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		super.onTouchEvent(event);
			
		// getAction() is compared whole, so with a second finger down the pointer-index bits make
		// the value match none of DOWN, MOVE or UP and the event only triggers a redraw.
		int action = event.getAction();
		
		// Coordinates are truncated to whole pixels; every drag step is the difference between two
		// such integers, so a point moves in whole pixels except inside the scroll box.
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();
		
		// A press does at most one thing: getPressKey decides the action from the press position,
		// and the else-if chain runs the first label that matches exactly, so a label that matches
		// nothing is ignored.
		if(action == MotionEvent.ACTION_DOWN) {
			
			String keyPressed = getPressKey(touchX,touchY);
			
			if(keyPressed.equals("Camera Capture")) 
				((ON2DMeasureActivity) context).startCameraCapture();
			else if(keyPressed.equals("Camera Flash")) 
				((ON2DMeasureActivity) context).startCameraFlash();
			else if(keyPressed.equals("Camera Focus")) 
				((ON2DMeasureActivity) context).startCameraFocus();
			else if(keyPressed.equals("Change Picture Resolution")) 
	        ((ON2DMeasureActivity) context).showDialog(ON2DMeasureActivity.CHANGE_RESOLUTION_DIALOG);
			else if(keyPressed.equals("Change Unit")) 
				((ON2DMeasureActivity) context).triggerUnitSelection();
			else if(keyPressed.equals("Change Title")) {
				Intent titleIntent = new Intent(context, TitleActivity.class);
	  	    	titleIntent.putExtra(((ON2DMeasureActivity) context).TITLE_NAME, title);        
	  	    	((ON2DMeasureActivity) context).startActivityForResult(titleIntent, 
	  	    			((ON2DMeasureActivity) context).TITLE_ACTIVITY_CODE);
			}

			else if(keyPressed.equals("Add Length Line")) {
				
				lengthPointList_1.add(new PointF(screenWidth/4,screenHeight*3/4));
				lengthPointList_2.add(new PointF(screenWidth/2,screenHeight*3/4));
				
			}
			else if(keyPressed.equals("Delete Length Line")) {
				
				boolean selectedPointDeleted = false;
				
				// This check must run before the removal, because afterwards the index points at
				// the next line or is past the end of the list.
				if(lengthSelectedPoint.equals(lengthPointList_1.get(lengthSelectedLine)) || 
						lengthSelectedPoint.equals(lengthPointList_2.get(lengthSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// Both endpoint lists are removed at the same index so that entry i of each still
				// describes the same line; removing from one list alone would pair every later
				// line with the wrong endpoint.
				lengthPointList_1.remove(lengthSelectedLine);
				lengthPointList_2.remove(lengthSelectedLine);

				lengthClicked = "Point";
				// After a delete no line is selected, so a following line drag in this mode has no
				// line to move until a new line is picked.
				lengthSelectedLine = -1;	//no line is selected
				if(selectedPointDeleted)	//if the selected point is deleted, we have to select another point
					lengthSelectedPoint = lengthPointList_1.get(0);//select point 0
			}
			else if(keyPressed.equals("Add Angle Lines")) {
				
				anglePointList_1.add(new PointF(screenWidth/2,screenHeight/2));
				anglePointList_2.add(new PointF(screenWidth/4,screenHeight*3/4));
				anglePointList_3.add(new PointF(screenWidth/2,screenHeight*3/4));
				
				// The colour list is grown together with the three point lists, so index i in all
				// four lists describes the same angle.
				angleColorList.add(getNextColorIdForAngle());
				
			}
			
			else if(keyPressed.equals("Delete Angle Lines")) {
				
				boolean selectedPointDeleted = false;
				
				if(angleSelectedPoint.equals(anglePointList_1.get(angleSelectedLine)) || 
						angleSelectedPoint.equals(anglePointList_2.get(angleSelectedLine)) || 
						angleSelectedPoint.equals(anglePointList_3.get(angleSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// The three point lists and the colour list are removed at the same index to keep
				// them aligned.
				anglePointList_1.remove(angleSelectedLine);
				anglePointList_2.remove(angleSelectedLine);
				anglePointList_3.remove(angleSelectedLine);
				
				angleColorList.remove(angleSelectedLine);
				
				angleClicked = "Point";
				angleSelectedLine = -1;		//no line is selected
				if(selectedPointDeleted)	//if the selected point is deleted, we have to do another point selected
					angleSelectedPoint = anglePointList_1.get(0);//change the selected point to the first point
			}
			
			else if(keyPressed.equals("Delete Area Point")) {
				
				// The selected point is found by value, not by index; if no point matches,
				// deletedIndex stays -1 and the code below treats it as if point 0 had been
				// deleted.
				int deletedIndex = -1;
				// The loop keeps running after a removal, so it skips the element that moved into
				// slot i, and a second point equal to the selected one may still be removed.
				for(int i=0; i<areaPointList.size(); i++) 
					if(areaSelectedPoint.equals(areaPointList.get(i))) {
						areaPointList.remove(i);
						deletedIndex = i;
					}
				
				// The selection moves to the point just before the deleted one; after deleting
				// point 0 it moves to the last point, which keeps the ring of points closed. For
				// example, deleting index 3 of 6 points selects the new index 2.
				if(deletedIndex >= 1)			//change the currently selected point
					areaSelectedPoint = areaPointList.get(deletedIndex-1);
				else	//if deletedIndex == 0 -> point 0 is deleted -> change selected point to the last one
					areaSelectedPoint = areaPointList.get(areaPointList.size()-1);
				
				// The selected line follows the same rule: it moves back one, or to the last index
				// after point 0 is removed.
				if(deletedIndex >= 1)	//change the currently selected line
					areaSelectedLine = areaSelectedLine-1;
				else	//if deletedIndex == 0 -> point 0 is deleted -> change selected line to the last one
					areaSelectedLine = areaPointList.size()-1;
				

				
			}		
			
			else if(keyPressed.equals("Add Diameter Circle")) {
				
				diameterPointList_1.add(new PointF(screenWidth*4/16,screenHeight*5/8));
				diameterPointList_2.add(new PointF(screenWidth*5/16,screenHeight*4/8));
				diameterPointList_3.add(new PointF(screenWidth*6/16,screenHeight*5/8));
				
				// The middle point is worked out from the circle just added, whose index is the
				// size of the list minus one after the three adds above.
				diameterMidPointList.add(calculateCircleMidPoint(diameterPointList_1.size()-1));
				
				diameterColorList.add(getNextColorIdForDiameter());
				
			}
			
			else if(keyPressed.equals("Delete Diameter Circle")) {
				
				boolean selectedPointDeleted = false;
				
				//check whether the currently selected point is in the selected circle
				if(diameterSelectedPoint.equals(diameterPointList_1.get(diameterSelectedLine)) || 
						diameterSelectedPoint.equals(diameterPointList_2.get(diameterSelectedLine)) || 
						diameterSelectedPoint.equals(diameterPointList_3.get(diameterSelectedLine)))
					//if the currently selected point is deleted, we have to do: 
					//1. make another point selected; 2. change the mode of this point to "Point"; 3. set the selected line to -1(no line is selected)
					selectedPointDeleted = true;
				
				// All five diameter lists (three points, middle point, colour) are removed at the
				// same index so they stay aligned.
				diameterPointList_1.remove(diameterSelectedLine);
				diameterPointList_2.remove(diameterSelectedLine);
				diameterPointList_3.remove(diameterSelectedLine);
				
				diameterMidPointList.remove(diameterSelectedLine);
				
				diameterColorList.remove(diameterSelectedLine);
				
				diameterClicked = "Point";
				diameterSelectedLine = -1;		//no line is selected
				
				if(selectedPointDeleted)		//if point deleted in deleted line, select a new point
					diameterSelectedPoint = diameterPointList_1.get(0);//change the selected point to the first point
				
			}
			
			else if(keyPressed.equals("Scroll Box")) {
				pointerScrolling = true;
				// Each drag step moves the point by the offset from this stored position and then
				// stores the new position, so the first ACTION_MOVE measures from the press
				// itself.
				tempx = touchX;
				tempy = touchY;
			}
			else if(keyPressed.equals("Calibrate One Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateOneClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate One Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateOneClicked = "Line";
			}
			else if(keyPressed.equals("Calibrate Two Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateTwoClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate Three Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateThreeClicked = "Point";
			}
			else if(keyPressed.equals("Calibrate Two Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateTwoClicked = "Line";
			}
			else if(keyPressed.equals("Calibrate Three Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				calibrateThreeClicked = "Line";
			}
			else if(keyPressed.equals("Length Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				lengthClicked = "Point";
			}
			else if(keyPressed.equals("Length Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				lengthClicked = "Line";
			}
			else if(keyPressed.equals("Angle Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				angleClicked = "Point";
			}
			else if(keyPressed.equals("Angle Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				angleClicked = "Line";		
			}
			else if(keyPressed.equals("Area Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				areaClicked = "Point";
			}
			else if(keyPressed.equals("Area Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				areaClicked = "Line";
			}
			else if(keyPressed.equals("Diameter Point Clicked")) {
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				diameterClicked = "Point";
			}
			else if(keyPressed.equals("Diameter Line Clicked")) {
				//set a temporary global variable
				lineMoving = true;
				tempx = touchX;
				tempy = touchY;
				diameterClicked = "Line";
			}
			
			else if(keyPressed.equals("Area Mid Point Clicked")) {

				// areaSelectedLine is the segment from point areaSelectedLine to the next point.
				// The new middle point is inserted between them, at the index of the second point.
				int index = areaSelectedLine+1;
				int indexForMid2 = index;
				
				// The last segment closes the polygon and runs back to point 0. For example, with
				// 5 points and line 4 selected, index is 5, the segment joins points 4 and 0, and
				// the middle point is added at the end of the list.
				if(index == areaPointList.size())
					indexForMid2 = 0;
				
				PointF midPoint = getMidPoint(areaPointList.get(index-1), areaPointList.get(indexForMid2));
				areaPointList.add(index, midPoint);
				
				// The new middle point becomes the selected point and is dragged at once, because
				// pointerMoving is set in the same press.
				areaSelectedPoint = midPoint;
				//set a temporary global variable
				pointerMoving = true;
				tempx = touchX;
				tempy = touchY;
				areaClicked = "Point";
				
			}
			else if(keyPressed.equals("Change Ref Length")) {
				Intent changeCalibrateOneIntent = new Intent(context, RefLengthActivity.class);
				((ON2DMeasureActivity) context).startActivityForResult(changeCalibrateOneIntent, 
						((ON2DMeasureActivity) context).REF_LENGTH_ACTIVITY_CODE);
			}
			else if(keyPressed.equals("Change Ref Object")) {
				((ON2DMeasureActivity) context).triggerObjectSelection();
			}
			else if(keyPressed.equals("Change Ref Diameter")) {
				Intent changeCalibrateThreeIntent = new Intent(context, RefDiameterActivity.class);
				((ON2DMeasureActivity) context).startActivityForResult(changeCalibrateThreeIntent, 
						((ON2DMeasureActivity) context).REF_DIAMETER_ACTIVITY_CODE);
			}
			
			//start calibration mode -- Ref.Length
			else if(keyPressed.equals("Cal Mode Length")) {
				calMode = "Ref.Length";
				// Switching the calibration mode also switches the reference length used for
				// measuring to the value stored for that mode.
				cal_length = calOneLength;
			}
			//start calibration mode -- Ref.Object
			else if(keyPressed.equals("Cal Mode Object")) {
				calMode = "Ref.Object";
				cal_length = calTwoWidth;
			}
			//start calibration mode -- Ref.Diameter
			else if(keyPressed.equals("Cal Mode Diameter")) {
				calMode = "Ref.Diameter";
				cal_length = calThreeDiameter;
			}
			else if(keyPressed.equals("Send Snapshot")) 
				saveAndSendSnapshot();
			else if(keyPressed.equals("Open Menu")) 
					((ON2DMeasureActivity) context).startMenu();
		
		}

		if(action == MotionEvent.ACTION_MOVE)
		{	
			//inside the scroll box the selected point moves at 1/15 of the finger movement
			if(pointerScrolling && scrollRect.contains(touchX,touchY)) {
				// mode selects which tool the drag applies to: 0 is calibration and 1 to 4 are
				// length, angle, area and diameter, as the branches below show.
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length") && calibrateOneClicked.equals("Point")) {
						calibrateOneSelectedPoint.x = calibrateOneSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateOneSelectedPoint.y = calibrateOneSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Object") && calibrateTwoClicked.equals("Point")) {
						calibrateTwoSelectedPoint.x = calibrateTwoSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateTwoSelectedPoint.y = calibrateTwoSelectedPoint.y + (touchY-tempy)/15.0F;
						
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Diameter") && calibrateThreeClicked.equals("Point")) {
						calibrateThreeSelectedPoint.x = calibrateThreeSelectedPoint.x + (touchX-tempx)/15.0F;
						calibrateThreeSelectedPoint.y = calibrateThreeSelectedPoint.y + (touchY-tempy)/15.0F;
						
						tempx = touchX;
						tempy = touchY;
						//recompute the middle point of the reference circle
						calThreeMidPoint.set(calculateCircleMidPoint(-1));
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 1) {
					if(lengthClicked.equals("Point")) {
						lengthSelectedPoint.x = lengthSelectedPoint.x + (touchX-tempx)/15.0F;
						lengthSelectedPoint.y = lengthSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 2) {
					if(angleClicked.equals("Point")) {
						angleSelectedPoint.x = angleSelectedPoint.x + (touchX-tempx)/15.0F;
						angleSelectedPoint.y = angleSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 3) {
					if(areaClicked.equals("Point")) {
						areaSelectedPoint.x = areaSelectedPoint.x + (touchX-tempx)/15.0F;
						areaSelectedPoint.y = areaSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 4) {
					if(diameterClicked.equals("Point")) {
						diameterSelectedPoint.x = diameterSelectedPoint.x + (touchX-tempx)/15.0F;
						diameterSelectedPoint.y = diameterSelectedPoint.y + (touchY-tempy)/15.0F;
						tempx = touchX;
						tempy = touchY;
						//refresh the mid point of moved points
						for(int i=0; i<diameterPointList_1.size(); i++) {
							if(diameterSelectedPoint.equals(diameterPointList_1.get(i)) ||
									diameterSelectedPoint.equals(diameterPointList_2.get(i)) ||
									diameterSelectedPoint.equals(diameterPointList_3.get(i)))
								diameterMidPointList.set(i, calculateCircleMidPoint(i));
						}
						
						((ON2DMeasureActivity) context).modified = true;
					}
				}
			}
			
			// A point drag moves the point by the full finger offset, one pixel per pixel.
			if(pointerMoving) {
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length")) {
						calibrateOneSelectedPoint.x = calibrateOneSelectedPoint.x + (touchX-tempx);
						calibrateOneSelectedPoint.y = calibrateOneSelectedPoint.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Object")) {
						calibrateTwoSelectedPoint.x = calibrateTwoSelectedPoint.x + (touchX-tempx);
						calibrateTwoSelectedPoint.y = calibrateTwoSelectedPoint.y + (touchY-tempy);
						
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}	
					else if(calMode.equals("Ref.Diameter")) {
						calibrateThreeSelectedPoint.x = calibrateThreeSelectedPoint.x + (touchX-tempx);
						calibrateThreeSelectedPoint.y = calibrateThreeSelectedPoint.y + (touchY-tempy);
						
						tempx = touchX;
						tempy = touchY;
						//recompute the middle point of the reference circle
						calThreeMidPoint.set(calculateCircleMidPoint(-1));
						((ON2DMeasureActivity) context).modified = true;
					}	
				}
				else if(mode == 1) {
					// The update is made in place on the shared PointF, so every list that holds
					// this same object sees the new position.
					lengthSelectedPoint.x = lengthSelectedPoint.x + (touchX-tempx);
					lengthSelectedPoint.y = lengthSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 2) {
					angleSelectedPoint.x = angleSelectedPoint.x + (touchX-tempx);
					angleSelectedPoint.y = angleSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 3) {
					areaSelectedPoint.x = areaSelectedPoint.x + (touchX-tempx);
					areaSelectedPoint.y = areaSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 4) {
					diameterSelectedPoint.x = diameterSelectedPoint.x + (touchX-tempx);
					diameterSelectedPoint.y = diameterSelectedPoint.y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					//refresh the mid point of moved points
					for(int i=0; i<diameterPointList_1.size(); i++) {
						if(diameterSelectedPoint.equals(diameterPointList_1.get(i)) ||
								diameterSelectedPoint.equals(diameterPointList_2.get(i)) ||
								diameterSelectedPoint.equals(diameterPointList_3.get(i)))
							diameterMidPointList.set(i, calculateCircleMidPoint(i));
					}
					((ON2DMeasureActivity) context).modified = true;
				}
				
			}
			
			// A line drag moves every point of the shape by the same offset, so its length, angles
			// and radius stay the same.
			if(lineMoving) {
				if(mode == 0) {	//calibrate mode
					if(calMode.equals("Ref.Length")) {
						calOnePoint_1.x = calOnePoint_1.x + (touchX-tempx);
						calOnePoint_1.y = calOnePoint_1.y + (touchY-tempy);
						calOnePoint_2.x = calOnePoint_2.x + (touchX-tempx);
						calOnePoint_2.y = calOnePoint_2.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
					else if(calMode.equals("Ref.Object")) {
						for(int i=0; i<calibrateTwoPointList.size(); i++) {
							calibrateTwoPointList.get(i).x = calibrateTwoPointList.get(i).x + (touchX-tempx);
							calibrateTwoPointList.get(i).y = calibrateTwoPointList.get(i).y + (touchY-tempy);
						}
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
					else if(calMode.equals("Ref.Diameter")) {
						for(int i=0; i<calibrateThreePointList.size(); i++) {
							calibrateThreePointList.get(i).x = calibrateThreePointList.get(i).x + (touchX-tempx);
							calibrateThreePointList.get(i).y = calibrateThreePointList.get(i).y + (touchY-tempy);
						}
						// Moving the whole circle moves its middle point by the same offset, so
						// there is no need to work it out again.
						calThreeMidPoint.x = calThreeMidPoint.x + (touchX-tempx);
						calThreeMidPoint.y = calThreeMidPoint.y + (touchY-tempy);
						tempx = touchX;
						tempy = touchY;
						((ON2DMeasureActivity) context).modified = true;
					}
				}
				else if(mode == 1) {
					// This needs a line to be selected; after a delete lengthSelectedLine is -1
					// and get(-1) would throw.
					lengthPointList_1.get(lengthSelectedLine).x = lengthPointList_1.get(lengthSelectedLine).x + (touchX-tempx);
					lengthPointList_1.get(lengthSelectedLine).y = lengthPointList_1.get(lengthSelectedLine).y + (touchY-tempy);
					lengthPointList_2.get(lengthSelectedLine).x = lengthPointList_2.get(lengthSelectedLine).x + (touchX-tempx);
					lengthPointList_2.get(lengthSelectedLine).y = lengthPointList_2.get(lengthSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;
				}
				else if(mode == 2) {
					anglePointList_1.get(angleSelectedLine).x = anglePointList_1.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_1.get(angleSelectedLine).y = anglePointList_1.get(angleSelectedLine).y + (touchY-tempy);
					anglePointList_2.get(angleSelectedLine).x = anglePointList_2.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_2.get(angleSelectedLine).y = anglePointList_2.get(angleSelectedLine).y + (touchY-tempy);
					anglePointList_3.get(angleSelectedLine).x = anglePointList_3.get(angleSelectedLine).x + (touchX-tempx);
					anglePointList_3.get(angleSelectedLine).y = anglePointList_3.get(angleSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					((ON2DMeasureActivity) context).modified = true;				
				}
				else if(mode == 3) {
					
					// In area mode a line drag moves the whole polygon, not only the selected
					// segment.
					for(int i=0; i<areaPointList.size(); i++) {
						areaPointList.get(i).x = areaPointList.get(i).x + (touchX-tempx);
						areaPointList.get(i).y = areaPointList.get(i).y + (touchY-tempy);
					}
					
					tempx = touchX;
					tempy = touchY;	
					((ON2DMeasureActivity) context).modified = true;				
				}
				else if(mode == 4) {
					
					diameterPointList_1.get(diameterSelectedLine).x = diameterPointList_1.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_1.get(diameterSelectedLine).y = diameterPointList_1.get(diameterSelectedLine).y + (touchY-tempy);
					diameterPointList_2.get(diameterSelectedLine).x = diameterPointList_2.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_2.get(diameterSelectedLine).y = diameterPointList_2.get(diameterSelectedLine).y + (touchY-tempy);
					diameterPointList_3.get(diameterSelectedLine).x = diameterPointList_3.get(diameterSelectedLine).x + (touchX-tempx);
					diameterPointList_3.get(diameterSelectedLine).y = diameterPointList_3.get(diameterSelectedLine).y + (touchY-tempy);
					tempx = touchX;
					tempy = touchY;
					
					//refresh the middle points
					for(int i=0; i<diameterPointList_1.size(); i++)
						if(i == diameterSelectedLine)
							diameterMidPointList.set(i, calculateCircleMidPoint(i));

					((ON2DMeasureActivity) context).modified = true;
				}
			}

		}
		
		if(action == MotionEvent.ACTION_UP) {
			
			// Lifting the finger ends every drag, so a later MOVE without a new press moves
			// nothing.
			pointerScrolling = false;
			pointerMoving = false;
			lineMoving = false;
		}

		
		//update the view by redraw it
		invalidate();
		// Returning true asks for the rest of the gesture; without it the view would not receive
		// the MOVE and UP events that the drag code needs.
		return true;
		
	}	

	
}
