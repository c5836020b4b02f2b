/*
 * Nine anchor positions on a three-by-three grid, named horizontal then vertical.
 */
package com.mirolor.rajputana.videoplayer;

public enum PivotPoint {

  LEFT_TOP,
  LEFT_CENTER,
  LEFT_BOTTOM,
  CENTER_TOP,
  CENTER,
  CENTER_BOTTOM,
  RIGHT_TOP,
  RIGHT_CENTER,
  RIGHT_BOTTOM;

}
